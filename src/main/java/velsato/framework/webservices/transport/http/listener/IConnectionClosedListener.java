/*
 * Callback interface whose single argument-free method signals a closed connection.
 */
package velsato.framework.webservices.transport.http.listener;

public interface IConnectionClosedListener {
	/**
	 * Verbindung geschlossen 
	 */
	public void connectionClosed();
}
