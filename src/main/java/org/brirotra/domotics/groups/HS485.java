package org.brirotra.domotics.groups;

import org.brirotra.domotics.devices.DomoticsException;
import org.brirotra.domotics.devices.Door;
import org.brirotra.domotics.devices.HumiditySensor;
import org.brirotra.domotics.devices.IO;
import org.brirotra.domotics.devices.Lamp;
import org.brirotra.domotics.devices.LuminanceSensor;
import org.brirotra.domotics.devices.TemperatureSensor;

/**
 * This class gives access to the HS485 devices of the HS485.
 * 
 */
public class HS485 {

	// resource URIs of the HS485s devices 
	private static final String URI_LAMP_POWER 		= "/HS485GATEWAY/HS485Lamp/power";
	/**
	 * Each path names the gateway, then the device, then one attribute. Lamp power and brightness
	 * are separate resources of the same device, so reading one says nothing about the other.
	 */
	private static final String URI_LAMP_BRIGHTNESS = "/HS485GATEWAY/HS485Lamp/brightness";
	private static final String URI_TEMPERATURE 	= "/HS485GATEWAY/HS485Temperature/temperature";
	private static final String URI_HUMIDITY 		= "/HS485GATEWAY/HS485Humidity/humidity";
	private static final String URI_LUMINANCE 		= "/HS485GATEWAY/HS485Luminance/luminance";
	private static final String URI_DOOR_LOCKED 	= "/HS485GATEWAY/HS485Door/locked";
	private static final String URI_DOOR_OPENED 	= "/HS485GATEWAY/HS485Door/opened";
	/**
	 * Twelve inputs, input0 to input11. getInput reaches each of them only through its switch, so
	 * a new input needs both a constant and a case.
	 */
	private static final String URI_INPUT_0 		= "/HS485GATEWAY/HS485IO/input0";
	private static final String URI_INPUT_1 		= "/HS485GATEWAY/HS485IO/input1";
	private static final String URI_INPUT_2 		= "/HS485GATEWAY/HS485IO/input2";
	private static final String URI_INPUT_3 		= "/HS485GATEWAY/HS485IO/input3";
	private static final String URI_INPUT_4 		= "/HS485GATEWAY/HS485IO/input4";
	private static final String URI_INPUT_5 		= "/HS485GATEWAY/HS485IO/input5";
	private static final String URI_INPUT_6 		= "/HS485GATEWAY/HS485IO/input6";
	private static final String URI_INPUT_7 		= "/HS485GATEWAY/HS485IO/input7";
	private static final String URI_INPUT_8 		= "/HS485GATEWAY/HS485IO/input8";
	private static final String URI_INPUT_9 		= "/HS485GATEWAY/HS485IO/input9";
	private static final String URI_INPUT_10 		= "/HS485GATEWAY/HS485IO/input10";
	private static final String URI_INPUT_11 		= "/HS485GATEWAY/HS485IO/input11";
	/**
	 * Seven outputs, power0 to power6. getPower and setPower use the same constants, so an output
	 * is read from the same resource it is written to.
	 */
	private static final String URI_POWER_0 		= "/HS485GATEWAY/HS485IO/power0";
	private static final String URI_POWER_1 		= "/HS485GATEWAY/HS485IO/power1";
	private static final String URI_POWER_2 		= "/HS485GATEWAY/HS485IO/power2";
	private static final String URI_POWER_3 		= "/HS485GATEWAY/HS485IO/power3";
	private static final String URI_POWER_4 		= "/HS485GATEWAY/HS485IO/power4";
	private static final String URI_POWER_5 		= "/HS485GATEWAY/HS485IO/power5";
	private static final String URI_POWER_6 		= "/HS485GATEWAY/HS485IO/power6";
	
	// server port
	private static final int SERVER_PORT = 9090;

	
	/**
	 * Gets the power status of the lamp.
	 * @return true: lamp is switched on, otherwise it is switched off.
	 * @throws DomoticsException If the power status of the lamp was not obtainable 
	 * from the host due to an I/O error, timeout or invalid response.
	 */
	public boolean isLampOn() throws DomoticsException { 
		// Every HS485 device is reached on port 9090.
		return Lamp.isOn(URI_LAMP_POWER, SERVER_PORT); 
	}

