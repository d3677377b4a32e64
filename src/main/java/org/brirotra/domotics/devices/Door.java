/*
 * Reads a door's opened and locked states and writes its locked state. Each method opens its own
 * server connection, sends one oBIX request and polls for the reply until it arrives or 10000 ms
 * pass. All three methods share the same loop: sleep one millisecond, drain the new
 * request/responses, fail on any error reply, and finish on the first reply whose href ends with
 * obixAddress. The port is disconnected on each exit path, and every exception leaves wrapped in
 * DomoticsException.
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

public class Door {

	public static boolean isOpened(String obixAddress, int port) throws DomoticsException {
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
					// An interrupt ends the wait with the thread's flag set again.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw e;
				}
				// Non-Response items and replies whose href does not end with obixAddress are
				// skipped, so the loop keeps waiting for its own reply.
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

	/**
	 * Same read loop as isOpened. Which state is read depends only on obixAddress, so the caller
	 * must pass the address of the lock point.
	 */
	public static boolean isLocked(String obixAddress, int port) throws DomoticsException {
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

	public static void setLocked(String obixAddress, int port, boolean locked) throws DomoticsException {
		AbstractObixNetPort netport = null;
		try {
			netport = DomoticsClient.getNetPort(port);
			if (netport == null) {
				throw new CommunicationException("Can't connect to server!");
			}

			// The written value is a Bool named locked. Success is the first non-error reply whose
			// href ends with obixAddress, and the value that reply carries is not compared with
			// locked.
			Bool bool = new Bool("locked", locked);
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
