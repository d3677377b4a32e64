/*
 * Joins one HTTP client socket to one AbstractNetPort and forwards traffic between them. The
 * constructor registers listeners on the HTTPClient before connecting. That lets the
 * connection-created event build the net port and record the HTTPConnectionProcessor that later
 * sends and closes. Received messages go to the net port, and a closed connection or an exception
 * makes the net port disconnect. m_netPort and m_connectionProcessor stay null until that event
 * has run, so sendData, disconnect and getMyAddress need an established connection.
 */
package velsato.framework.webservices.frontend;

import java.net.InetAddress;
import java.util.Hashtable;

import velsato.framework.webservices.transport.http.HTTPClient;
import velsato.framework.webservices.transport.http.HTTPConnectionProcessor;
import velsato.framework.webservices.transport.http.HTTPHeader;
import velsato.framework.webservices.transport.http.HTTPType;
import velsato.framework.webservices.transport.http.exceptions.HTTPException;
import velsato.framework.webservices.transport.http.listener.IConnectionClosedListener;
import velsato.framework.webservices.transport.http.listener.IConnectionCreatedListener;
import velsato.framework.webservices.transport.http.listener.IConnectionTimeoutListener;
import velsato.framework.webservices.transport.http.listener.IExceptionListener;
import velsato.framework.webservices.transport.http.listener.IReceiveListener;

public final class ManagedClient {
	private HTTPClient m_client=new HTTPClient();
	private AbstractNetPort m_netPort;
	private HTTPConnectionProcessor m_connectionProcessor;
	
	/**
	 * sendData encodes bodies that have more than one part in this multipart format.
	 */
	private HTTPType.MULTIPART_FUNCTION m_multipartFunction=HTTPType.MULTIPART_FUNCTION.MIME;

	/**
	 * -1 means no fixed local port, so connect lets the operating system choose one.
	 */
	private int m_localPort=-1;
	private int m_remotePort;
	
	private String m_address;
	private InetAddress m_inetAddress;
	
	
	public ManagedClient(final Class netPortImplementation, String address, final int remotePort, final String externalID, boolean connect) throws HTTPException{
		start(netPortImplementation, externalID);
		

		// Stored before connect runs, because connect reads both fields.
		this.m_remotePort=remotePort;
		this.m_address=address;
		
		if(connect)
			connect();
	}
	
	private void connect() throws HTTPException{
		// With a fixed local port the socket is bound to it first, and the resolved m_inetAddress
		// is preferred over the address string when it is set.
		if(m_localPort>-1){
			if(m_inetAddress!=null)
				m_client.startClient(m_inetAddress, m_remotePort, m_localPort);
			else
				m_client.startClient(m_address, m_remotePort, m_localPort);
		}else
			m_client.startClient(m_address, m_remotePort);
	}
	
	private void start(final Class netPortImplementation, final String externalID){
		
		m_client.addConnectionCreatedListener(
			new IConnectionCreatedListener() {
				public final void connectionCreated(HTTPConnectionProcessor connectionProcessor) {
					String internalID=connectionProcessor.getID();
					// The connection processor's ID becomes the net port's internal ID.
					// createInstance returns null if the implementation class cannot be built.
					m_netPort = AbstractNetPort.createInstance(netPortImplementation, internalID, externalID, ManagedClient.this);
					m_connectionProcessor=connectionProcessor;
				}
			}
		);
		
		m_client.addReceiveListener(
			new IReceiveListener() {
				public final void receive(HTTPHeader header, Hashtable data) {
					m_netPort.receiveDataInternal(header, data);
				}
			}
		);
		
		m_client.addConnectionTimeoutListener(
			new IConnectionTimeoutListener() {
			}
		);
		
		m_client.addConnectionClosedListener(
			new IConnectionClosedListener() {
				public final void connectionClosed() {
					m_netPort.disconnectInternal();
				}
			}
		);
		
		m_client.addExceptionListener(
			new IExceptionListener() {
				public final void exception(Exception ex) {
					// The net port is disconnected first, which closes the connection through this
					// client's disconnect.
					m_netPort.disconnectInternal();
					ex.printStackTrace();
				}
			}
		);
	}
	
	public final void disconnect(){
		m_connectionProcessor.close();
	}
	
	/**
	 * Synchronized so that concurrent callers on this client send one message at a time over the
	 * shared connection processor.
	 */
	public final synchronized void sendData(HTTPHeader header, Hashtable data){
		m_connectionProcessor.sendData(header, data, m_multipartFunction);
	}
	
	public final AbstractNetPort getNetPort(){
		return m_netPort;
	}
	
	public final String getMyAddress(){
		return m_connectionProcessor.getMyAddress();
	}
	
}
