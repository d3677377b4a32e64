/*
 * Gives access to the security area's lamp, the temperature and luminance sensors and the door by
 * forwarding each call with a fixed resource path and port 9090 to a static device helper. Nothing
 * is stored here, so each call delegates anew and may throw DomoticsException to the caller.
 */
package org.brirotra.domotics.home;

import org.brirotra.domotics.devices.DomoticsException;
import org.brirotra.domotics.devices.Door;
import org.brirotra.domotics.devices.Lamp;
import org.brirotra.domotics.devices.LuminanceSensor;
import org.brirotra.domotics.devices.TemperatureSensor;

public class Security {

	// URIS
	private static final String URI_LAMP_POWER = "/SECURITY_LAMP/power";
	private static final String URI_LAMP_BRIGHTNESS = "/SECURITY_LAMP/brightness";
	private static final String URI_TEMPERATURE = "/SECURITY_TEMPERATURE/temperature";
	private static final String URI_BRIGHTNESS = "/SECURITY_BRIGHTNESS/luminance";
	/**
	 * Opened and locked are read from separate paths by separate calls, so checking both takes two
	 * calls and the two results are not read together.
	 */
	private static final String URI_DOOR_OPENED = "/DOOR/opened";
	private static final String URI_DOOR_LOCKED = "/DOOR/locked";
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
	
	public float getTemperature() throws DomoticsException {
		return TemperatureSensor.getTemperature(URI_TEMPERATURE, SERVER_PORT);
	}
	
	public int getBrightness() throws DomoticsException {
		return LuminanceSensor.getLuminance(URI_BRIGHTNESS, SERVER_PORT);
	}
	
	/**
	 * The door can only be queried through this class; no method changes its opened or locked
	 * state.
	 */
	public boolean isDoorOpened() throws DomoticsException {
		return Door.isOpened(URI_DOOR_OPENED, SERVER_PORT);
	}
	
	public boolean isDoorLocked() throws DomoticsException {
		return Door.isLocked(URI_DOOR_LOCKED, SERVER_PORT);
	}
}
