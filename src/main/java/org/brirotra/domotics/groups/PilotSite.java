package org.brirotra.domotics.groups;

/**
 * This class gives access to the totality of the digital model of 
 * the pilot site, no matter what the configuration of the model is.
 * <br>
 * The class contains the following subparts:
 * <ul>
 * <li>Home: contains access to devices in the home</li>
 * <li>Garage: contains access to devices in the garage</li>
 * <li>Outdoors: contains access to devices outside of the home/garage</li>
 * <li>HS485: contains access to the devices of the HS485</li>
 * <li>FS20: contains access to the FS20 devices</li>
 * <li>KeyMatic: contains access to the KeyMatic</li>
 * </ul>
 * 
 */
public class PilotSite {

	// all parts of the pilot site
	private Home m_home = new Home();
	/**
	 * Every part is created with PilotSite and never reassigned, which is why the getters never
	 * return null.
	 */
	private Garage m_garage = new Garage();
	private Outdoor m_outdoor = new Outdoor();
	private HS485 m_hs485 = new HS485();
	private FS20 m_fs20 = new FS20();
	private KeyMatic m_keyMatic = new KeyMatic();
	
	
	
	/**
	 * Retrieves the sub group with common devices in the home.
	 * @return Returned object encapsulating the devices in the home.
	 * The method never returns null. 
	 */
	public Home getHome() { 
		// The same Home is returned on every call, so alarm listeners added through any caller
		// share one list and one detection thread per alarm.
		return m_home;
	}

	/**
	 * Retrieves the sub group with common devices in the garage.
	 * @return Returned object encapsulating the garage devices.
	 * The method never returns null. 
	 */
	public Garage getGarage() { 
		return m_garage;
	}

	/**
	 * Retrieves the sub group with common outdoor devices. 
	 * @return Returned object encapsulating the outdoor devices.
	 * The method never returns null.
	 */
	public Outdoor getOutdoor() { 
		return m_outdoor;
	}

	/**
	 * Retrieves the sub group with devices on the HS485.
	 * @return Returned object encapsulating the HS485 devices.
	 * The method never returns null.
	 */
	public HS485 getHS485() { 
		// The same HS485 is returned on every call. It holds only constants, so sharing it carries
		// no per-caller state.
		return m_hs485; 
	}

	/**
	 * Retrieves the sub group with the FS20 devices.
	 * @return Returned object encapsulating the FS20 devices.
	 * The method never returns null. 
	 */
	public FS20 getFS20() { 
		return m_fs20; 
	}

	/**
	 * Retrieves the sub group with devices for controlling the 
	 * KeyMatic
	 * @return Returned object encapsulating the KeyMatic.
	 * The method never returns null. 
	 */
	public KeyMatic getKeyMatic() { 
		return m_keyMatic; 
	}
}
