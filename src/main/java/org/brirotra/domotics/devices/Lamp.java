package org.brirotra.domotics.devices;

import java.util.List;

import velsato.framework.obix.AbstractObixNetPort;
import velsato.framework.obix.CommunicationException;
import velsato.framework.obix.IRequestResponse;
import velsato.framework.obix.requests.ReadRequest;
import velsato.framework.obix.requests.WriteRequest;
import velsato.framework.obix.responses.Response;

import obix.Bool;
import obix.Int;

/**
 * Tool class, can be used to send adk services request; helper functions to get
 * status from lamp device. Futhermore, this class can issue commands to lamp.
 * oBIX server, and get response from lamp. Supported commands include getting
 * on/off status(isOn) and brightness(getBrightness), setting on/off
 * status(setPower) and brightness(setBrightness)
 * 
 */
public class Lamp {
	/**
	 * send a read request using 'obixAddress' oBIX contract, which corresponds
	 * to 'power' status contract to retrieve the current on/off status of lamp
	 * bridged by oBIX server
	 * 
	 * @param obixAddress
	 * @param port
	 * @return
	 * @throws DomoticsException
	 */
	public static boolean isOn(String obixAddress, int port)
			throws DomoticsException {
		// Declared outside the try so the catch block can still disconnect a port that was
		// obtained before a failure.
		AbstractObixNetPort netport = null;
		try {
			// A null port means no connection to the server; this is raised as a
			// CommunicationException and wrapped by the catch below.
			if ((netport = DomoticsClient.getNetPort(port)) == null)
				throw new CommunicationException("Can't connect to server!");

			// create a read request
			ReadRequest request = new ReadRequest(obixAddress);
			// This only sends the read; the answer arrives separately and is collected by the
			// polling loop.
			netport.sendRequestResponse(request);

			// The 10 second timeout is measured from here, after the request has been sent.
			long start_time = System.currentTimeMillis();
			while (true) {
				// sleep for a while
				try {
					// Polls about once per millisecond; an interrupt ends the wait with the flag set
					// again.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw e;
				}

				// get response from server
				List<IRequestResponse> requestResponses = netport
						.getNewRequestResponses();
				// One batch may hold several items. Anything that is not a Response is skipped.
				for (IRequestResponse rr : requestResponses) {
					if (rr instanceof Response) {
						Response r = (Response) rr;
						// Any error response ends the call, even one whose href is for a different
						// address.
						if (!r.obj.isErr()) {
							// Matched by suffix, so a full href ending with 'obixAddress' counts.
							// Non-error responses for other addresses are ignored and polling
							// continues.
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
					// The timeout is checked only after the batch is scanned, so a response that
					// arrives near the 10 second mark is still used.
					netport.disconnect();
					throw new CommunicationException(
							"Response timeout: The server doesn't send a response!");
				}
			}
		} catch (Exception e) {
			// Every failure ends here, including the CommunicationExceptions thrown above, and is
			// rethrown as a DomoticsException. The port may already have been disconnected before
			// reaching this point.
			if (netport != null)
				netport.disconnect();
			throw new DomoticsException(e);
		}
	}

	/**
	 * send a read request using 'obixAddress' oBIX contract, which corresponds
	 * to 'brightness' status contract to retrieve the current brightness status
	 * of lamp bridged by oBIX server
	 * 
	 * @param obixAddress
	 * @param port
	 * @return
	 * @throws DomoticsException
	 */
	public static int getBrightness(String obixAddress, int port)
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

						if (r.obj.isErr()) {
							// if error occurs
							netport.disconnect();
							throw new CommunicationException("Error occured: "
									+ r.obj.getName());
						} else if (r.obj.getHref().get().endsWith(obixAddress)) {
							// if the address matches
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
					netport.disconnect();
					throw new CommunicationException(
							"Response timeout: The server doesn't send a response!");
				}
			}
		} catch (Exception e) {
			if (netport != null)
				netport.disconnect();
			throw new DomoticsException(e);
		}
	}

	/**
	 * issue a write command to set the lamp on or off at 'obixAddress'
	 * authority
	 * 
	 * @param obixAddress
	 * @param port
	 * @param on
	 * @throws DomoticsException
	 */
	public static void setPower(String obixAddress, int port, boolean on)
			throws DomoticsException {
		AbstractObixNetPort netport = null;
		try {
			if ((netport = DomoticsClient.getNetPort(port)) == null)
				throw new CommunicationException("Can't connect to server!");

			// The new state is sent as an oBIX Bool named 'power'.
			Bool power = new Bool("power", on);
			// create a write request
			WriteRequest request = new WriteRequest(obixAddress, power);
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
						if (!r.obj.isErr()) {
							if (r.obj.getHref().get().endsWith(obixAddress)) {
								netport.disconnect();
								// The write counts as done only once a non-error response whose
								// href ends with the address arrives. The returned value is not
								// inspected.
								return;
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
			throw new DomoticsException(e);
		}
	}

	/**
	 * Writes an integer level to 'obixAddress' and waits up to 10 seconds for a matching non-error
	 * response. Any error response, or the timeout, raises a DomoticsException.
	 */
	public static void setBrightness(String obixAddress, int port,
			int brightness) throws DomoticsException {
		AbstractObixNetPort netport = null;
		try {
			if ((netport = DomoticsClient.getNetPort(port)) == null)
				throw new CommunicationException("Can't connect to server!");

			// The level is sent as an oBIX Int; the name given here is 'power'.
			Int level = new Int("power", brightness);

			// create a write request
			WriteRequest request = new WriteRequest(obixAddress, level);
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
						if (!r.obj.isErr()) {
							if (r.obj.getHref().get().endsWith(obixAddress)) {
								netport.disconnect();
								// Returns without checking the value the server echoes back.
								return;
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
			throw new DomoticsException(e);
		}
	}
}
