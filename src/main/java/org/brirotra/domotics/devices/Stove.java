/*
 * Reads a stove's on/off value from the oBIX server. isOn gets a net port from DomoticsClient,
 * sends one read request for the address, then polls the port about once per millisecond until a
 * matching reply, an error reply or the time limit ends the call, and each of these paths
 * disconnects the port.
 */
package org.brirotra.domotics.devices;

import java.util.List;

import velsato.framework.obix.AbstractObixNetPort;
import velsato.framework.obix.CommunicationException;
import velsato.framework.obix.IRequestResponse;
import velsato.framework.obix.requests.ReadRequest;
import velsato.framework.obix.responses.Response;

public class Stove {
	public static boolean isOn(String obixAddress, int port)
			throws DomoticsException {
		AbstractObixNetPort netport = null;
		try {
			if ((netport = DomoticsClient.getNetPort(port)) == null)
				throw new CommunicationException("Can't connect to server!");

			// create a read request
			ReadRequest request = new ReadRequest(obixAddress);
			netport.sendRequestResponse(request);

			long start_time = System.currentTimeMillis();
			while (true) {
				// sleep for a while
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					// Sets the interrupt flag again before rethrowing, so callers can still see
					// the interrupt once it is wrapped below.
					Thread.currentThread().interrupt();
					throw e;
				}

				// get response from server
				List<IRequestResponse> requestResponses = netport
						.getNewRequestResponses();
				for (IRequestResponse rr : requestResponses) {
					if (rr instanceof Response) {
						Response r = (Response) rr;
						// Any error reply ends the call, even one for another address, while a
						// good reply is used only if its href ends with the address.
						if (!r.obj.isErr()) {
							if (r.obj.getHref().get().endsWith(obixAddress)) {
								netport.disconnect();
								return r.obj.getBool();
							}
						} else {
							// if error occurs
							netport.disconnect();
							throw new CommunicationException("Error occured: "
									+ r.obj.getName());
						}
					}
				}

				// break the loop only if nothing is got in 10 seconds
				if (System.currentTimeMillis() - start_time < DomoticsClient.MAX_TIME_TO_WAIT_FOR_RESPONSE)
					continue;
				else {
					netport.disconnect();
					throw new CommunicationException(
							"Response timeout: The server doesn't send a response!");
				}
			}
		} catch (Exception e) {
			if (netport != null)
				netport.disconnect();
			// Wraps every failure, including the timeout and the interrupt, so callers only ever
			// see DomoticsException.
			throw new DomoticsException(e);
		}
	}
}
