package org.brirotra.domotics.devices;

import java.util.List;

import velsato.framework.obix.AbstractObixNetPort;
import velsato.framework.obix.CommunicationException;
import velsato.framework.obix.IRequestResponse;
import velsato.framework.obix.requests.ReadRequest;
import velsato.framework.obix.responses.Response;

/**
 * Tool class, can be used to send adk services request; helper functions to get
 * status from motion sensor device through the oBIX server.
 * 
 */
public class MotionSensor {
	/**
	 * send a read request using 'obixAddress' oBIX contract, which corresponds
	 * to 'motion' status contract to retrieve the current motion status of
	 * motion sensor
	 * 
	 * @param obixAddress
	 * @param port
	 * @return
	 * @throws DomoticsException
	 */
	public static boolean isMotion(String obixAddress, int port)
			throws DomoticsException {
		// Declared outside the try so the catch block can disconnect a port that was obtained
		// before a failure.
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
					// Polls about once per millisecond; an interrupt ends the wait with the flag set again.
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
						// Non-error responses for other addresses are skipped.
						if (!r.obj.isErr()) {
							// Matched by suffix, so a full href ending with 'obixAddress' counts.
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
					// Raised once 10 seconds have passed since the request without a matching
					// response.
					netport.disconnect();
					throw new CommunicationException(
							"Response timeout: The server doesn't send a response!");
				}
			}
		} catch (Exception e) {
			// All failures are rethrown wrapped in DomoticsException, after one more disconnect.
			if (netport != null)
				netport.disconnect();
			throw new DomoticsException(e);
		}
	}
}
