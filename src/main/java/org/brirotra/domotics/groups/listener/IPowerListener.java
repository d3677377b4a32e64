/*
 * Callback contract for argument-free on and off events, plus an error callback.
 */
package org.brirotra.domotics.groups.listener;

import org.brirotra.domotics.devices.DomoticsException;

public interface IPowerListener {
	public void on();
	public void off();
	public void exceptionOccured(DomoticsException e);
}
