package org.brirotra.domotics.devices;

import java.util.List;

import velsato.framework.obix.AbstractObixNetPort;
import velsato.framework.obix.CommunicationException;
import velsato.framework.obix.IRequestResponse;
import velsato.framework.obix.requests.ReadRequest;
import velsato.framework.obix.requests.WriteRequest;
import velsato.framework.obix.responses.Response;

import obix.Int;

/**
 * Static helpers for a washing machine reached through oBIX. Each call takes a net port from
 * DomoticsClient, sends one request, waits up to 10 seconds for the answer, then disconnects.
 */
public class Washingmachine {
	
	// washing programs
	public static final int NO_PROGRAM = 0;

	/**
	 * Cook/Wash 95° + Prewash + Main wash small, 6 l/Kg + 95° Machine care
	 */
	public static final int COOKWASH_95 = 1;

	/**
	 * Resp. washing program Cook/Wash 75° + Prewash + Main wash small (2 l/Kg)
	 */
	public static final int COOKWASH_75 = 2;

	/**
	 * Cook/Wash colors 60° Resp. washing program
	 */
	public static final int COOKCOLORWASH_60 = 3;

	/**
	 * Cook/Wash colors 50° Resp. washing program
	 */
	public static final int COOKCOLORWASH_50 = 4;

	/**
	 * Cook/Wash colors 40° Resp. washing program
	 */
	public static final int COOKCOLORWASH_40 = 5;

	/**
	 * Cook/Wash colors 30° Resp. washing program
	 */
	public static final int COOKCOLORWASH_30 = 6;

	/**
	 * ease of ironing 60° Resp. washing program
	 */
	public static final int EASYTOWASH_60 = 7;

	/**
	 * ease of ironing 50° Resp. washing program
	 */
	public static final int EASYTOWASH_50 = 8;

	/**
	 * ease of ironing 40° Resp. washing program
	 */
	public static final int EASYTOWASH_40 = 9;

	/**
	 * ease of ironing 30° Resp. washing program
	 */
	public static final int EASYTOWASH_30 = 10;

	/**
	 * Uncomplicated wash 60° Resp. washing program
	 */
	public static final int EASYTOWASHFINE_60 = 11;

	/**
	 * Uncomplicated wash 50° Resp. washing program
	 */
	public static final int EASYTOWASHFINE_50 = 12;

	/**
	 * Uncomplicated wash 40° Resp. washing program
	 */
	public static final int EASYTOWASHFINE_40 = 13;

	/**
	 * Uncomplicated wash 30° Resp. washing program
	 */
	public static final int EASYTOWASHFINE_30 = 14;

	/**
	 * Uncomplicated wash 24°/Cold Resp. washing program
	 */
	public static final int EASYTOWASHFINE_24 = 15;

	/**
	 * Wool 40° Resp. washing program
	 */
	public static final int WOOL_40 = 16;

	/**
	 * Wool 30° Resp. washing program
	 */
	public static final int WOOL_30 = 17;

	/**
	 * Wool 24°/Cold Resp. washing program
	 */
	public static final int WOOL_24 = 18;

	/**
	 * Mini-program Resp. washing program
	 */
	public static final int MINIPROGRAM = 19;

	/**
	 * Emerge strengthening
	 */
	public static final int STARCH = 20;

	/**
	 * Only centrifuge
	 */
	public static final int SPIN = 21;

	/**
	 * Only pump out
	 */
	public static final int PUMP = 22;

	/**
	 * Only rinsing
	 */
	public static final int RINSE = 23;

	// Spin speeds

	public static final int SPIN_1400 = 0;
	/**
	 * The codes are not ordered by speed: SPIN_1100 is 2, SPIN_1200 is 3 and SPIN_1500 is 4.
	 * setSpinSpeed sends the code, never the rpm value.
	 */
	public static final int SPIN_1300 = 1;
	public static final int SPIN_1100 = 2;
	public static final int SPIN_1200 = 3;
	public static final int SPIN_1500 = 4;
	public static final int SPIN_600 = 5;
	public static final int SPIN_900 = 6;
	public static final int SPIN_1000 = 7;
	public static final int NO_END_SPIN = 8;
	public static final int NO_END_PUMP = 9;
	public static final int SPIN_500 = 10;
	public static final int SPIN_1550 = 11;
	public static final int SPIN_700 = 12;
	public static final int SPIN_650 = 13;
	public static final int SPIN_550 = 14;
	public static final int SPIN_450 = 15;

	// Extras

