/*
 * Gives access to the kitchen lamp, the temperature and luminance sensors and the stove by passing
 * a fixed resource path and port 9090 to static device helpers. No state is kept between calls, so
 * the methods may be called in any order, and each DomoticsException reaches the caller uncaught.
 */
package org.brirotra.domotics.home;

import org.brirotra.domotics.devices.DomoticsException;
import org.brirotra.domotics.devices.Lamp;
import org.brirotra.domotics.devices.LuminanceSensor;
import org.brirotra.domotics.devices.Stove;
import org.brirotra.domotics.devices.TemperatureSensor;

public class Kitchen {

	// URIS
	private static final String URI_LAMP_POWER = "/KITCHEN_LAMP/power";
	private static final String URI_LAMP_BRIGHTNESS = "/KITCHEN_LAMP/brightness";
	private static final String URI_TEMPERATURE = "/KITCHEN_TEMPERATURE/temperature";
	/**
	 * Room brightness comes from the luminance sensor path, which is separate from the lamp's own
	 * brightness path above.
	 */
	private static final String URI_BRIGHTNESS = "/KITCHEN_BRIGHTNESS/luminance";
	private static final String URI_STOVE = "/STOVE/power";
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
	 * The stove is only queried here: its power state can be read but not set through this class.
	 */
	public boolean isStoveOn() throws DomoticsException {
		return Stove.isOn(URI_STOVE, SERVER_PORT);
	}
}
