/*
 * Reads and switches the power state of an I/O channel on the domotics server. Both methods open a
 * connection, send one request, then poll every millisecond for up to
 * MAX_TIME_TO_WAIT_FOR_RESPONSE ms until a reply whose href ends with obixAddress arrives. An
 * error reply, a timeout or any other exception is rethrown as DomoticsException after the port is
 * disconnected.
 */
package org.brirotra.domotics.devices;

import java.util.List;

import velsato.framework.obix.AbstractObixNetPort;
import velsato.framework.obix.CommunicationException;
import velsato.framework.obix.IRequestResponse;
import velsato.framework.obix.requests.ReadRequest;
import velsato.framework.obix.requests.WriteRequest;
import velsato.framework.obix.responses.Response;

import obix.Bool;

public class IO {

	public static boolean getStatus(String obixAddress, int port) throws DomoticsException {
		AbstractObixNetPort netport = null;
		try {
			netport = DomoticsClient.getNetPort(port);
			if (netport == null) {
				throw new CommunicationException("Can't connect to server!");
			}

			ReadRequest readRequest = new ReadRequest(obixAddress);

			netport.sendRequestResponse(readRequest);

			long timeStarted = System.currentTimeMillis();
			while (true) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw e;
				}
				// The first matching reply's boolean is returned, and replies for other addresses
				// are skipped.
				List<IRequestResponse> list = netport.getNewRequestResponses();
				for (IRequestResponse r : list) {
					if (r instanceof Response) {
						Response response = (Response) r;
						if (response.obj.isErr()) {
							netport.disconnect();
							throw new CommunicationException("Error occured: " + response.obj.getName());
						} else if (response.obj.getHref().get().endsWith(obixAddress)) {
							netport.disconnect();
							return response.obj.getBool();
						}
					}
				}

				// timeout
				if ((System.currentTimeMillis() - timeStarted) >= DomoticsClient.MAX_TIME_TO_WAIT_FOR_RESPONSE) {
					break;
				}
			}
			netport.disconnect();
			throw new CommunicationException("Response timeout: The server doesn't send a response!");
		} catch (Exception e) {
			if (netport != null) {
				netport.disconnect();
			}
			throw new DomoticsException(e);
		}
	}

	public static void setPower(String obixAddress, int port, boolean on) throws DomoticsException {
		AbstractObixNetPort netport = null;
		try {
			netport = DomoticsClient.getNetPort(port);
			if (netport == null) {
				throw new CommunicationException("Can't connect to server!");
			}

			// The channel number is the text after the last "power" in obixAddress. For example,
			// dev/power12 gives index 4, start 9, text 12 and nr 12. Trailing text after the
			// digits makes parsing throw. Without "power" in the address, lastIndexOf gives -1 and
			// parsing starts at index 4. Parse failures end up as DomoticsException.
			int nr = Integer.parseInt(obixAddress.substring(obixAddress.lastIndexOf("power") + 5));
			// Rebuilding the name from nr drops leading zeros, so power03 is written as a Bool
			// named power3.
			Bool bool = new Bool("power" + nr, on);
			WriteRequest writeRequest = new WriteRequest(obixAddress, bool);

			netport.sendRequestResponse(writeRequest);

			long timeStarted = System.currentTimeMillis();
			while (true) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw e;
				}
				// Success only needs a non-error reply whose href ends with obixAddress, and the
				// state that reply reports is not compared with on.
				List<IRequestResponse> list = netport.getNewRequestResponses();
				for (IRequestResponse r : list) {
					if (r instanceof Response) {
						Response response = (Response) r;
						if (response.obj.isErr()) {
							netport.disconnect();
							throw new CommunicationException("Error occured: " + response.obj.getName());
						} else if (response.obj.getHref().get().endsWith(obixAddress)) {
							netport.disconnect();
							return;
						}
					}
				}

				// timeout
				if ((System.currentTimeMillis() - timeStarted) >= DomoticsClient.MAX_TIME_TO_WAIT_FOR_RESPONSE) {
					break;
				}
			}
			netport.disconnect();
			throw new CommunicationException("Response timeout: The server doesn't send a response!");
		} catch (Exception e) {
			if (netport != null) {
				netport.disconnect();
			}
			throw new DomoticsException(e);
		}
	}
}
