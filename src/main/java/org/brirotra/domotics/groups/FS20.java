/*
 * Watches an FS20 gateway on port 9090 and turns its polled readings into listener callbacks.
 * Motion, four remote-control functions and power are three separate channels, each with a
 * copy-on-write listener list and its own polling thread. Adding the first listener of a channel
 * reads the current state and starts a thread that polls once per second and calls listeners only
 * when a reading changes. Removing the last listener interrupts that thread, whose sleep then ends
 * its loop. The is* methods each make one blocking read and touch no listeners or threads.
 */
package org.brirotra.domotics.groups;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brirotra.domotics.devices.DomoticsException;
import org.brirotra.domotics.devices.MotionSensor;
import org.brirotra.domotics.devices.RemoteControl;
import org.brirotra.domotics.groups.listener.IFunctionListener;
import org.brirotra.domotics.groups.listener.IMotionListener;
import org.brirotra.domotics.groups.listener.IPowerListener;

public class FS20 {
	
	/**
	 * Fixed resource paths on the gateway; the four function paths differ only in the device index
	 * 0 to 3, which is the index later passed to IFunctionListener.on and off.
	 */
	private static final String URI_MOTION = "/FS20GATEWAY/FS20Motion/motion";
	private static final String URI_POWER = "/FS20GATEWAY/FS20Power/power";
	private static final String URI_FUNCTION_0 = "/FS20GATEWAY/FS20S80/power";
	private static final String URI_FUNCTION_1 = "/FS20GATEWAY/FS20S81/power";
	private static final String URI_FUNCTION_2 = "/FS20GATEWAY/FS20S82/power";
	private static final String URI_FUNCTION_3 = "/FS20GATEWAY/FS20S83/power";
	
	/**
	 * Every read in this class goes to this one port.
	 */
	private static final int SERVER_PORT = 9090;
	
	/**
	 * Copy-on-write lists let the polling threads iterate over a snapshot while add and remove run
	 * on other threads.
	 */
	private List<IMotionListener> m_motionListeners;
	private List<IFunctionListener> m_functionListeners;
	private List<IPowerListener> m_powerListeners;
	
	/**
	 * Null until the first listener of that kind is added, and set back to null when the last one
	 * is removed; a thread that has died is replaced on the next add.
	 */
	private Thread m_motionThread;
	private Thread m_functionThread;
	private Thread m_powerThread;
	
	public FS20() {
		m_motionListeners = new CopyOnWriteArrayList<>();
		m_functionListeners = new CopyOnWriteArrayList<>();
		m_powerListeners = new CopyOnWriteArrayList<>();
		m_motionThread = null;
		m_functionThread = null;
		m_powerThread = null;
	}
	
	public boolean isMotionDetected() throws DomoticsException {
		return MotionSensor.isMotion(URI_MOTION, SERVER_PORT);
	}
	
	public void addMotionListener(final IMotionListener motionListener) throws DomoticsException {
		// A listener already present (by equals) is ignored, so it is never called twice for one
		// change.
		if (m_motionListeners.contains(motionListener))return;
		m_motionListeners.add(motionListener);
		// A running thread already reads the shared list, so the new listener gets the next change
		// without a second thread.
		if (m_motionThread != null && m_motionThread.isAlive())return;
		// The initial state is read after the listener is stored. If this read throws, the
		// listener is taken out again with no thread, so a later add of it retries the start.
		final boolean initialMotion;
		try {
			initialMotion = MotionSensor.isMotion(URI_MOTION, SERVER_PORT);
		} catch (DomoticsException e) {
			m_motionListeners.remove(motionListener);
			throw e;
		}
		m_motionThread = new Thread("Motion detection thread") {
			
			@Override
			public final void run() {
				// The baseline is the state read at add time, so the first callback comes only
				// when a later poll differs, e.g. initial false then a poll of true calls motion()
				// on each listener.
				boolean lastMotion = initialMotion;
				while (true) {
					try {
						// Polls once per second, after a failed poll as after a good one, and
						// listeners are told of every failed poll.
						Thread.sleep(1000);
						boolean motion = MotionSensor.isMotion(URI_MOTION, SERVER_PORT);
						if (motion != lastMotion) {
							lastMotion = motion;
							for (IMotionListener motionListener: m_motionListeners) {
								if (motion)
									motionListener.motion();
								else
									motionListener.idle();
							}
						}
					} catch (InterruptedException e) {
						// interrupted by removeMotionListener: stop monitoring
						return;
					} catch (DomoticsException e) {
						for (IMotionListener motionListener: m_motionListeners) {
							motionListener.exceptionOccured(e);
						}
					}
				}
			}
		};
		m_motionThread.start();
	}
	
	public void removeMotionListener(IMotionListener motionListener) {
		m_motionListeners.remove(motionListener);
		// The thread stops only once no listener is left; the interrupt wakes its sleep, which
		// makes run return.
		if (m_motionListeners.size() == 0 &&
				m_motionThread != null &&
				m_motionThread.isAlive()) {
			m_motionThread.interrupt();
			m_motionThread = null;
		}
	}
	
	public boolean isFunctionOn(int function) throws DomoticsException {
		switch (function) {
		// Any index other than 1, 2 or 3 falls through to case 0, so isFunctionOn(7) or
		// isFunctionOn(-1) reads function 0. These reads go through MotionSensor.isMotion, while
		// the listener thread reads the same paths through RemoteControl.getFunctionStatus.
		default:
		case 0:
			return MotionSensor.isMotion(URI_FUNCTION_0, SERVER_PORT);
		case 1:
			return MotionSensor.isMotion(URI_FUNCTION_1, SERVER_PORT);
		case 2:
			return MotionSensor.isMotion(URI_FUNCTION_2, SERVER_PORT);
		case 3:
			return MotionSensor.isMotion(URI_FUNCTION_3, SERVER_PORT);
		}
	}
	
