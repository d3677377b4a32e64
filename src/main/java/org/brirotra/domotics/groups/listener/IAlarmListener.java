/*
 * Callback contract for alarm start and end, with errors delivered as DomoticsException.
 */
package org.brirotra.domotics.groups.listener;

import org.brirotra.domotics.devices.DomoticsException;

public interface IAlarmListener {
	public void alarmStart();
	public void alarmEnd();
	public void exceptionOccured(DomoticsException e);
}
