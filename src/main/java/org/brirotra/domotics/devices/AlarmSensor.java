/*
 * Reads one boolean alarm point from the domotics server over a fresh connection per call, waiting
 * up to DomoticsClient.MAX_TIME_TO_WAIT_FOR_RESPONSE milliseconds for the reply. Every failure
 * reaches the caller as a DomoticsException wrapping the cause, whether it is a missing
 * connection, an error reply, a timeout or an interrupt.
 */
package org.brirotra.domotics.devices;

import java.util.List;

import velsato.framework.obix.AbstractObixNetPort;
import velsato.framework.obix.CommunicationException;
import velsato.framework.obix.IRequestResponse;
import velsato.framework.obix.requests.ReadRequest;
import velsato.framework.obix.responses.Response;

public class AlarmSensor {

	public static boolean isAlarm(String obixAddress, int port) throws DomoticsException {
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
				// Polls about once per millisecond. An error reply fails the call before its href
				// is checked. The match is a suffix test, so an href with a base prefix in front
				// of obixAddress still counts.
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
}
