package org.brirotra.domotics.devices;

import java.util.List;

import velsato.framework.obix.AbstractObixNetPort;
import velsato.framework.obix.CommunicationException;
import velsato.framework.obix.IRequestResponse;
import velsato.framework.obix.requests.ReadRequest;
import velsato.framework.obix.responses.Response;

/**
 * Tool class, can be used to send adk services request; helper functions to get
 * status from luminance sensor device through the oBIX server. Supported
 * commands include getting the luminance level(getLuminance)
 * 
 */
public class LuminanceSensor {
	/**
	 * send a read request using 'obixAddress' oBIX contract, which corresponds
	 * to 'luminance' status contract to retrieve the current luminance level
	 * 
	 * @param obixAddress
	 * @param port
	 * @return
	 * @throws DomoticsException
	 */
	public static int getLuminance(String obixAddress, int port)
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

						// The error flag is tested first, so any error response in the batch ends
						// the call, whatever its href.
						if (r.obj.isErr()) {// if error occurs
							netport.disconnect();
							throw new CommunicationException("Error occured: "
									+ r.obj.getName());
						} else if (r.obj.getHref().get().endsWith(obixAddress)) {
							netport.disconnect();
							// The long value is cast to int, so values outside the int range wrap.
							return (int) r.obj.getInt();
						}
					}
				}

				// break the loop only if nothing is got in 10 seconds
				if (System.currentTimeMillis() - start_time < DomoticsClient.MAX_TIME_TO_WAIT_FOR_RESPONSE)
					continue;
				else {
					// The timeout is checked after each batch is scanned, about 10 seconds after
					// the request was sent.
					netport.disconnect();
					throw new CommunicationException(
							"Response timeout: The server doesn't send a response!");
				}
			}
		} catch (Exception e) {
			// Every failure, including the timeout and error cases above, is rethrown wrapped in
			// DomoticsException.
			if (netport != null)
				netport.disconnect();
			throw new DomoticsException(e);
		}
	}
}
