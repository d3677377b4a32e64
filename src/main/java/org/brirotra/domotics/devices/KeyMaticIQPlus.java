/*
 * Sends lock, unlock and open operations to the device at obixAddress as oBIX invoke requests.
 * Each method opens its own connection, invokes one Op, then polls every millisecond for up to
 * MAX_TIME_TO_WAIT_FOR_RESPONSE ms. Unlike the read and write helpers, the reply is matched by
 * type, not by href: the first Bool reply decides the result, with true meaning success and false
 * meaning an error. Failures of any kind are rethrown as DomoticsException after the port is
 * disconnected.
 */
package org.brirotra.domotics.devices;

import java.util.List;

import velsato.framework.obix.AbstractObixNetPort;
import velsato.framework.obix.CommunicationException;
import velsato.framework.obix.IRequestResponse;
import velsato.framework.obix.requests.InvokeRequest;
import velsato.framework.obix.responses.Response;

import obix.Bool;
import obix.Op;

public class KeyMaticIQPlus {

	public static void lock(String obixAddress, int port) throws DomoticsException {
		AbstractObixNetPort netport = null;
		try {
			netport = DomoticsClient.getNetPort(port);
			if (netport == null) {
				throw new CommunicationException("Can't connect to server!");
			}

			// The Op carries only its name, so no arguments are sent with the invoke.
			Op lock = new Op("lock");
			InvokeRequest invokeRequest = new InvokeRequest(obixAddress, lock);

			netport.sendRequestResponse(invokeRequest);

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
						// Replies are scanned in list order and an error reply is tested first, so
						// it fails the call even if a Bool reply follows it in the same batch.
						if (response.obj.isErr()) {
							netport.disconnect();
							throw new CommunicationException("Error occured: " + response.obj.getName());
						} else if (response.obj instanceof Bool) {
							Bool bool = (Bool) response.obj;
							if (bool.getBool()) {
								netport.disconnect();
								return;
							} else {
								// A false Bool is thrown without a local disconnect. The catch
								// below disconnects the port and wraps the exception in
								// DomoticsException.
								throw new CommunicationException("Error received while processing KeyMaticIQ+ 'lock' function!");
							}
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

	public static void unlock(String obixAddress, int port) throws DomoticsException {
		AbstractObixNetPort netport = null;
		try {
			netport = DomoticsClient.getNetPort(port);
			if (netport == null) {
				throw new CommunicationException("Can't connect to server!");
			}

			// Same flow as lock, with the Op named unlock; only the error text differs.
			Op unlock = new Op("unlock");
			InvokeRequest invokeRequest = new InvokeRequest(obixAddress, unlock);

			netport.sendRequestResponse(invokeRequest);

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
						} else if (response.obj instanceof Bool) {
							Bool bool = (Bool) response.obj;
							if (bool.getBool()) {
								netport.disconnect();
								return;
							} else {
								throw new CommunicationException("Error received while processing KeyMaticIQ+ 'unlock' function!");
							}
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

	public static void open(String obixAddress, int port) throws DomoticsException {
		AbstractObixNetPort netport = null;
		try {
			netport = DomoticsClient.getNetPort(port);
			if (netport == null) {
				throw new CommunicationException("Can't connect to server!");
			}

			// Same flow as lock, with the Op named open.
			Op open = new Op("open");
			InvokeRequest invokeRequest = new InvokeRequest(obixAddress, open);

			netport.sendRequestResponse(invokeRequest);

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
						} else if (response.obj instanceof Bool) {
							Bool bool = (Bool) response.obj;
							if (bool.getBool()) {
								netport.disconnect();
								return;
							} else {
								throw new CommunicationException("Error received while processing KeyMaticIQ+ 'open' function!");
							}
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
