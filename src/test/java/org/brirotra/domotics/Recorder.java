/*
 * Turns every callback of the four listener interfaces into one word in a thread-safe queue, so a
 * test thread can wait for what a watcher thread reported; function callbacks append their number,
 * so on(2) adds "on2". Failed polls add "exception", which nextChange skips.
 */
package org.brirotra.domotics;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.brirotra.domotics.devices.DomoticsException;
import org.brirotra.domotics.groups.listener.IAlarmListener;
import org.brirotra.domotics.groups.listener.IFunctionListener;
import org.brirotra.domotics.groups.listener.IMotionListener;
import org.brirotra.domotics.groups.listener.IPowerListener;

/** Records what a group tells its listeners, one word per call. */
class Recorder implements IAlarmListener, IMotionListener, IPowerListener, IFunctionListener {
	final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

	public void alarmStart() { events.add("alarmStart"); }
	public void alarmEnd() { events.add("alarmEnd"); }
	public void motion() { events.add("motion"); }
	public void idle() { events.add("idle"); }
	public void on() { events.add("on"); }
	public void off() { events.add("off"); }
	public void on(int function) { events.add("on" + function); }
	public void off(int function) { events.add("off" + function); }
	public void exceptionOccured(DomoticsException e) { events.add("exception"); }

	/** The next event that is not a failed poll, or null after 5 s. */
	String nextChange() throws InterruptedException {
		String event;
		// Each poll waits up to 5 s afresh, so a steady run of "exception" entries can keep the
		// loop waiting longer than 5 s in total.
		do {
			event = events.poll(5, TimeUnit.SECONDS);
		} while ("exception".equals(event));
		return event;
	}
}
