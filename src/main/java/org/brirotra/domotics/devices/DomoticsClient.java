package org.brirotra.domotics.devices;

import velsato.framework.obix.AbstractObixNetPort;
import velsato.framework.obix.http.soap.HTTPSoapNetPort;
import velsato.framework.webservices.frontend.ManagedClient;
import velsato.framework.webservices.transport.http.exceptions.HTTPException;

/**
 * Each call builds a new client, so every device request gets its own connection to the one
 * server named by the system property domotics.server.
 */
public class DomoticsClient {

	private static final String SERVER_IP = System.getProperty("domotics.server", "203.0.113.32");

	/**
	 * In milliseconds, since it is compared with currentTimeMillis differences: 10 s.
	 */
	public static final int MAX_TIME_TO_WAIT_FOR_RESPONSE = 10000;

	/**
	 * Establishes a connection to the server on the given port.
	 * 
	 * @return The established connection or <b>null</b>.
	 */
	public static AbstractObixNetPort getNetPort(int port) throws HTTPException {
		ManagedClient deviceClient = new ManagedClient(HTTPSoapNetPort.class, SERVER_IP, port, "DomoticsClient", true);
		return (AbstractObixNetPort) deviceClient.getNetPort();
	}
}
