package org.brirotra.domotics.groups;

import org.brirotra.domotics.devices.DomoticsException;
import org.brirotra.domotics.devices.Lamp;
import org.brirotra.domotics.devices.LuminanceSensor;
import org.brirotra.domotics.devices.TemperatureSensor;

/**
 * This class gives access to the outdoor devices, such as the garden lamp 
 * or temperature and brightness sensors.
 * 
 */
public class Outdoor {

	// resource URIs of the Outdoor devices 
	private static final String URI_LAMP_POWER 		= "/OUTDOOR_LAMP/power";
	private static final String URI_LAMP_BRIGHTNESS = "/OUTDOOR_LAMP/brightness";
	private static final String URI_TEMPERATURE		= "/OUTDOOR_TEMPERATURE/temperature";
	/**
	 * The outdoor brightness sensor is read as luminance, so getBrightness returns lux and not the
	 * lamp's 0 to 100 brightness.
	 */
	private static final String URI_BRIGHTNESS 		= "/OUTDOOR_BRIGHTNESS/luminance";
	
	// server ports (garden lamp is at garage box, other devices at home box)
	private static final int SERVER_PORT_HOME 	= 9090;
	/**
	 * The garden lamp is reached on the garage port, 9091, and the sensors on the home port, 9090.
	 * Moving a device to the other box means changing the port in each of its methods.
	 */
	private static final int SERVER_PORT_GARAGE	= 9091;
	
	
	/**
	 * Gets the power status of the garden lamp.
	 * @return true: lamp is switched on, otherwise it is switched off.
	 * @throws DomoticsException If the power status of the lamp was not obtainable from 
	 * the host due to an I/O error, timeout or invalid response.
	 */
	public boolean isLampOn() throws DomoticsException { 
		// All four lamp methods use the garage port.
		return Lamp.isOn(URI_LAMP_POWER, SERVER_PORT_GARAGE); 
	}

	/**
	 * Gets the brightness of the garden lamp.
	 * @return A value in the range [0, 100]. A value of zero equals 0% brightness and 
	 * the lamp is off, 100 equals maximum brightness.
	 * @throws DomoticsException If the brightness was not obtainable from the host due 
	 * to an I/O error, timeout or invalid response.
	 */
	public int getLampBrightness() throws DomoticsException { 
		return Lamp.getBrightness(URI_LAMP_BRIGHTNESS, SERVER_PORT_GARAGE); 
	}

	/**
	 * Sets the power status of the garden lamp.
	 * @param power If true, lamp is switched on, otherwise it is switched off.
	 * @throws DomoticsException If the power status of the lamp could not be 
	 * changed due to an I/O error, timeout or invalid response.
	 */
	public void setLampPower(boolean power) throws DomoticsException { 
		Lamp.setPower(URI_LAMP_POWER, SERVER_PORT_GARAGE, power); 
	}
	
	/**
	 * Sets the brightness of the garden lamp.
	 * @param brightness The target brightness of the lamp. Must be in the range [0, 100]. 
	 * A value of zero equals 0% brightness and the lamp is off, 100 equals maximum 
	 * brightness.
	 * @throws DomoticsException brightness If the target brightness was not 
	 * settable due to an I/O error, timeout or invalid response.
	 */
	public void setLampBrightness(int brightness) throws DomoticsException { 
		// There is no range check here; the value is passed to Lamp.setBrightness unchanged.
		Lamp.setBrightness(URI_LAMP_BRIGHTNESS, SERVER_PORT_GARAGE, brightness); 
	}
	

	/**
	 * Gets the current temperature.
	 * @return Current temperature in °C.
	 * @throws DomoticsException If the current temperature was not obtainable from 
	 * the host due to an I/O error, timeout or invalid response.
	 */
	public float getTemperature() throws DomoticsException { 
		// The sensors use the home port, unlike the lamp.
		return TemperatureSensor.getTemperature(URI_TEMPERATURE, SERVER_PORT_HOME); 
	}

	/**
	 * Gets the current brightness.
	 * @return Current brightness in Lux (lumens per square meter).
	 * @throws DomoticsException If the current luminance was not obtainable from 
	 * the server due to an I/O error, timeout or invalid response.
	 */
	public int getBrightness() throws DomoticsException { 
		return LuminanceSensor.getLuminance(URI_BRIGHTNESS, SERVER_PORT_HOME); 
	}

	
}
