package org.brirotra.domotics.groups;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brirotra.domotics.devices.AlarmSensor;
import org.brirotra.domotics.devices.DomoticsException;
import org.brirotra.domotics.groups.listener.IAlarmListener;
import org.brirotra.domotics.home.Com;
import org.brirotra.domotics.home.Kitchen;
import org.brirotra.domotics.home.Lavatory;
import org.brirotra.domotics.home.Security;
import org.brirotra.domotics.home.Server;

/**
 * This class gives access to the devices in a home situation.
 * 
 * It contains the following subparts:
 * <ul>
 * <li>Kitchen: contains access to the devices of the kitchen</li>
 * <li>Lavatory: contains access to the devices of the lavatory</li>
 * <li>Server: contains access to the devices of the server room</li>
 * <li>Com: contains access to the devices of the communications closet</li>
 * <li>Security: contains access the security devices</li>
 * </ul>
 * and in particular the following devices:
 * <ul>
 * <li>fire alarm sensor</li>
 * <li>water alarm sensor</li>
 * <li>smoke alarm sensor</li>
 * </ul>
 * 
 */
public class Home {

	// resource URIs of the Home devices 
	private static final String URI_FIREALARM 	= "/FIREALARM/power";
	/**
	 * Each alarm is read from the power resource under its own path, all on port 9090.
	 */
	private static final String URI_WATERALARM 	= "/WATERALARM/power";
	private static final String URI_SMOKEALARM 	= "/SMOKEALARM/power";
	
	// server port
	private static final int SERVER_PORT = 9090;
	
	// the various parts of the home
	private Lavatory m_lavatory = new Lavatory();
	/**
	 * The parts are created with Home and never replaced, so each getter always returns the same
	 * instance.
	 */
	private Server m_server = new Server();
	private Kitchen m_kitchen = new Kitchen();
	private Security m_security = new Security();
	private Com m_com = new Com();
	
	// fire alarm status listeners list and thread
	private List<IAlarmListener> m_fireAlarmListeners = new CopyOnWriteArrayList<>();
	/**
	 * Null, or a thread that has ended, means no fire detection thread is running. It is set when
	 * a thread is started and cleared again in removeFireAlarmListener.
	 */
	private Thread m_fireAlarmThread = null;
	
	// water alarm status listeners list and thread
	private List<IAlarmListener> m_waterAlarmListeners = new CopyOnWriteArrayList<>();
	private Thread m_waterAlarmThread = null;

	// smoke alarm status listeners list and thread
	private List<IAlarmListener> m_smokeAlarmListeners = new CopyOnWriteArrayList<>();
	private Thread m_smokeAlarmThread = null;

	
	/**
	 * Retrieves the sub group with devices in the lavatory.
	 * @return Returns object encapsulating devices in the lavatory.
	 */
	public Lavatory getLavatory() { 
		return m_lavatory;
	}

	/**
	 * Retrieves the sub group with with devices in the server room.
	 * @return Returns object encapsulating devices in the server room.
	 */
	public Server getServer() { 
		return m_server;
	}

	/**
	 * Retrieves the sub group with devices in the kitchen.
	 * @return Returns object encapsulating devices in the kitchen.
	 */
	public Kitchen getKitchen() {
		return m_kitchen;
	}
	
	/**
	 * Retrieves the sub group with the security devices.
	 * @return Returns object encapsulating the security devices.
	 */
	public Security getSecurity() {
		return m_security;
	}

	/**
	 * Retrieves the sub group with devices in the communications closet.
	 * @return Returns object encapsulating devices in the communications closet.
	 */
	public Com getCom() {
		return m_com;
	}
	
	
	
	/**
	 * Returns the current fire alarm status.
	 * @return If the fire alarm is 'on', true is returned, otherwise false.
	 * @throws DomoticsException If the fire alarm state cannot be obtained, because the
	 * state of a device on the host cannot be read or the response to a request is invalid.
	 */
	public boolean isFireAlarmDetected() throws DomoticsException {	
		// This is a single read; it neither starts nor uses the detection thread.
		return AlarmSensor.isAlarm(URI_FIREALARM, SERVER_PORT); 
	}
	