	/**
	 * Gets the brightness of the lamp.
	 * @return A value in the range [0, 100]. A value of zero equals 0% brightness and 
	 * the lamp is off, 100 equals maximum brightness.
	 * @throws DomoticsException If the brightness was not obtainable from the host due 
	 * to an I/O error, timeout or invalid response.
	 */
	public int getLampBrightness() throws DomoticsException { 
		return Lamp.getBrightness(URI_LAMP_BRIGHTNESS, SERVER_PORT); 
	}

	/**
	 * Sets the static power status of the lamp.
	 * @param power If true, lamp is switched on, otherwise it is switched off.
	 * @throws DomoticsException If the power status of the lamp could not be 
	 * changed due to an I/O error, timeout or invalid response.
	 */
	public void setLampPower(boolean power) throws DomoticsException { 
		Lamp.setPower(URI_LAMP_POWER, SERVER_PORT, power); 
	}

	/**
	 * Sets the brightness of the lamp.
	 * @param brightness The target brightness of the lamp. Must be in the range [0, 100]. 
	 * A value of zero equals 0% brightness and the lamp is off, 100 equals maximum 
	 * brightness.
	 * @throws DomoticsException brightness If the target brightness was not 
	 * settable due to an I/O error, timeout or invalid response.
	 */
	public void setLampBrightness(int brightness) throws DomoticsException { 
		// There is no range check here; the value is passed to Lamp.setBrightness unchanged.
		Lamp.setBrightness(URI_LAMP_BRIGHTNESS, SERVER_PORT, brightness); 
	}
	
	
	/**
	 * Gets the current temperature.
	 * @return Current temperature in °C.
	 * @throws DomoticsException If the current temperature was not obtainable from 
	 * the host due to an I/O error, timeout or invalid response.
	 */
	public float getTemperature() throws DomoticsException { 
		return TemperatureSensor.getTemperature(URI_TEMPERATURE, SERVER_PORT); 
	}

	/**
	 * Gets the current humidity.
	 * @return Current humidity in %.
	 * @throws DomoticsException If the current humidity was not obtainable from 
	 * the host due to an I/O error, timeout or invalid response.
	 */
	public int getHumidity() throws DomoticsException { 
		return HumiditySensor.getHumidity(URI_HUMIDITY, SERVER_PORT); 
	}

	/**
	 * Gets the current luminance.
	 * @return Current luminance in Lux (lumens per square meter).
	 * @throws DomoticsException If the current luminance was not obtainable from 
	 * the server due to an I/O error, timeout or invalid response.
	 */
	public int getLuminance() throws DomoticsException { 
		return LuminanceSensor.getLuminance(URI_LUMINANCE, SERVER_PORT); 
	}
	

	/**
	 * Retrieves the locked status of front door.
	 * @return True, if HS485 door is locked, otherwise false.
	 * @throws DomoticsException If the locked status of the door cannot be obtained,
	 * because the state of a device on the host cannot be read or the response 
	 * to a request is invalid.
	 */
	public boolean isDoorLocked() throws DomoticsException { 
		return Door.isLocked(URI_DOOR_LOCKED, SERVER_PORT); 
	}
	
	/**
	 * Retrieves the opened status of front door.
	 * @return True, if HS485 door is opened, otherwise false.
	 * @throws DomoticsException If the opened status of the door cannot be obtained,
	 * because the state of a device on the host cannot be read or the response 
	 * to a request is invalid.
	 */
	public boolean isDoorOpened() throws DomoticsException { 
		// Opened and locked are separate resources. Only the locked state can be set.
		return Door.isOpened(URI_DOOR_OPENED, SERVER_PORT); 
	}

	/**
	 * Locks or unlocks HS485s front door.
	 * @param locked If true, the door is locked, otherwise it is unlocked.
	 * @throws DomoticsException If the target locked status was not settable due 
	 * to an I/O error, timeout or invalid response.
	 */
	public void setDoorLocked(boolean locked) throws DomoticsException { 
		// This writes the same resource that isDoorLocked reads.
		Door.setLocked(URI_DOOR_LOCKED, SERVER_PORT, locked); 
	}

