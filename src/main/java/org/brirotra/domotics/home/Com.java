/*
 * Reads and sets the /COM_LAMP lamp by forwarding each call to the static Lamp helper with a fixed
 * resource path and port 9090. The class keeps no state, and any DomoticsException passes straight
 * to the caller.
 */
package org.brirotra.domotics.home;

import org.brirotra.domotics.devices.DomoticsException;
import org.brirotra.domotics.devices.Lamp;

public class Com {

	// URIS
	private static final String URI_LAMP_POWER = "/COM_LAMP/power";
	/**
	 * Power and brightness use separate paths under the same lamp, so on/off and level are read
	 * and written by separate calls.
	 */
	private static final String URI_LAMP_BRIGHTNESS = "/COM_LAMP/brightness";
	// Server Konfiguration
	private static final int SERVER_PORT = 9090;

	public boolean isLampOn() throws DomoticsException {
		return Lamp.isOn(URI_LAMP_POWER, SERVER_PORT);
	}
	
	public int getLampBrightness() throws DomoticsException {
		return Lamp.getBrightness(URI_LAMP_BRIGHTNESS, SERVER_PORT);
	}
	
	public void setLampPower(boolean power) throws DomoticsException {
		Lamp.setPower(URI_LAMP_POWER, SERVER_PORT, power);
	}
	
	public void setLampBrightness(int brightness) throws DomoticsException {
		Lamp.setBrightness(URI_LAMP_BRIGHTNESS, SERVER_PORT, brightness);
	}
}