	/**
	 * Adds an alarm status listener to the fire alarm. The method will start a detection 
	 * thread and then check for status changes of the fire alarm. If the fire alarm status 
	 * changed, its alarmStart or alarmEnd methods will be called on the alarm status listener.
	 * @param alarmListener alarm status listener to add. 
	 * @throws DomoticsException If the current fire alarm state cannot be obtained, because 
	 * the state of a device on the host cannot be read or the response to a request is invalid.
	 * In this case, no detection thread will be started.
	 */
	public void addFireAlarmListener(IAlarmListener alarmListener) throws DomoticsException {
		// A listener that is already registered is ignored, so each listener is notified once per
		// change.
		if (!m_fireAlarmListeners.contains(alarmListener)) {
			// Only one thread polls each alarm; listeners added later are picked up from the
			// shared list by the running thread. A thread that has ended is replaced.
			if (m_fireAlarmThread == null || !m_fireAlarmThread.isAlive()) {
				// The initial state is read on the caller's thread. If this throws, the listener
				// is not added and no thread is started, so a later add of it tries again.
				final boolean fLastFireAlarm = AlarmSensor.isAlarm(URI_FIREALARM, SERVER_PORT);
				m_fireAlarmThread = new Thread("Fire alarm detection thread") { 
					@Override
					public final void run() { 
						boolean fireAlarm;
						// Starting from the state read at registration means an alarm already
						// active then produces no alarmStart; only later changes are reported.
						boolean lastFireAlarm = fLastFireAlarm;					
						while (true) {
							try {
								// The sensor is polled once per second, after a failed read as
								// after a good one. A change that reverts within that time can go
								// unreported.
								Thread.sleep(1000);
								fireAlarm = AlarmSensor.isAlarm(URI_FIREALARM, SERVER_PORT);
								// Listeners are called only on a change, so an alarm that stays on
								// gives one alarmStart, not one per poll.
								if (fireAlarm != lastFireAlarm) {
									lastFireAlarm = fireAlarm;
									Iterator<IAlarmListener> iter = m_fireAlarmListeners.iterator();
									while (iter.hasNext()) {
										IAlarmListener alarmListener = iter.next();
										if (fireAlarm) {
											alarmListener.alarmStart();
										} else {
											alarmListener.alarmEnd();
										}
									}
								}
							} catch (InterruptedException e) { 
								// The thread ends only through an interrupt. An interrupt arriving
								// during the sensor read leaves the flag set, so the next sleep
								// throws at once.
								break; 
							} catch (DomoticsException e) {
								// A failed read keeps the last known state. Every listener gets
								// each exception.
								Iterator<IAlarmListener> iter = m_fireAlarmListeners.iterator();
								while (iter.hasNext()) {
									IAlarmListener alarmListener = iter.next();
									alarmListener.exceptionOccured(e);
								}
							}
						}
					} 
				};
				m_fireAlarmThread.start();
			}
			m_fireAlarmListeners.add(alarmListener);
		}
	}

	/**
	 * Removes an alarm status listener from the fire alarm. A detection thread is only 
	 * stopped, if the listener list becomes empty. Trying to remove a listener not in 
	 * the list is ignored. 
	 * @param alarmListener alarm status listener to remove.
	 */
	public void removeFireAlarmListener(IAlarmListener alarmListener) {
		// Removing a listener that is not registered changes nothing.
		m_fireAlarmListeners.remove(alarmListener);
		if (m_fireAlarmListeners.size() == 0) {
			// The thread is stopped only when the last listener leaves. Clearing the field lets
			// the next add start a fresh thread.
			if (m_fireAlarmThread != null && m_fireAlarmThread.isAlive()) {
				m_fireAlarmThread.interrupt();
				m_fireAlarmThread = null;
			}
		}
	}

	
	/**
	 * Returns the current water alarm status.
	 * @return If the water alarm is 'on', true is returned, otherwise false.
	 * @throws DomoticsException If the water alarm state cannot be obtained, because the
	 * state of a device on the host cannot be read or the response to a request is invalid.
	 */
	public boolean isWaterAlarmDetected() throws DomoticsException {	
		return AlarmSensor.isAlarm(URI_WATERALARM, SERVER_PORT); 
	}
	
	/**
	 * Adds an alarm status listener to the water alarm. The method will start a detection 
	 * thread and then check for status changes of the water alarm. If the water alarm status 
	 * changed, its alarmStart or alarmEnd methods will be called on the alarm status listener.
	 * @param alarmListener alarm status listener to add. 
	 * @throws DomoticsException If the current water alarm state cannot be obtained, because 
	 * the state of a device on the host cannot be read or the response to a request is invalid.
	 * In this case, no detection thread will be started.
	 */
	public void addWaterAlarmListener(IAlarmListener alarmListener) throws DomoticsException {
		// This follows the same scheme as addFireAlarmListener, with its own list and thread.
		if (!m_waterAlarmListeners.contains(alarmListener)) {
			if (m_waterAlarmThread == null || !m_waterAlarmThread.isAlive()) {
				final boolean fLastWaterAlarm = AlarmSensor.isAlarm(URI_WATERALARM, SERVER_PORT);
				m_waterAlarmThread = new Thread("Water alarm detection thread") { 
					@Override
					public final void run() { 
						boolean waterAlarm;
						boolean lastWaterAlarm = fLastWaterAlarm;					
						while (true) {
							try {
								Thread.sleep(1000);
								waterAlarm = AlarmSensor.isAlarm(URI_WATERALARM, SERVER_PORT);
								if (waterAlarm != lastWaterAlarm) {
									lastWaterAlarm = waterAlarm;
									Iterator<IAlarmListener> iter = m_waterAlarmListeners.iterator();
									while (iter.hasNext()) {
										IAlarmListener alarmListener = iter.next();
										if (waterAlarm) {
											alarmListener.alarmStart();
										} else {
											alarmListener.alarmEnd();
										}
									}
								}
							} catch (InterruptedException e) { 
								break; 
							} catch (DomoticsException e) {
								Iterator<IAlarmListener> iter = m_waterAlarmListeners.iterator();
								while (iter.hasNext()) {
									IAlarmListener alarmListener = iter.next();
									alarmListener.exceptionOccured(e);
								}
							}
						}
					} 
				};
				m_waterAlarmThread.start();
			}
			m_waterAlarmListeners.add(alarmListener);
		}
	}