	/**
	 * Gets the status of an input.
	 * @param inputNr The number of the HS485IO input, must be in the range [0..11].
	 * Any other number selects input 0.
	 * @return true: input is connected to GND, otherwise input is open
	 * @throws DomoticsException If the status of the input was not obtainable 
	 * from the host due to an I/O error, timeout or invalid response.
	 */
	public boolean getInput(int inputNr) throws DomoticsException {
		// Inputs 1 to 11 read their own resource. 0 and any other number, negative or 12 and up,
		// read input0. So getInput(12) returns the state of input 0 rather than failing.
		switch (inputNr) {
			case  1: return IO.getStatus(URI_INPUT_1,  SERVER_PORT); 
			case  2: return IO.getStatus(URI_INPUT_2,  SERVER_PORT); 
			case  3: return IO.getStatus(URI_INPUT_3,  SERVER_PORT); 
			case  4: return IO.getStatus(URI_INPUT_4,  SERVER_PORT); 
			case  5: return IO.getStatus(URI_INPUT_5,  SERVER_PORT); 
			case  6: return IO.getStatus(URI_INPUT_6,  SERVER_PORT); 
			case  7: return IO.getStatus(URI_INPUT_7,  SERVER_PORT); 
			case  8: return IO.getStatus(URI_INPUT_8,  SERVER_PORT); 
			case  9: return IO.getStatus(URI_INPUT_9,  SERVER_PORT); 
			case 10: return IO.getStatus(URI_INPUT_10, SERVER_PORT); 
			case 11: return IO.getStatus(URI_INPUT_11, SERVER_PORT); 
			
			// Case 0 is listed beside default to show that 0 is a real input and not just the
			// fallback.
			case  0: // fall through
			default: 
				return IO.getStatus(URI_INPUT_0, SERVER_PORT); 
		}
	}

	/**
	 * Gets the power status of an output.
	 * @param powerNr The number of the HS485IO output, must be in the range [0..6].
	 * Any other number selects output 0.
	 * @return true: output is switches on, otherwise power is switched off
	 * @throws DomoticsException If the status of the output was not obtainable 
	 * from the host due to an I/O error, timeout or invalid response.
	 */
	public boolean getPower(int powerNr) throws DomoticsException {
		// Outputs 1 to 6 read their own resource; every other number reads power0, so getPower(7)
		// returns output 0. Outputs are read with IO.getStatus, the same call used for inputs.
		switch (powerNr) {
			case  1: return IO.getStatus(URI_POWER_1, SERVER_PORT); 
			case  2: return IO.getStatus(URI_POWER_2, SERVER_PORT); 
			case  3: return IO.getStatus(URI_POWER_3, SERVER_PORT); 
			case  4: return IO.getStatus(URI_POWER_4, SERVER_PORT); 
			case  5: return IO.getStatus(URI_POWER_5, SERVER_PORT); 
			case  6: return IO.getStatus(URI_POWER_6, SERVER_PORT); 
			
			case  0: // fall through
			default: 
				return IO.getStatus(URI_POWER_0, SERVER_PORT); 
		}
	}

	/**
	 * Sets the static power status of an output.
	 * @param powerNr The number of the HS485IO output, must be in the range [0..6].
	 * Any other number selects output 0.
	 * @param power If true, output is switched on, otherwise it is switched off.
	 * @throws DomoticsException If the power status of the output could not be 
	 * changed due to an I/O error, timeout or invalid response.
	 */
	public void setPower(int powerNr, boolean power) throws DomoticsException {
		// Numbers outside 1 to 6 switch output 0, so setPower(-1, true) turns output 0 on.
		switch (powerNr) {
			// Each case breaks, so exactly one output is written per call.
			case  1: IO.setPower(URI_POWER_1, SERVER_PORT, power); break;
			case  2: IO.setPower(URI_POWER_2, SERVER_PORT, power); break;
			case  3: IO.setPower(URI_POWER_3, SERVER_PORT, power); break;
			case  4: IO.setPower(URI_POWER_4, SERVER_PORT, power); break;
			case  5: IO.setPower(URI_POWER_5, SERVER_PORT, power); break;
			case  6: IO.setPower(URI_POWER_6, SERVER_PORT, power); break;
			
			case  0: // fall through
			default: 
				IO.setPower(URI_POWER_0, SERVER_PORT, power); break;
		}
	}
	
}
