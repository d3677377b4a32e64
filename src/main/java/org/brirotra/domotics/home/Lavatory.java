/*
 * Exposes the lavatory lamp, the temperature and luminance sensors and the washing machine, each
 * call forwarding a fixed resource path and port 9090 to a static device helper. The class is
 * stateless, and DomoticsException is never caught here, so it propagates to the caller.
 */
package org.brirotra.domotics.home;

import org.brirotra.domotics.devices.DomoticsException;
import org.brirotra.domotics.devices.Lamp;
import org.brirotra.domotics.devices.LuminanceSensor;
import org.brirotra.domotics.devices.TemperatureSensor;
import org.brirotra.domotics.devices.Washingmachine;

public class Lavatory {

	// URIS
	private static final String URI_LAMP_POWER = "/LAVATORY_LAMP/power";
	private static final String URI_LAMP_BRIGHTNESS = "/LAVATORY_LAMP/brightness";
	private static final String URI_TEMPERATURE = "/LAVATORY_TEMPERATURE/temperature";
	private static final String URI_BRIGHTNESS = "/LAVATORY_BRIGHTNESS/luminance";
	/**
	 * Status is read from the device's root path, while program, extras and spin speed each write
	 * to their own sub-path below it.
	 */
	private static final String URI_WASHINGMACHINE = "/WASHINGMACHINE";
	private static final String URI_WASHINGMACHINE_PROGRAM = "/WASHINGMACHINE/AnwProEG";
	private static final String URI_WASHINGMACHINE_EXTRAS = "/WASHINGMACHINE/AnwZufEG";
	private static final String URI_WASHINGMACHINE_SPINSPEED = "/WASHINGMACHINE/AnwVarEG";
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
	 * Returns whatever array Washingmachine.getStatus produces; Object[] fixes neither element
	 * count nor types, so callers must know the layout.
	 */
	public Object[] getWashingmachineStatus() throws DomoticsException {
		return Washingmachine.getStatus(URI_WASHINGMACHINE, SERVER_PORT);
	}
	
	/**
	 * No range check is applied to the int arguments here before they are forwarded.
	 */
	public void setWashingmachineSpinSpeed(int spinSpeed) throws DomoticsException {
		Washingmachine.setSpinSpeed(URI_WASHINGMACHINE_SPINSPEED, SERVER_PORT, spinSpeed);
	}
	
	public void setWashingmachineExtras(int extras) throws DomoticsException {
		Washingmachine.setExtras(URI_WASHINGMACHINE_EXTRAS, SERVER_PORT, extras);
	}
	
	public void startWashingmachineProgram(int program) throws DomoticsException {
		Washingmachine.startProgram(URI_WASHINGMACHINE_PROGRAM, SERVER_PORT, program);
	}
}
