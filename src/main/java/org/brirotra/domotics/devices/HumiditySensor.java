/*
 * Reads a humidity value as an int from the domotics server. It uses one connection per call and
 * polls for the reply for up to DomoticsClient.MAX_TIME_TO_WAIT_FOR_RESPONSE milliseconds, and
 * every failure comes back as DomoticsException.
 */
package org.brirotra.domotics.devices;

import java.util.List;

import velsato.framework.obix.AbstractObixNetPort;
import velsato.framework.obix.CommunicationException;
import velsato.framework.obix.IRequestResponse;
import velsato.framework.obix.requests.ReadRequest;
import velsato.framework.obix.responses.Response;

public class HumiditySensor {

	public static int getHumidity(String obixAddress, int port) throws DomoticsException {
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
				List<IRequestResponse> list = netport.getNewRequestResponses();
				for (IRequestResponse r : list) {
					if (r instanceof Response) {
						Response response = (Response) r;
						// Any error reply fails the call, even one whose href names another
						// address, because this test comes before the href check.
						if (response.obj.isErr()) {
							netport.disconnect();
							throw new CommunicationException("Error occured: " + response.obj.getName());
						} else if (response.obj.getHref().get().endsWith(obixAddress)) {
							netport.disconnect();
							// The reply's integer is cast to int. If getInt yields a long, a
							// reading outside the int range keeps only its low 32 bits.
							return (int) response.obj.getInt();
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
