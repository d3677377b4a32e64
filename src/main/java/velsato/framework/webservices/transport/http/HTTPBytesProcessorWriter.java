/*
 * Serializes one HTTP message and writes it to the connection's output stream with a single write
 * and flush. The body is encoded first because its length sets the Content-Length attribute that
 * is written ahead of it.
 */
package velsato.framework.webservices.transport.http;

import java.io.OutputStream;
import java.net.SocketException;

import velsato.framework.webservices.ByteBuffer;

public final class HTTPBytesProcessorWriter {
		
	private HTTPConnectionProcessor m_connectionProcessor;
	private OutputStream m_stream;

	public HTTPBytesProcessorWriter(HTTPConnectionProcessor connectionProcessor, OutputStream stream) {
		this.m_stream = stream;
		this.m_connectionProcessor = connectionProcessor;
	}

	public final void sendData(HTTPHeader header, HTTPType type, HTTPAttributes attributes, HTTPBody body) {
		ByteBuffer byteManager = new ByteBuffer();
		
		byteManager.addBytes(header.toBytes());

			
		byte[] bodyBytes = body.toBytes(type);
			
		// Overwrites any Content-Length already in the caller's attributes object.
		attributes.put("Content-Length", bodyBytes.length);
			
		byteManager.addBytes(attributes.toBytes());
		byteManager.addBytes(bodyBytes);
			
		try {
			m_stream.write(byteManager.getBytes());
			m_stream.flush();
		} catch (SocketException e){
			return;
		}catch (Exception e) {
			m_connectionProcessor.fireExceptionInternal(e);
		}
	}
}