	/**
	 * Removes an alarm status listener from the water alarm. A detection thread is only 
	 * stopped, if the listener list becomes empty. Trying to remove a listener not in 
	 * the list is ignored. 
	 * @param alarmListener alarm status listener to remove.
	 */
	public void removeWaterAlarmListener(IAlarmListener alarmListener) {
		m_waterAlarmListeners.remove(alarmListener);
		if (m_waterAlarmListeners.size() == 0) {
			if (m_waterAlarmThread != null && m_waterAlarmThread.isAlive()) {
				m_waterAlarmThread.interrupt();
				m_waterAlarmThread = null;
			}
		}
	}

	
	/**
	 * Returns the current smoke alarm status.
	 * @return If the smoke alarm is 'on', true is returned, otherwise false.
	 * @throws DomoticsException If the smoke alarm state cannot be obtained, because the
	 * state of a device on the host cannot be read or the response to a request is invalid.
	 */
	public boolean isSmokeAlarmDetected() throws DomoticsException {	
		return AlarmSensor.isAlarm(URI_SMOKEALARM, SERVER_PORT); 
	}
	
	/**
	 * Adds an alarm status listener to the smoke alarm. The method will start a detection 
	 * thread and then check for status changes of the smoke alarm. If the smoke alarm status 
	 * changed, its alarmStart or alarmEnd methods will be called on the alarm status listener.
	 * @param alarmListener alarm status listener to add. 
	 * @throws DomoticsException If the current smoke alarm state cannot be obtained, because 
	 * the state of a device on the host cannot be read or the response to a request is invalid.
	 * In this case, no detection thread will be started.
	 */
	public void addSmokeAlarmListener(IAlarmListener alarmListener) throws DomoticsException {
		// This follows the same scheme as addFireAlarmListener, with its own list and thread.
		if (!m_smokeAlarmListeners.contains(alarmListener)) {
			if (m_smokeAlarmThread == null || !m_smokeAlarmThread.isAlive()) {
				final boolean fLastSmokeAlarm = AlarmSensor.isAlarm(URI_SMOKEALARM, SERVER_PORT);
				m_smokeAlarmThread = new Thread("Smoke alarm detection thread") { 
					@Override
					public final void run() { 
						boolean smokeAlarm;
						boolean lastSmokeAlarm = fLastSmokeAlarm;					
						while (true) {
							try {
								Thread.sleep(1000);
								smokeAlarm = AlarmSensor.isAlarm(URI_SMOKEALARM, SERVER_PORT);
								if (smokeAlarm != lastSmokeAlarm) {
									lastSmokeAlarm = smokeAlarm;
									Iterator<IAlarmListener> iter = m_smokeAlarmListeners.iterator();
									while (iter.hasNext()) {
										IAlarmListener alarmListener = iter.next();
										if (smokeAlarm) {
											alarmListener.alarmStart();
										} else {
											alarmListener.alarmEnd();
										}
									}
								}
							} catch (InterruptedException e) { 
								break; 
							} catch (DomoticsException e) {
								Iterator<IAlarmListener> iter = m_smokeAlarmListeners.iterator();
								while (iter.hasNext()) {
									IAlarmListener alarmListener = iter.next();
									alarmListener.exceptionOccured(e);
								}
							}
						}
					} 
				};
				m_smokeAlarmThread.start();
			}
			m_smokeAlarmListeners.add(alarmListener);
		}
	}

	/**
	 * Removes an alarm status listener from the smoke alarm. A detection thread is only 
	 * stopped, if the listener list becomes empty. Trying to remove a listener not in 
	 * the list is ignored. 
	 * @param alarmListener alarm status listener to remove.
	 */
	public void removeSmokeAlarmListener(IAlarmListener alarmListener) {
		m_smokeAlarmListeners.remove(alarmListener);
		if (m_smokeAlarmListeners.size() == 0) {
			if (m_smokeAlarmThread != null && m_smokeAlarmThread.isAlive()) {
				m_smokeAlarmThread.interrupt();
				m_smokeAlarmThread = null;
			}
		}
	}
	
}
