/*
 * Feeds HTTPBytesProcessorReader raw bytes in pieces and checks the header and parts table it
 * passes to its callback once a whole message has arrived; HTTPType, HTTPHeader and HTTPAttributes
 * are also tested on their own. The shared reader's callback appends to headers and bodies in
 * arrival order. Extra readers made inside a test add to the same bodies list, which is why their
 * bodies are read at index 1. Cases cover split reads, a leading blank line, two messages in one
 * read, and rejected headers.
 */
package velsato.framework.webservices.transport.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

class HttpParsingTest {
	private final List<HTTPHeader> headers = new ArrayList<>();
	private final List<Hashtable<String, HTTPPart>> bodies = new ArrayList<>();
	private final HTTPBytesProcessorReader reader = new HTTPBytesProcessorReader((header, parts) -> {
		headers.add(header);
		bodies.add(parts);
	});

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * A single-part message is filed under the empty id; asking for an index the callback has not
	 * reached throws IndexOutOfBoundsException.
	 */
	private String body(int index) {
		return new String(bodies.get(index).get("").content, StandardCharsets.UTF_8);
	}

	@Test
	void readerWaitsForABodySplitOverReads() throws Exception {
		// The cut falls inside the Content-Length name, so the reader must keep a partial header
		// line between calls.
		reader.processBytes(bytes("POST /obix HTTP/1.1\r\nContent-Type: text/xml\r\nContent-Le"));
		reader.processBytes(bytes("ngth: 10\r\n\r\n<obj/"));
		// Only five of the ten declared body bytes have come, so the message is not ready.
		assertFalse(reader.isReady());
		reader.processBytes(bytes(">\r\n\r\n"));
		assertTrue(reader.isReady());
		// "<obj/>" plus CRLF CRLF is exactly ten bytes, so the trailing line breaks are body, not
		// a terminator.
		assertEquals("<obj/>\r\n\r\n", body(0));
		assertEquals(HTTPHeader.POST, headers.get(0).mode);
		assertEquals("/obix", headers.get(0).localUri);

		HTTPBytesProcessorReader split = new HTTPBytesProcessorReader((header, parts) -> bodies.add(parts));
		// The header arrives whole but with no body bytes, so readiness must wait for the next
		// call.
		split.processBytes(bytes("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: 3\r\n\r\n"));
		assertFalse(split.isReady());
		split.processBytes(bytes("abc"));
		assertTrue(split.isReady());
		assertEquals("abc", body(1));
	}

	@Test
	void readerSkipsABlankLineBeforeTheStartLine() {
		// The five-second preemptive limit turns a reader that loops on the leading CRLF into a
		// failure instead of a hang.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> reader.processBytes(
				bytes("\r\nHTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: 3\r\n\r\nabc")));
		assertEquals(HTTPHeader.RESPONSE, headers.get(0).mode);
		assertEquals("abc", body(0));
	}

	@Test
	void readerLeavesASecondMessageInOneReadAsRest() throws Exception {
		// Content-Length 3 ends the first message after "abc", leaving the whole second response
		// unread in the same buffer.
		reader.processBytes(bytes("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: 3\r\n\r\nabc"
				+ "HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: 2\r\n\r\nde"));
		assertTrue(reader.isReady());
		assertEquals("abc", body(0));
		HTTPBytesProcessorReader next = new HTTPBytesProcessorReader((header, parts) -> bodies.add(parts));
		next.processBytes(reader.getRestBytes());
		assertEquals("de", body(1));
		// The fresh reader takes exactly the two declared bytes "de", so nothing is left over.
		assertEquals(0, next.getRestBytes().length);
	}

	@Test
	void readerRejectsAMissingTypeAndAZeroLength() throws Exception {
		reader.processBytes(bytes("HTTP/1.1 200 OK\r\nContent-Length: 3\r\n\r\nabc"));
		// A missing Content-Type is reported as ready with an error rather than thrown, and the
		// callback never runs.
		assertTrue(reader.isReady() && reader.hasError());
		assertEquals("HTTP-Content-Type not found!", reader.getErrorMessage());
		assertTrue(bodies.isEmpty());

		HTTPBytesProcessorReader zero = new HTTPBytesProcessorReader((header, parts) -> bodies.add(parts));
		// A zero Content-Length followed by a stray byte makes processBytes throw.
		assertThrows(Exception.class, () -> zero.processBytes(bytes("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: 0\r\n\r\nx")));
	}

	@Test
	void typeFindsTheBoundaryAndTheKind() {
		HTTPType type = new HTTPType();
		// The type is mixed case and the quoted boundary holds a semicolon; it comes back unquoted
		// and whole, so the semicolon does not split the parameters.
		type.parseType("Multipart/Related; boundary=\"Ab;c\"; type=text/xml");
		assertTrue(type.isMultipart);
		assertEquals(HTTPType.MULTIPART_FUNCTION.MIME, type.multipartFunction);
		assertEquals("Ab;c", type.boundaryString);

		// Parsing again on the same object replaces the boundary; an unquoted one is read up to
		// the next semicolon.
		type.parseType("multipart/related; boundary=Xy_1; type=text/xml");
		assertEquals("Xy_1", type.boundaryString);

		type = new HTTPType();
		type.parseType("multipart/related; type=text/xml");
		// Without a boundary, multipart/related is not counted as multipart.
		assertFalse(type.isMultipart);

		type.parseType("application/DIME");
		assertTrue(type.isMultipart);
		assertEquals(HTTPType.MULTIPART_FUNCTION.DIME, type.multipartFunction);
		// getType gives the type lowercased.
		assertEquals("application/dime", type.getType());
	}

	@Test
	void headerAndAttributesParseTheirLines() {
		HTTPHeader header = new HTTPHeader();
		header.fromBytes(bytes("HTTP/1.1 200 OK"));
		assertEquals(HTTPHeader.RESPONSE, header.mode);
		// The start line is parsed without its line break, and toBytes adds CRLF back.
		assertArrayEquals(bytes("HTTP/1.1 200 OK\r\n"), header.toBytes());
		header.fromBytes(bytes("GET /a/b HTTP/1.1"));
		assertEquals(HTTPHeader.GET, header.mode);
		assertEquals("/a/b", header.localUri);

		HTTPAttributes attributes = new HTTPAttributes();
		// The value holds ';', '=' and ':', so the round trip below only passes if a line is split
		// at its first colon alone.
		attributes.put("Content-Type", "text/xml; a=b:c");
		attributes.put("Content-Length", 12);
		HTTPAttributes parsed = new HTTPAttributes();
		String written = new String(attributes.toBytes(), StandardCharsets.UTF_8);
		assertTrue(written.endsWith("\r\n\r\n"));
		// split drops the trailing empty strings left by the closing blank line, so only the two
		// header lines are parsed.
		for (String line : written.split("\r\n")) {
			parsed.fromBytes(bytes(line));
		}
		assertEquals(attributes, parsed);
		assertEquals(12, parsed.getInt("Content-Length"));
		// A line starting with a colon has an empty key and adds nothing, so the size stays at
		// two.
		parsed.fromBytes(bytes(":no key"));
		assertEquals(2, parsed.size());
	}
}
