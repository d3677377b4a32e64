/*
 * Opens the client side of an HTTP connection over TCP. Each startClient overload creates a fresh
 * socket with a 64 KiB receive buffer, Nagle's algorithm turned off and a bounded connect time. It
 * then hands the connected socket and this client to a new HTTPConnectionProcessor. Any failure
 * during setup is rethrown as HTTPException.
 */
package velsato.framework.webservices.transport.http;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import velsato.framework.webservices.transport.http.exceptions.HTTPException;

public final class HTTPClient extends AbstractHTTPSpot {
	/**
	 * Replaced by each startClient call, so only the latest socket is referenced here.
	 */
	private Socket m_socket;
	/**
	 * Static, so connection setup is serialized across all HTTPClient instances and not only
	 * within this one.
	 */
	private static Object m_synchObject = new Object();

	
	public final void startClient(InetAddress serverAddress, int serverPort, int clientPort) throws HTTPException{
		synchronized (m_synchObject) {
			try {
				m_socket = new Socket();
				m_socket.setReceiveBufferSize(65536);
				m_socket.setTcpNoDelay(true);
				// Relative weights: short connection time ranks first, then low latency, then
				// bandwidth.
				m_socket.setPerformancePreferences(2, 1, 0);
				// Binds to the given local port on any local address before connecting, so the
				// route to the server picks the address. Connect gives up after 5000 ms.
				m_socket.bind(new InetSocketAddress(clientPort));
				m_socket.connect(new InetSocketAddress(serverAddress, serverPort),5000);

				new HTTPConnectionProcessor(this, m_socket);
			} catch (Exception e) {
				throw new HTTPException(e);
			}
		}
				
	}
	
	public final void startClient(String serverAddress, int serverPort, int clientPort) throws HTTPException{
		synchronized (m_synchObject) {
			try {
				m_socket = new Socket();
				m_socket.setReceiveBufferSize(65536);
				m_socket.setTcpNoDelay(true);
				m_socket.setPerformancePreferences(2, 1, 0);
				
				m_socket.bind(new InetSocketAddress(clientPort));
				m_socket.connect(new InetSocketAddress(serverAddress, serverPort),5000);

				
				new HTTPConnectionProcessor(this, m_socket);
			} catch (Exception e) {
				throw new HTTPException(e);
			}
		}
				
	}
	
	public final void startClient(String serverAddress, int serverPort) throws HTTPException{
		synchronized (m_synchObject) {
			try {
				m_socket = new Socket();
				m_socket.setReceiveBufferSize(65536);
				m_socket.setTcpNoDelay(true);
				m_socket.setPerformancePreferences(2, 1, 0);
				
				// No bind here, so the operating system picks the local port.
				m_socket.connect(new InetSocketAddress(serverAddress, serverPort),5000);
				
				new HTTPConnectionProcessor(this, m_socket);
			} catch (Exception e) {
				throw new HTTPException(e);
			}
		}
				
	}
}
