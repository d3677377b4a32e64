package org.brirotra.domotics.groups;

import org.brirotra.domotics.devices.DomoticsException;
import org.brirotra.domotics.devices.KeyMaticIQPlus;

/**
 * This class gives access to the devices in a KeyMatic. There is only key matic 
 * for now with the address KEYMATICIQP00.
 * 
 */
public class KeyMatic {
	
	// resource URIs of the KEYMATIC devices 
	private static final String URI_OPEN 		= "/KEYMATICIQP00/open";
	/**
	 * Lock, unlock and open are separate command resources of one device rather than one value to
	 * set.
	 */
	private static final String URI_UNLOCK 		= "/KEYMATICIQP00/unlock";
	private static final String URI_LOCK 		= "/KEYMATICIQP00/lock";
	
	// server port
	private static final int SERVER_PORT = 9090;

	
	/**
	 * Locks the KeyMatics door.
	 * @throws DomoticsException If the target locked status was not settable due 
	 * to an I/O error, timeout or invalid response.
	 */
	public void lock() throws DomoticsException { 
		// This only sends the command. Nothing is read back and nothing is returned to confirm the
		// new state.
		KeyMaticIQPlus.lock(URI_LOCK, SERVER_PORT); 
	}
	
	/**
	 * Unlocks the KeyMatics door.
	 * @throws DomoticsException If the target locked status was not settable due 
	 * to an I/O error, timeout or invalid response.
	 */
	public void unlock() throws DomoticsException { 
		KeyMaticIQPlus.unlock(URI_UNLOCK, SERVER_PORT); 
	}

	/**
	 * Opens the KeyMatics door.
	 * @throws DomoticsException If the target locked status was not settable due 
	 * to an I/O error, timeout or invalid response.
	 */
	public void open() throws DomoticsException { 
		// Open has its own resource and is not the same command as unlock.
		KeyMaticIQPlus.open(URI_OPEN, SERVER_PORT); 
	}
	
}
