/*
 * Callback contract for motion and idle events, with errors passed as DomoticsException.
 */
package org.brirotra.domotics.groups.listener;

import org.brirotra.domotics.devices.DomoticsException;

public interface IMotionListener {
	public void motion();
	public void idle();
	public void exceptionOccured(DomoticsException e);
}