	public void addFunctionListener(final IFunctionListener buttonListener) throws DomoticsException {
		if (m_functionListeners.contains(buttonListener))return;
		m_functionListeners.add(buttonListener);
		if (m_functionThread != null && m_functionThread.isAlive())return;
		// All four states are read before the thread starts; if any read throws, the listener is
		// removed again and no thread is started.
		final boolean[] initialFunctions = new boolean[4];
		try {
			initialFunctions[0] = RemoteControl.getFunctionStatus(URI_FUNCTION_0, SERVER_PORT);
			initialFunctions[1] = RemoteControl.getFunctionStatus(URI_FUNCTION_1, SERVER_PORT);
			initialFunctions[2] = RemoteControl.getFunctionStatus(URI_FUNCTION_2, SERVER_PORT);
			initialFunctions[3] = RemoteControl.getFunctionStatus(URI_FUNCTION_3, SERVER_PORT);
		} catch (DomoticsException e) {
			m_functionListeners.remove(buttonListener);
			throw e;
		}
		m_functionThread = new Thread("Function monitoring thread") {
			
			@Override
			public final void run() {
				boolean lastFunction[] = new boolean[4];
				lastFunction[0] = initialFunctions[0];
				lastFunction[1] = initialFunctions[1];
				lastFunction[2] = initialFunctions[2];
				lastFunction[3] = initialFunctions[3];
				while (true) {
					try {
						Thread.sleep(1000);
						// All four reads happen before any comparison, so a throw on any of them
						// skips the whole round: lastFunction stays unchanged and each listener
						// gets exceptionOccured instead.
						boolean [] function = new boolean[4];
                        function[0] = RemoteControl.getFunctionStatus(URI_FUNCTION_0, SERVER_PORT);
                        function[1] = RemoteControl.getFunctionStatus(URI_FUNCTION_1, SERVER_PORT);
                        function[2] = RemoteControl.getFunctionStatus(URI_FUNCTION_2, SERVER_PORT);
                        function[3] = RemoteControl.getFunctionStatus(URI_FUNCTION_3, SERVER_PORT);
						// Each function is compared on its own; with lastFunction all false and a
						// poll of {false, true, false, false}, each listener gets on(1) once and
						// the other indices stay silent.
						for (int i = 0; i < 4; i++) {
						    if (function[i] != lastFunction[i]) {
						        lastFunction[i] = function[i];
                                for (IFunctionListener functionListener: m_functionListeners) {
                                    if (function[i])
                                        functionListener.on(i);
                                    else
                                        functionListener.off(i);
                                }
                            }
                        }
					} catch (InterruptedException e) {
						// interrupted by removeFunctionListener: stop monitoring
						return;
					} catch (DomoticsException e) {
						for (IFunctionListener functionListener: m_functionListeners) {
							functionListener.exceptionOccured(e);
						}
					}
				}
			}
		};
		m_functionThread.start();
	}
	
	public void removeFunctionListener(IFunctionListener functionListener) {
		m_functionListeners.remove(functionListener);
		if (m_functionListeners.size() == 0 &&
				m_functionThread != null &&
				m_functionThread.isAlive()) {
			m_functionThread.interrupt();
			m_functionThread = null;
		}
	}
	
	public boolean isPowerOn() throws DomoticsException {
		// Power is read through the same boolean sensor call as motion, only on the power path.
		return MotionSensor.isMotion(URI_POWER, SERVER_PORT);
	}
	
	public void addPowerListener(final IPowerListener powerListener) throws DomoticsException {
		if (m_powerListeners.contains(powerListener))return;
		m_powerListeners.add(powerListener);
		if (m_powerThread != null && m_powerThread.isAlive())return;
		final boolean initialPower;
		try {
			// Same start pattern as motion: this read becomes the baseline, and a failed read
			// undoes the add.
			initialPower = isPowerOn();
		} catch (DomoticsException e) {
			m_powerListeners.remove(powerListener);
			throw e;
		}
		m_powerThread = new Thread("Power monitoring thread") {
			
			@Override
			public final void run() {
				boolean lastPower = initialPower;
				while (true) {
					try {
						Thread.sleep(1000);
						// Goes through isPowerOn, so a change to that method also changes what the
						// thread polls.
						boolean power = isPowerOn();
						if (power != lastPower) {
							lastPower = power;
							for (IPowerListener powerListener: m_powerListeners) {
								if (power)
									powerListener.on();
								else
									powerListener.off();
							}
						}
					} catch (InterruptedException e) {
						// interrupted by removePowerListener: stop monitoring
						return;
					} catch (DomoticsException e) {
						for (IPowerListener powerListener: m_powerListeners) {
							powerListener.exceptionOccured(e);
						}
					}
				}
			}
		};
		m_powerThread.start();
	}
	
	public void removePowerListener(IPowerListener powerListener) {
		m_powerListeners.remove(powerListener);
		if (m_powerListeners.size() == 0 &&
				m_powerThread != null &&
				m_powerThread.isAlive()) {
			m_powerThread.interrupt();
			// Clearing the field lets the next addPowerListener start a fresh thread even before
			// the interrupted one has finished.
			m_powerThread = null;
		}
	}
	
}
