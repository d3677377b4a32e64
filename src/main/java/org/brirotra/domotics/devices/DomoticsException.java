/*
 * Checked exception that wraps any failure raised by the device helpers.
 */
package org.brirotra.domotics.devices;

public class DomoticsException extends Exception {
	private static final long serialVersionUID = 1L;

	public DomoticsException(Throwable e) {
		super(e);
	}
}
