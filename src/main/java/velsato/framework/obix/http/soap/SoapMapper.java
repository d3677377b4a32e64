/*
 * Converts obix requests and responses to and from SOAP envelopes. HTTPSoapNetPort calls marshal
 * before sending and the static unmarshal on each received XML part. marshal writes s:Envelope and
 * s:Body. Inside them it writes a wsdl read, write or invoke element carrying the href, or for a
 * Response the bare obix object. Obix objects are encoded to a string with ObixEncoder, then
 * reparsed and copied element by element into the open context. unmarshal walks the same
 * structure, picks the message type from the first Body child, and returns null when no Envelope
 * is found.
 */
package velsato.framework.obix.http.soap;

import java.io.ByteArrayInputStream;

import velsato.framework.obix.IRequestResponse;
import velsato.framework.obix.requests.InvokeRequest;
import velsato.framework.obix.requests.ReadRequest;
import velsato.framework.obix.requests.WriteRequest;
import velsato.framework.obix.responses.Response;
import velsato.util.xml.JiBXMarshallingContext;
import velsato.util.xml.JiBXUnmarshallingContext;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

import obix.Obj;
import obix.io.ObixDecoder;
import obix.io.ObixEncoder;

/**
 * The Class SoapMapper converts xml-streams <-> requests/responses (obix).
 */
public final class SoapMapper
{
	/**
	 * Builds the namespace name.
	 *
	 * @param namespace
	 *            the namespace
	 * @param tagName
	 *            the name of the tag
	 * @return the string
	 */
	private static String buildNamespaceName(String namespace, String tagName)
	{
		// For example, ("s", "Body") gives "s:Body". The prefix is literal, so it only resolves
		// because marshal declares xmlns:s on the envelope.
		return namespace + ":" + tagName;
	}

	/**
	 * Marshal the given request/response to xml-stream.
	 * 
	 * @param context
	 *            context to marshall the message to.
	 * @param requestResponse
	 *            the request/response to marshall.
	 * @throws XMLException
	 *             the xML exception
	 */
	public final void marshal(JiBXMarshallingContext context, IRequestResponse requestResponse) throws XMLException
	{
		
		String envelop = SoapMapper.buildNamespaceName("s", "Envelope");
		// The start tag stays open so that namespace attributes can be added before
		// closeStartContent. The default obix namespace makes the unprefixed obix elements copied
		// into the body belong to it.
		context.startTagAttributes(0, envelop);
		context.attribute(0, "xmlns:s", "http://schemas.xmlsoap.org/soap/envelope/");
		context.attribute(0, "xmlns", "http://obix.org/ns/schema/1.0");
		context.closeStartContent();

		String body = SoapMapper.buildNamespaceName("s", "Body");

		context.startTag(0, body);
		Response response;
		String xmlBody, tag;
		// A message of none of the four handled types, such as a DataErrorRequest, produces an
		// envelope with an empty Body.
		if (requestResponse instanceof ReadRequest)
		{
			tag = SoapMapper.buildNamespaceName("wsdl", "read");
			context.startTagAttributes(0, tag);
			context.attribute(0, "xmlns:wsdl", "http://obix.org/ns/wsdl/1.0");
			context.attribute(0, "href", ((ReadRequest) requestResponse).uri);
			// A read carries no content, so the element is written self-closed and needs no
			// matching endTag.
			context.closeStartEmpty();
		}
		else if (requestResponse instanceof WriteRequest)
		{
			tag = SoapMapper.buildNamespaceName("wsdl", "write");
			context.startTagAttributes(0, tag);
			context.attribute(0, "xmlns:wsdl", "http://obix.org/ns/wsdl/1.0");
			context.attribute(0, "href", ((WriteRequest) requestResponse).uri);
			context.closeStartContent();
			xmlBody = ObixEncoder.toString(((WriteRequest) requestResponse).obj);
			// The encoded string is parsed again so that copyElements can replay its elements into
			// this context inside the open wsdl:write tag.
			CompatibilityTools.copyElements(context, UnmarshallingContextFactory.create("jibx", new ByteArrayInputStream(xmlBody.getBytes())));
			context.endTag(0, tag);
		}
		else if (requestResponse instanceof InvokeRequest)
		{
			tag = SoapMapper.buildNamespaceName("wsdl", "invoke");
			context.startTagAttributes(0, tag);
			context.attribute(0, "xmlns:wsdl", "http://obix.org/ns/wsdl/1.0");
			context.attribute(0, "href", ((InvokeRequest) requestResponse).uri);
			context.closeStartContent();
			xmlBody = ObixEncoder.toString(((InvokeRequest) requestResponse).obj);
			CompatibilityTools.copyElements(context, UnmarshallingContextFactory.create("jibx", new ByteArrayInputStream(xmlBody.getBytes())));
			context.endTag(0, tag);
		}
		else if (requestResponse instanceof Response)
		{
			response = (Response) requestResponse;
			// A Response gets no wsdl wrapper. Its object sits directly under Body, which is what
			// unmarshal's final else branch expects.
			xmlBody = ObixEncoder.toString(response.obj);
			CompatibilityTools.copyElements(context, UnmarshallingContextFactory.create("jibx", new ByteArrayInputStream(xmlBody.getBytes())));
		}
		
		context.endTag(0, body);
		context.endTag(0, envelop);
	}