	public static final int WATER_PLUS = 4;
	/**
	 * Extras are single-bit flags, so they combine with |. For example, WATER_PLUS | SHORT gives 4
	 * + 32 = 36 as one AnwZufEG value.
	 */
	public static final int PRESHRINK = 8;
	public static final int SOAK = 16;
	public static final int SHORT = 32;

	/**
	 * Reads the machine state with one request and returns it as {program, extras, spinSpeed,
	 * temperature, duration, currentStep}: five Integers, then a String. The port is disconnected
	 * on every exit path, and every failure surfaces as DomoticsException.
	 */
	public static Object[] getStatus(String obixAddress, int port)
			throws DomoticsException {
		AbstractObixNetPort netport = null;
		try {
			// try to get port
			netport = DomoticsClient
					.getNetPort(port);
			if (netport == null)
				throw new CommunicationException("Can't connect to server!");
			// create a read request
			ReadRequest readRequest = new ReadRequest(obixAddress);
			// send this request
			netport.sendRequestResponse(readRequest);
			// wait for the response
			long startTimeInMillis = System.currentTimeMillis();
			// Polls every millisecond until a matching response arrives or 10000 ms have passed.
			// The timeout is checked only after each batch of messages is handled. An interrupt
			// during the sleep ends the wait with the thread's flag set again.
			while (true) {
				// wait a short time
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw e;
				}
				// get new messages
				List<IRequestResponse> messageList = netport
						.getNewRequestResponses();
				// loop over all messages
				for (IRequestResponse requestResponse : messageList) {
					if (requestResponse instanceof Response) {
						// Any error response aborts the call, even one whose href does not end
						// with obixAddress, because the error check runs before the href match.
						// Non-error responses for other addresses are skipped.
						Response response = (Response) requestResponse;
						// check, if the message is an error message
						if (response.obj.isErr()) {
							netport.disconnect();
							throw new CommunicationException("Error occured: "
									+ response.obj.getName());
						}
						// check, if the response is for our request
						if (response.obj.getHref().get().endsWith(obixAddress)) {
							// disconnect
							netport.disconnect();
							// get statuses
							int program = (int) response.obj.get("AnwProEG")
									.getInt();
							// These are the keys the setters write: AnwProEG by startProgram,
							// AnwZufEG by setExtras and AnwVarEG by setSpinSpeed. The extras value
							// comes back as the combined flags, e.g. 40 for PRESHRINK | SHORT.
							int extras = (int) response.obj.get("AnwZufEG")
									.getInt();
							int spinSpeed = (int) response.obj.get("AnwVarEG")
									.getInt();
							int temperature = (int) response.obj
									.get("IstTmpEG").getInt();
							int duration = (int) response.obj.get("duration")
									.getInt();
							String currentStep = response.obj.get("step")
									.getStr();
							// return statuses
							return new Object[] { program, extras, spinSpeed,
									temperature, duration, currentStep };
						}
					}
				}
				// check timeout
				if (System.currentTimeMillis() - startTimeInMillis >= DomoticsClient.MAX_TIME_TO_WAIT_FOR_RESPONSE)
					break;
			}
			// timeout
			netport.disconnect();
			// Like every other exception thrown in the try block, this one reaches the catch
			// below, which disconnects again and wraps it in DomoticsException.
			throw new CommunicationException(
					"Response timeout: The server doesn't send a response!");
		} catch (Exception e) {
			// disconnect
			if (netport != null)
				netport.disconnect();
			throw new DomoticsException(e);
		}
	}

	/**
	 * program is one of the program codes above; NO_PROGRAM is 0. Returns as soon as a non-error
	 * response for obixAddress arrives, without reading its content.
	 */
	public static void startProgram(String obixAddress, int port, int program) throws DomoticsException {
		AbstractObixNetPort netport = null;
		try {
			// try to get port
			netport = DomoticsClient
					.getNetPort(port);
			if (netport == null)
				throw new CommunicationException("Can't connect to server!");
			// create a write request
			Int pr = new Int("AnwProEG", program);
			WriteRequest writeRequest = new WriteRequest(obixAddress, pr);
			// send this request
			netport.sendRequestResponse(writeRequest);
			// wait for the response
			long startTimeInMillis = System.currentTimeMillis();
			while (true) {
				// wait a short time
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw e;
				}
				// get new messages
				List<IRequestResponse> messageList = netport
						.getNewRequestResponses();
				// loop over all messages
				for (IRequestResponse requestResponse : messageList) {
					if (requestResponse instanceof Response) {
						Response response = (Response) requestResponse;
						// check, if the message is an error message
						if (response.obj.isErr()) {
							netport.disconnect();
							throw new CommunicationException("Error occured: "
									+ response.obj.getName());
						}
						// check, if the response is for our request
						if (response.obj.getHref().get().endsWith(obixAddress)) {
							// disconnect
							netport.disconnect();
							return;
						}
					}
				}
				// check timeout
				if (System.currentTimeMillis() - startTimeInMillis >= DomoticsClient.MAX_TIME_TO_WAIT_FOR_RESPONSE)
					break;
			}
			// timeout
			netport.disconnect();
			throw new CommunicationException(
					"Response timeout: The server doesn't send a response!");
		} catch (Exception e) {
			// disconnect
			if (netport != null)
				netport.disconnect();
			throw new DomoticsException(e);
		}
	}

	/**
	 * Writes the whole AnwZufEG value and replaces any extras already set. To add one flag, OR it
	 * with the current value from getStatus, e.g. 8 | 32 = 40.
	 */
	public static void setExtras(String obixAddress, int port, int extras) throws DomoticsException {
		AbstractObixNetPort netport = null;
		try {
			// try to get port
			netport = DomoticsClient
					.getNetPort(port);
			if (netport == null)
				throw new CommunicationException("Can't connect to server!");
			// create a write request
			Int ex = new Int("AnwZufEG", extras);
			WriteRequest writeRequest = new WriteRequest(obixAddress, ex);
			// send this requests
			netport.sendRequestResponse(writeRequest);
			// wait for the response
			long startTimeInMillis = System.currentTimeMillis();
			while (true) {
				// wait a short time
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw e;
				}
				// get new messages
				List<IRequestResponse> messageList = netport
						.getNewRequestResponses();
				// loop over all messages
				for (IRequestResponse requestResponse : messageList) {
					if (requestResponse instanceof Response) {
						Response response = (Response) requestResponse;
						// check, if the message is an error message
						if (response.obj.isErr()) {
							netport.disconnect();
							throw new CommunicationException("Error occured: "
									+ response.obj.getName());
						}
						// check, if the response is for our request
						if (response.obj.getHref().get().endsWith(obixAddress)) {
							// disconnect
							netport.disconnect();
							return;
						}
					}
				}
				// check timeout
				if (System.currentTimeMillis() - startTimeInMillis >= DomoticsClient.MAX_TIME_TO_WAIT_FOR_RESPONSE)
					break;
			}
			// timeout
			netport.disconnect();
			throw new CommunicationException(
					"Response timeout: The server doesn't send a response!");
		} catch (Exception e) {
			// disconnect
			if (netport != null)
				netport.disconnect();
			throw new DomoticsException(e);
		}
	}
	
	/**
	 * spinSpeed is one of the SPIN_* or NO_END_* codes, not an rpm value; SPIN_1200 sends 3.
	 */
	public static void setSpinSpeed(String obixAddress, int port, int spinSpeed) throws DomoticsException {
		AbstractObixNetPort netport = null;
		try {
			// try to get port
			netport = DomoticsClient
					.getNetPort(port);
			if (netport == null)
				throw new CommunicationException("Can't connect to server!");
			// create a write request
			Int ss = new Int("AnwVarEG", spinSpeed);
			WriteRequest writeRequest = new WriteRequest(obixAddress, ss);
			// send this request
			netport.sendRequestResponse(writeRequest);
			// wait for the response
			long startTimeInMillis = System.currentTimeMillis();
			while (true) {
				// wait a short time
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw e;
				}
				// get new messages
				List<IRequestResponse> messageList = netport
						.getNewRequestResponses();
				// loop over all messages
				for (IRequestResponse requestResponse : messageList) {
					if (requestResponse instanceof Response) {
						Response response = (Response) requestResponse;
						// check, if the message is an error message
						if (response.obj.isErr()) {
							netport.disconnect();
							throw new CommunicationException("Error occured: "
									+ response.obj.getName());
						}
						// check, if the response is for our request
						if (response.obj.getHref().get().endsWith(obixAddress)) {
							// disconnect
							netport.disconnect();
							return;
						}
					}
				}
				// check timeout
				if (System.currentTimeMillis() - startTimeInMillis >= DomoticsClient.MAX_TIME_TO_WAIT_FOR_RESPONSE)
					break;
			}
			// timeout
			netport.disconnect();
			throw new CommunicationException(
					"Response timeout: The server doesn't send a response!");
		} catch (Exception e) {
			// disconnect
			if (netport != null)
				netport.disconnect();
			throw new DomoticsException(e);
		}
	}

}
