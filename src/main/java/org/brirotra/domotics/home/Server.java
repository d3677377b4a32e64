/*
 * Gives access to the /SERVER_ lamp and its temperature and luminance sensors, passing a fixed
 * resource path and port 9090 to static device helpers on each call. The class keeps no state and
 * lets DomoticsException propagate.
 */
package org.brirotra.domotics.home;

import org.brirotra.domotics.devices.DomoticsException;
import org.brirotra.domotics.devices.Lamp;
import org.brirotra.domotics.devices.LuminanceSensor;
import org.brirotra.domotics.devices.TemperatureSensor;

public class Server {

	// URIS
	private static final String URI_LAMP_POWER = "/SERVER_LAMP/power";
	private static final String URI_LAMP_BRIGHTNESS = "/SERVER_LAMP/brightness";
	private static final String URI_TEMPERATURE = "/SERVER_TEMPERATURE/temperature";
	/**
	 * Each of the room classes here uses the same port 9090, so only the path prefix tells their
	 * devices apart.
	 */
	private static final String URI_BRIGHTNESS = "/SERVER_BRIGHTNESS/luminance";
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
}
