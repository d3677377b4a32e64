/*
 * Round-trips three attachment parts through the Mime and Dime writers and readers and checks that
 * the ids, the text of each content and each Content-Type come back unchanged. Each test decodes
 * into the received body, and assertReceived compares its data table with the sent one. A further
 * test hand-builds a two-record DIME message to check that pieces are joined, and that a message
 * cut short raises an exception.
 */
package velsato.framework.webservices.attachments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import velsato.framework.webservices.transport.http.HTTPAttributes;
import velsato.framework.webservices.transport.http.HTTPBody;
import velsato.framework.webservices.transport.http.HTTPPart;
import velsato.framework.webservices.transport.http.HTTPType;

class AttachmentsTest {
	/**
	 * JUnit 5 makes a new instance for each test method by default, so every test starts with its
	 * own empty body.
	 */
	private final HTTPBody received = new HTTPBody();

	/**
	 * Three parts keyed by id: XML, binary-looking text with control characters, and five bytes of
	 * plain text, so not every length is a multiple of four.
	 */
	private static Hashtable<String, HTTPPart> parts() {
		Hashtable<String, HTTPPart> parts = new Hashtable<>();
		for (String[] part : new String[][] { { "soap", "text/xml", "<obj name=\"a\"/>" }, { "photo", "image/png", "\u0089PNG\r\n\u001a\n-" },
				{ "odd", "text/plain", "12345" } }) {
			HTTPPart httpPart = new HTTPPart();
			httpPart.attributes = new HTTPAttributes();
			httpPart.attributes.put("Content-Type", part[1]);
			// Contents are UTF-8 bytes, so a char above 0x7F takes two bytes; the string
			// comparison later only matches if every byte survives the round trip.
			httpPart.content = part[2].getBytes(StandardCharsets.UTF_8);
			parts.put(part[0], httpPart);
		}
		return parts;
	}

	private void assertReceived(Hashtable<String, HTTPPart> sent) {
		// Key sets are compared first, so a missing or extra part fails before any content is
		// looked at.
		assertEquals(sent.keySet(), received.data.keySet());
		for (String id : sent.keySet()) {
			assertEquals(new String(sent.get(id).content, StandardCharsets.UTF_8), new String(received.data.get(id).content, StandardCharsets.UTF_8));
			assertEquals(sent.get(id).attributes.get("Content-Type"), received.data.get(id).attributes.get("Content-Type"));
		}
	}

	@Test
	void mimeGoesThereAndBack() throws Exception {
		HTTPType type = new HTTPType();
		type.parseType("multipart/related; type=text/xml; boundary=\"x\"");
		Hashtable<String, HTTPPart> sent = parts();
		// The same parsed type, with its quoted boundary, goes to both the writer and the reader.
		new Mime().fromBytes(Mime.toBytes(sent, type), type, received);
		assertReceived(sent);
	}

	@Test
	void dimeGoesThereAndBack() throws Exception {
		Hashtable<String, HTTPPart> sent = parts();
		Dime.fromBytes(Dime.toBytes(sent), received);
		assertReceived(sent);
	}

	@Test
	void dimeJoinsChunksAndRefusesATruncatedRecord() throws Exception {
		// The pieces "Hel" and "lo" sit in two records; only the first names id "a" and type
		// text/plain, and the assertions expect both to apply to the joined "Hello".
		byte[] first = { 0x0D, 0, 0, 0, 0, 1, 0, 10, 0, 0, 0, 3, 'a', 0, 0, 0, 't', 'e', 'x', 't', '/', 'p', 'l', 'a', 'i', 'n', 0, 0, 'H', 'e', 'l', 0 };
		byte[] last = { 0x0A, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 'l', 'o', 0, 0 };
		byte[] message = Arrays.copyOf(first, first.length + last.length);
		System.arraycopy(last, 0, message, first.length, last.length);
		Dime.fromBytes(message, received);
		assertEquals("Hello", new String(received.data.get("a").content, StandardCharsets.US_ASCII));
		assertEquals("text/plain", received.data.get("a").attributes.get("Content-Type"));

		byte[] whole = Dime.toBytes(parts());
		// Dropping the last four bytes must raise an exception rather than yield a partial table.
		assertThrows(Exception.class, () -> Dime.fromBytes(Arrays.copyOf(whole, whole.length - 4), received));
	}
}
