package org.brirotra.domotics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.brirotra.domotics.devices.DomoticsClient;
import org.brirotra.domotics.devices.DomoticsException;
import org.brirotra.domotics.devices.IO;
import org.brirotra.domotics.devices.Lamp;
import org.junit.jupiter.api.Test;

import velsato.framework.obix.AbstractObixNetPort;
import velsato.framework.obix.CommunicationException;
import velsato.framework.obix.IRequestResponse;
import velsato.framework.obix.requests.DataErrorRequest;
import velsato.framework.obix.responses.DataErrorResponse;
import velsato.framework.webservices.attachments.Dime;
import velsato.framework.webservices.transport.http.HTTPAttributes;
import velsato.framework.webservices.transport.http.HTTPPart;

/**
 * The client's transport against a plain socket server that sends answers written byte by byte.
 */
class TransportTest {
	private static final String SOAP_PART = "Content-Type: text/xml; charset=utf-8\r\nContent-ID: soap\r\n\r\n";

	/** Answers every connection with the same bytes, after reading what the client sends. */
	static final class RawServer implements AutoCloseable {
		final ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		final StringBuffer requests = new StringBuffer();
		final CountDownLatch closedByClient = new CountDownLatch(1);

		RawServer(byte[] answer) throws IOException {
			new Thread(() -> {
				while (!socket.isClosed()) {
					try (Socket client = socket.accept()) {
						client.setSoTimeout(300);
						InputStream in = client.getInputStream();
						byte[] buffer = new byte[8192];
						try {
							for (int n; (n = in.read(buffer)) > 0;) {
								requests.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
							}
						} catch (SocketTimeoutException e) {
							// the request is in
						}
						client.getOutputStream().write(answer);
						client.setSoTimeout(5000);
						while (in.read(buffer) > 0) {
							// wait for the client to close
						}
						closedByClient.countDown();
					} catch (IOException e) {
						// closed
					}
				}
			}).start();
		}

		int port() {
			return socket.getLocalPort();
		}

		public void close() throws IOException {
			socket.close();
		}
	}

	static String soap(String obix) {
		return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://obix.org/ns/schema/1.0\">"
				+ "<s:Body>" + obix + "</s:Body></s:Envelope>";
	}

	static byte[] http(String startLine, String contentType, byte[] body) {
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		message.writeBytes((startLine + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length
				+ "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		message.writeBytes(body);
		return message.toByteArray();
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static IRequestResponse firstReceived(AbstractObixNetPort port) throws InterruptedException {
		for (int i = 0; i < 5000; i++) {
			List<IRequestResponse> received = port.getNewRequestResponses();
			if (!received.isEmpty()) {
				port.disconnect();
				return received.get(0);
			}
			Thread.sleep(1);
		}
		port.disconnect();
		return null;
	}

	@Test
	void readsTheXmlPartOfAMimeAnswer() throws Exception {
		String body = "--b7\r\nContent-Type: application/octet-stream\r\nContent-ID: photo\r\n\r\n\u0001\u0002<bool val=\"false\"/>"
				+ "\r\n--b7\r\n" + SOAP_PART + soap("<bool name=\"power\" href=\"/X/power\" val=\"true\"/>") + "\r\n--b7--";
		try (RawServer server = new RawServer(http("HTTP/1.1 200 OK", "multipart/related; type=text/xml; boundary=\"b7\"", bytes(body)))) {
			assertTrue(Lamp.isOn("/X/power", server.port()));
		}
	}

	@Test
	void readsTheXmlPartOfADimeAnswer() throws Exception {
		Hashtable<String, HTTPPart> parts = new Hashtable<>();
		for (String[] part : new String[][] { { "soap", "text/xml", soap("<int href=\"/X/brightness\" val=\"42\"/>") },
				{ "photo", "image/png", "\u0089PNG" } }) {
			HTTPPart httpPart = new HTTPPart();
			httpPart.attributes = new HTTPAttributes();
			httpPart.attributes.put("Content-Type", part[1]);
			httpPart.content = bytes(part[2]);
			parts.put(part[0], httpPart);
		}
		try (RawServer server = new RawServer(http("HTTP/1.1 200 OK", "application/dime", Dime.toBytes(parts)))) {
			assertTrue(Lamp.getBrightness("/X/brightness", server.port()) == 42);
		}
	}

	@Test
	void unreadableBodyBecomesADataError() throws Exception {
		try (RawServer server = new RawServer(http("HTTP/1.1 200 OK", "text/xml", bytes("<s:Envelope><broken")))) {
			assertInstanceOf(DataErrorResponse.class, firstReceived(DomoticsClient.getNetPort(server.port())));
		}
		try (RawServer server = new RawServer(http("POST /obix HTTP/1.1", "text/xml", bytes("<notSoap/>")))) {
			assertInstanceOf(DataErrorRequest.class, firstReceived(DomoticsClient.getNetPort(server.port())));
		}
	}

	@Test
	void unreadableAnswerClosesTheConnection() throws Exception {
		try (RawServer server = new RawServer(bytes("HTTP/1.1 200 OK\r\nContent-Length: 3\r\n\r\nabc"))) {
			AbstractObixNetPort port = DomoticsClient.getNetPort(server.port());
			assertTrue(server.closedByClient.await(3, TimeUnit.SECONDS));
			port.disconnect();
		}
	}

	@Test
	void requestThatCannotBeWrittenIsNotSent() throws Exception {
		try (RawServer server = new RawServer(http("HTTP/1.1 200 OK", "text/xml", bytes(soap("<bool href=\"/X/power\" val=\"true\"/>"))))) {
			DomoticsException e = assertThrows(DomoticsException.class, () -> Lamp.isOn(null, server.port()));
			assertInstanceOf(CommunicationException.class, e.getCause());
			assertEquals("", server.requests.toString());
		}
	}

	@Test
	void ioSetPowerNamesTheChannelOfTheAddress() throws Exception {
		String answer = soap("<bool name=\"power3\" href=\"/HS485GATEWAY/HS485IO/power03\" val=\"true\"/>");
		try (RawServer server = new RawServer(http("HTTP/1.1 200 OK", "text/xml", bytes(answer)))) {
			IO.setPower("/HS485GATEWAY/HS485IO/power03", server.port(), true);
			assertTrue(server.requests.toString().contains("<bool name=\"power3\" val=\"true\"/>"), server.requests.toString());
			DomoticsException e = assertThrows(DomoticsException.class, () -> IO.setPower("/HS485GATEWAY/HS485IO/powerX", server.port(), true));
			assertInstanceOf(NumberFormatException.class, e.getCause());
		}
	}
}
