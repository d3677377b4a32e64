package org.brirotra.domotics.devices;

import java.util.List;

import velsato.framework.obix.AbstractObixNetPort;
import velsato.framework.obix.CommunicationException;
import velsato.framework.obix.IRequestResponse;
import velsato.framework.obix.requests.ReadRequest;
import velsato.framework.obix.responses.Response;

/**
 * RemoteControl can be used to read the function status of a remote control
 *
 */
public class RemoteControl {
	/**
	 * Reads a boolean at 'obixAddress' and waits up to 10 seconds for a non-error response whose
	 * href ends with that address. An error response or the timeout raises a DomoticsException.
	 */
	public static boolean getFunctionStatus(String obixAddress, int port)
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
					Thread.currentThread().interrupt();
					throw e;
				}

				// get response from server
				List<IRequestResponse> requestResponses = netport
						.getNewRequestResponses();
				for (IRequestResponse rr : requestResponses) {
					if (rr instanceof Response) {
						Response r = (Response) rr;
						// Any error response ends the call, even one for another address.
						if (!r.obj.isErr()) {
							if (r.obj.getHref().get().endsWith(obixAddress)) {
								netport.disconnect();
								// The value is read as an oBIX Bool.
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
			// Every failure is rethrown wrapped in DomoticsException.
			if (netport != null)
				netport.disconnect();
			throw new DomoticsException(e);
		}
	}


}
