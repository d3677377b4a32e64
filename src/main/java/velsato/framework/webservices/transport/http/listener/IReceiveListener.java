package velsato.framework.webservices.transport.http.listener;

import java.util.Hashtable;

import velsato.framework.webservices.transport.http.HTTPHeader;

/**
 * Interface, womit die Umgebung des
 * HTTP-Transports ueber empfangene Daten informiert wird
 */
public interface IReceiveListener {
	/**
	 * Empfangs-Event
	 * @param header: Der Empfangene Header
	 * @param data: Die Daten, als Hashtable
	 *              potentiell mehrerer Eintraege
	 */
	public void receive(final HTTPHeader header, final Hashtable data);
}
