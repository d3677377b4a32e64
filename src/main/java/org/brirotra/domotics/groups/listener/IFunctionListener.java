package org.brirotra.domotics.groups.listener;

import org.brirotra.domotics.devices.DomoticsException;

/**
 * Unlike IPowerListener, both on and off carry the number of the function that changed, 0 to 3.
 * Failures arrive through exceptionOccured rather than being thrown.
 */
public interface IFunctionListener {
	public void on(int function);
	public void off(int function);
	public void exceptionOccured(DomoticsException e);
}
