package org.brirotra.domotics.groups.listener;

import org.brirotra.domotics.devices.DomoticsException;

/**
 * Unlike IPowerListener, both on and off carry a percentage value. Failures arrive through
 * exceptionOccured rather than being thrown.
 */
public interface IFunctionListener {
	public void on(int percentage);
	public void off(int percentage);
	public void exceptionOccured(DomoticsException e);
}
