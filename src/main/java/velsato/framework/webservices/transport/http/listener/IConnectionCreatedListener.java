package velsato.framework.webservices.transport.http.listener;

import velsato.framework.webservices.transport.http.HTTPConnectionProcessor;

/**
 * Receives the processor of the new connection, so the listener can send on it or close it.
 */
public interface IConnectionCreatedListener {
	/**
	 * Verbindung erzeugt
	 * @param connectionProcessor: Der zu der jeweiligen Verbindungen
	 *                             zugehoerige HTTP-Prozessor
	 */
	public void connectionCreated(final HTTPConnectionProcessor connectionProcessor);
}
