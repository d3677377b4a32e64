/*
 * Puts the garage's lamp, temperature sensor and luminance sensor behind fixed resource paths on
 * port 9091. Each method is one blocking call to a static device helper, and the class keeps no
 * state, so any instance behaves the same.
 */
package org.brirotra.domotics.groups;

import org.brirotra.domotics.devices.DomoticsException;
import org.brirotra.domotics.devices.Lamp;
import org.brirotra.domotics.devices.LuminanceSensor;
import org.brirotra.domotics.devices.TemperatureSensor;

public class Garage {
	
	/**
	 * The lamp's power and brightness are separate resources, so switching and dimming are two
	 * independent writes.
	 */
	private static final String URI_LAMP_POWER = "/GARAGE_LAMP/power";
	private static final String URI_LAMP_BRIGHTNESS = "/GARAGE_LAMP/brightness";
	private static final String URI_TEMPERATURE = "/GARAGE_TEMPERATURE/temperature";
	private static final String URI_BRIGHTNESS = "/GARAGE_BRIGHTNESS/luminance";
	
	private static final int SERVER_PORT = 9091;
	
	public Garage() {}
	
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
	
	/**
	 * Reads the room's luminance sensor, not the lamp brightness setting returned by
	 * getLampBrightness.
	 */
	public int getBrightness() throws DomoticsException {
		return LuminanceSensor.getLuminance(URI_BRIGHTNESS, SERVER_PORT);
	}
	
}
