/*
 * Checks SoapMapper in both directions: roundTrip marshals a request or response into a jibx
 * stream, ends the document and parses the bytes back through unmarshal with ME as sender, so each
 * assertion sees what survives writing and reading. The tests show relative hrefs made absolute
 * from ME, absolute ones kept, nested objects and escaped text kept, and two envelope cases.
 */
package velsato.framework.obix.http.soap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import obix.Bool;
import obix.Obj;
import obix.Op;
import obix.io.ObixDecoder;
import obix.io.ObixEncoder;
import velsato.framework.obix.IRequestResponse;
import velsato.framework.obix.requests.InvokeRequest;
import velsato.framework.obix.requests.ReadRequest;
import velsato.framework.obix.requests.WriteRequest;
import velsato.framework.obix.responses.Response;
import velsato.util.xml.JiBXMarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;

class SoapMapperTest {
	private static final String ME = "/127.0.0.1:9090";

	private static IRequestResponse parse(byte[] soap) throws Exception {
		return SoapMapper.unmarshal(UnmarshallingContextFactory.create("jibx", new ByteArrayInputStream(soap)), ME);
	}

	private static IRequestResponse roundTrip(IRequestResponse message) throws Exception {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		JiBXMarshallingContext context = MarshallingContextFactory.create("jibx", stream);
		new SoapMapper().marshal(context, message);
		// Ends the document before the bytes are read back, as buildString does.
		context.endDocument();
		return parse(stream.toByteArray());
	}

	@Test
	void requestsGoThereAndBackWithTheirHrefMadeAbsolute() throws Exception {
		assertEquals("http://127.0.0.1:9090/KITCHEN_LAMP/power", ((ReadRequest) roundTrip(new ReadRequest("/KITCHEN_LAMP/power"))).uri);
		assertEquals("http://other:9091/A/b", ((ReadRequest) roundTrip(new ReadRequest("http://other:9091/A/b"))).uri);

		WriteRequest write = (WriteRequest) roundTrip(new WriteRequest("/DOOR/locked", new Bool("locked", true)));
		assertEquals("http://127.0.0.1:9090/DOOR/locked", write.uri);
		assertEquals("<bool name=\"locked\" val=\"true\"/>", ObixEncoder.toString(write.obj));

		InvokeRequest invoke = (InvokeRequest) roundTrip(new InvokeRequest("/KEYMATICIQP00/lock", new Op("lock")));
		assertEquals("http://127.0.0.1:9090/KEYMATICIQP00/lock", invoke.uri);
		assertEquals("<op name=\"lock\"/>", ObixEncoder.toString(invoke.obj));
	}

	@Test
	void responseKeepsNestedChildrenAndEscapedValues() throws Exception {
		// The str value holds &amp;, &lt;, &gt; and &quot; in an attribute; the re-encoded text
		// must match exactly, so the same characters are escaped again on output.
		String xml = "<obj name=\"WASHINGMACHINE\" href=\"/WASHINGMACHINE\"><int name=\"AnwProEG\" val=\"3\"/>"
				+ "<obj name=\"inner\"><str name=\"step\" val=\"rinse &amp; &lt;spin&gt; &quot;1&quot;\"/><real name=\"t\" val=\"21.5\"/></obj></obj>";
		Obj obj = ((Response) roundTrip(new Response(ObixDecoder.fromString(xml)))).obj;
		assertEquals(xml, ObixEncoder.toString(obj));
		assertEquals("rinse & <spin> \"1\"", obj.get("inner").get("step").getStr());
	}

	@Test
	void envelopeRules() throws Exception {
		// Bytes without a SOAP envelope parse to null rather than throwing.
		assertNull(parse("<obj name=\"x\"/>".getBytes(StandardCharsets.UTF_8)));
		// A write element with no child object keeps its absolute href but parses with a null obj.
		String emptyWrite = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Header/><s:Body>"
				+ "<wsdl:write xmlns:wsdl=\"http://obix.org/ns/wsdl/1.0\" href=\"/A/b\"></wsdl:write></s:Body></s:Envelope>";
		WriteRequest write = (WriteRequest) parse(emptyWrite.getBytes(StandardCharsets.UTF_8));
		assertEquals("http://127.0.0.1:9090/A/b", write.uri);
		assertNull(write.obj);
	}
}