	/**
	 * Unmarshal the xml-stream to a request/response.
	 *
	 * @param context
	 *            the unmarshalling context to read from.
	 * @param myAddress
	 *            my own address (used to resolve relative references).
	 * @return the parsed request/response (null if the stream holds no SOAP envelope).
	 * @throws XMLException
	 *             the xML exception
	 * 
	 */
	public static IRequestResponse unmarshal(JiBXUnmarshallingContext context, String myAddress) throws XMLException
	{
		IRequestResponse requestResponse = null;
		String uri;

		// When the stream does not start at a SOAP Envelope, nothing is parsed and null is
		// returned.
		if (context.isAt("http://schemas.xmlsoap.org/soap/envelope/", "Envelope"))
		{
			context.parsePastStartTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
			if (context.isAt("http://schemas.xmlsoap.org/soap/envelope/", "Header"))
			{
				// The Header is skipped whole, and its content is ignored.
				context.parsePastEndTag("http://schemas.xmlsoap.org/soap/envelope/", "Header");
			}

			if (context.isAt("http://schemas.xmlsoap.org/soap/envelope/", "Body"))
			{
				context.parsePastStartTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");

				if (context.isAt("http://obix.org/ns/wsdl/1.0", "read"))
				{
					uri = context.attributeText(null, "href");
					if (uri.startsWith("/"))
					{
						uri = "http:/" + myAddress + uri;
					}
					context.parsePastEndTag("http://obix.org/ns/wsdl/1.0", "read");
					requestResponse = new ReadRequest(uri);
				}
				else if (context.isAt("http://obix.org/ns/wsdl/1.0", "write"))
				{
					uri = context.attributeText(null, "href");
					if (uri.startsWith("/"))
					{
						uri = "http:/" + myAddress + uri;
					}
					context.parsePastStartTag("http://obix.org/ns/wsdl/1.0", "write");

					// The remaining element content is collected as a string. When it is null, the
					// WriteRequest is built with a null obj.
					String contextString = CompatibilityTools.buildString(context);
					Obj obj = null;
					if (contextString != null)
					{
						obj = ObixDecoder.fromString(contextString);
					}

					context.parsePastEndTag("http://obix.org/ns/wsdl/1.0", "write");
					requestResponse = new WriteRequest(uri, obj);
				}
				else if (context.isAt("http://obix.org/ns/wsdl/1.0", "invoke"))
				{
					uri = context.attributeText(null, "href");
					if (uri.startsWith("/"))
					{
						uri = "http:/" + myAddress + uri;
					}
					context.parsePastStartTag("http://obix.org/ns/wsdl/1.0", "invoke");

					String contextString = CompatibilityTools.buildString(context);
					Obj obj = null;
					if (contextString != null)
					{
						obj = ObixDecoder.fromString(contextString);
					}

					context.parsePastEndTag("http://obix.org/ns/wsdl/1.0", "invoke");
					requestResponse = new InvokeRequest(uri, obj);
				}
				else
				{
					// Any Body child other than read, write or invoke is decoded as the object of
					// a Response.
					Obj obj = ObixDecoder.fromString(CompatibilityTools.buildString(context));
					requestResponse = new Response(obj);
				}

				context.parsePastEndTag("http://schemas.xmlsoap.org/soap/envelope/", "Body");
			}
			// A failure at the closing Envelope tag is swallowed, so a message already parsed from
			// the Body is still returned.
			try
			{
				context.parsePastEndTag("http://schemas.xmlsoap.org/soap/envelope/", "Envelope");
			}
			catch (XMLException e)
			{
				// ignored
			}
		}

		return requestResponse;
	}
}
