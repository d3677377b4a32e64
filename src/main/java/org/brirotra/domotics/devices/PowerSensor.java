package org.brirotra.domotics.devices;

import java.util.List;

import velsato.framework.obix.AbstractObixNetPort;
import velsato.framework.obix.CommunicationException;
import velsato.framework.obix.IRequestResponse;
import velsato.framework.obix.requests.ReadRequest;
import velsato.framework.obix.responses.Response;

/**
 * Tool class, can be used to send adk services request; helper functions to get
 * status from power sensor device through the oBIX server. Supported commands
 * include getting on/off status(isPower).
 * 
 */
public class PowerSensor {
	/**
	 * send a read request using 'obixAddress' oBIX contract, which corresponds
	 * to 'power' status contract to retrieve the current on/off status of a
	 * target power socket bridged by oBIX server
	 * 
	 * @param obixAddress
	 * @param port
	 * @return
	 * @throws DomoticsException
	 */
	public static boolean isPower(String obixAddress, int port)
			throws DomoticsException {
		// Declared outside the try so the catch block can disconnect a port that was obtained
		// before a failure.
		AbstractObixNetPort netport = null;
		try {
			// A null port means no connection to the server; this is reported as a
			// CommunicationException and wrapped below.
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
						// An error response ends the call regardless of its href. Non-error
						// responses for other addresses are ignored and polling continues.
						if (!r.obj.isErr()) {
							if (r.obj.getHref().get().endsWith(obixAddress)) {
								netport.disconnect();
								// Returns the socket's on/off state as read from the oBIX Bool.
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
					// Raised once 10 seconds have passed since sending without a matching
					// response. The check runs after each batch is scanned.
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
