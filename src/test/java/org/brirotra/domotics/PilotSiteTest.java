/*
 * Runs the device API end to end against two local ObixGateway servers, one on 9090 and one on
 * 9091, each serving its child of one shared point tree. A test either writes a point into that
 * tree with set and reads it back through a PilotSite group, or drives the group and checks the
 * stored text with held. Tests that close a gateway start a new one on the same child in finally,
 * so later tests still reach it. Listener tests feed Recorder objects and check that the named
 * watcher threads end once their listeners are removed.
 */
package org.brirotra.domotics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.brirotra.domotics.devices.DomoticsException;
import org.brirotra.domotics.devices.Door;
import org.brirotra.domotics.devices.Lamp;
import org.brirotra.domotics.devices.PowerSensor;
import org.brirotra.domotics.devices.Washingmachine;
import org.brirotra.domotics.groups.FS20;
import org.brirotra.domotics.groups.HS485;
import org.brirotra.domotics.groups.Home;
import org.brirotra.domotics.groups.PilotSite;
import org.brirotra.domotics.home.Lavatory;
import org.brirotra.domotics.home.Security;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import gateway.ObixGateway;
import obix.Obj;

/**
 * The devices of the pilot site, called through PilotSite as a user does, against the gateway
 * stand-in on 9090 and 9091. The tests set and look at the points the stand-in holds.
 */
class PilotSiteTest {
	/**
	 * Root of every point, with one child per port named "9090" and "9091"; the servers are built
	 * on these same children, so a value set here is what the client reads.
	 */
	private static Obj boxes;
	/**
	 * Not final because the failure tests close one server and assign a new one on the same port,
	 * so stopGateway closes whichever instance is current.
	 */
	private static ObixGateway home, garage;
	private final PilotSite site = new PilotSite();

	@BeforeAll
	static void startGateway() throws Exception {
		// Loaded once for the whole class; every test shares and changes the same tree, so watcher
		// tests reset their points to false before adding listeners.
		boxes = ObixGateway.loadPoints();
		home = new ObixGateway(9090, boxes.get("9090"));
		garage = new ObixGateway(9091, boxes.get("9091"));
	}

	@AfterAll
	static void stopGateway() throws Exception {
		home.close();
		garage.close();
	}

	/**
	 * Writes the value's string form through decodeVal while holding the port's child as lock;
	 * set(9090, "/STOVE/power", true) decodes "true" into STOVE, then power, under the 9090 child.
	 */
	private static void set(int port, String path, Object value) {
		Obj box = boxes.get(String.valueOf(port));
		synchronized (box) {
			point(box, path).decodeVal(String.valueOf(value));
		}
	}

	private static String held(int port, String path) {
		Obj box = boxes.get(String.valueOf(port));
		synchronized (box) {
			return point(box, path).encodeVal();
		}
	}

	/**
	 * Drops the first character and follows one child per slash-separated name, so
	 * "/HS485GATEWAY/HS485IO/input3" walks HS485GATEWAY, HS485IO, input3; the path must start with
	 * a slash.
	 */
	private static Obj point(Obj box, String path) {
		for (String name : path.substring(1).split("/")) {
			box = box.get(name);
		}
		return box;
	}

	/**
	 * Calls the first public method with that name and argument count, so one table can hold
	 * groups of unrelated classes; reflection boxes and unboxes the arguments, and the method's
	 * own exception is rethrown in place of the reflective wrapper.
	 */
	private static Object call(Object target, String method, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				try {
					return m.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Every lamp: its group or room, port and device. */
	private Object[][] lamps() {
		Home h = site.getHome();
		return new Object[][] { { h.getKitchen(), 9090, "/KITCHEN_LAMP" }, { h.getLavatory(), 9090, "/LAVATORY_LAMP" },
				{ h.getServer(), 9090, "/SERVER_LAMP" }, { h.getCom(), 9090, "/COM_LAMP" },
				{ h.getSecurity(), 9090, "/SECURITY_LAMP" }, { site.getHS485(), 9090, "/HS485GATEWAY/HS485Lamp" },
				{ site.getGarage(), 9091, "/GARAGE_LAMP" }, { site.getOutdoor(), 9091, "/OUTDOOR_LAMP" } };
	}

	/** Every sensor read: group or room, method, port and point. */
	private Object[][] sensors(String method, String hs485Method, String device, String point, String hs485Device) {
		Home h = site.getHome();
		return new Object[][] { { h.getKitchen(), method, 9090, "/KITCHEN_" + device + point },
				{ h.getLavatory(), method, 9090, "/LAVATORY_" + device + point },
				{ h.getServer(), method, 9090, "/SERVER_" + device + point },
				{ h.getSecurity(), method, 9090, "/SECURITY_" + device + point },
				{ site.getOutdoor(), method, 9090, "/OUTDOOR_" + device + point },
				{ site.getGarage(), method, 9091, "/GARAGE_" + device + point },
				{ site.getHS485(), hs485Method, 9090, "/HS485GATEWAY/" + hs485Device + point } };
	}

	/**
	 * Waits up to 3 s for each live thread with the name and reports false if one is still alive;
	 * when no thread has that name it reports true.
	 */
	private static boolean threadEnds(String name) throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(name)) {
				thread.join(3000);
				if (thread.isAlive()) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	void readLampPower() throws Exception {
		for (Object[] lamp : lamps()) {
			// Setting true then false means a group that returned one fixed answer fails on one of
			// the two.
			for (boolean on : new boolean[] { true, false }) {
				set((int) lamp[1], lamp[2] + "/power", on);
				assertEquals(on, call(lamp[0], "isLampOn"), lamp[2].toString());
			}
		}
	}

	@Test
	void switchLamp() throws Exception {
		for (Object[] lamp : lamps()) {
			for (boolean on : new boolean[] { true, false }) {
				call(lamp[0], "setLampPower", on);
				assertEquals(String.valueOf(on), held((int) lamp[1], lamp[2] + "/power"), lamp[2].toString());
			}
		}
	}

	@Test
	void readLampBrightness() throws Exception {
		// Pre-increment gives the eight lamps 11 to 18, all distinct, so a group reading another
		// lamp's point fails.
		int level = 10;
		for (Object[] lamp : lamps()) {
			set((int) lamp[1], lamp[2] + "/brightness", ++level);
			assertEquals(level, call(lamp[0], "getLampBrightness"), lamp[2].toString());
		}
	}

	@Test
	void setLampBrightness() throws Exception {
		int level = 50;
		for (Object[] lamp : lamps()) {
			call(lamp[0], "setLampBrightness", ++level);
			assertEquals(String.valueOf(level), held((int) lamp[1], lamp[2] + "/brightness"), lamp[2].toString());
		}
	}

	@Test
	void readTemperature() throws Exception {
		// Values 16.5, 17.5 and on are exact in binary; the boxed expectation is a Float, so the
		// check passes only if the method returns float, since a Float never equals a Double.
		float degrees = 15.5f;
		for (Object[] sensor : sensors("getTemperature", "getTemperature", "TEMPERATURE", "/temperature", "HS485Temperature")) {
			set((int) sensor[2], (String) sensor[3], ++degrees);
			assertEquals(degrees, call(sensor[0], (String) sensor[1]), sensor[3].toString());
		}
	}

	@Test
	void readLuminance() throws Exception {
		int lux = 400;
		for (Object[] sensor : sensors("getBrightness", "getLuminance", "BRIGHTNESS", "/luminance", "HS485Luminance")) {
			set((int) sensor[2], (String) sensor[3], ++lux);
			assertEquals(lux, call(sensor[0], (String) sensor[1]), sensor[3].toString());
		}
	}

	@Test
	void readHumidity() throws Exception {
		set(9090, "/HS485GATEWAY/HS485Humidity/humidity", 63);
		assertEquals(63, site.getHS485().getHumidity());
	}

	@Test
	void readStove() throws Exception {
		set(9090, "/STOVE/power", true);
		assertTrue(site.getHome().getKitchen().isStoveOn());
		set(9090, "/STOVE/power", false);
		assertFalse(site.getHome().getKitchen().isStoveOn());
	}

	@Test
	void readWashingmachine() throws Exception {
		set(9090, "/WASHINGMACHINE/AnwProEG", 7);
		set(9090, "/WASHINGMACHINE/AnwZufEG", 36);
		set(9090, "/WASHINGMACHINE/AnwVarEG", 5);
		set(9090, "/WASHINGMACHINE/IstTmpEG", 58);
		set(9090, "/WASHINGMACHINE/duration", 95);
		set(9090, "/WASHINGMACHINE/step", "main wash");
		// Status order is program, extras, spin speed, temperature, duration, step, matching the
		// six points set above; numbers compare as Integer and step as String.
		assertArrayEquals(new Object[] { 7, 36, 5, 58, 95, "main wash" },
				site.getHome().getLavatory().getWashingmachineStatus());
	}

	@Test
	void setWashingmachine() throws Exception {
		Lavatory lavatory = site.getHome().getLavatory();
		lavatory.startWashingmachineProgram(Washingmachine.WOOL_30);
		lavatory.setWashingmachineExtras(Washingmachine.PRESHRINK | Washingmachine.SHORT);
		lavatory.setWashingmachineSpinSpeed(Washingmachine.SPIN_1200);
		Object[] status = lavatory.getWashingmachineStatus();
		// Only the first three status entries are checked: after the three writes they must read
		// back as 17, 40 and 3, showing each write reached the point the status reads.
		assertArrayEquals(new Object[] { 17, 40, 3 }, new Object[] { status[0], status[1], status[2] });
	}

	@Test
	void readDoors() throws Exception {
		Security security = site.getHome().getSecurity();
		HS485 hs485 = site.getHS485();
		set(9090, "/DOOR/opened", true);
		set(9090, "/DOOR/locked", false);
		set(9090, "/HS485GATEWAY/HS485Door/opened", false);
		set(9090, "/HS485GATEWAY/HS485Door/locked", true);
		assertArrayEquals(new boolean[] { true, false, false, true }, new boolean[] { security.isDoorOpened(),
				security.isDoorLocked(), hs485.isDoorOpened(), hs485.isDoorLocked() });
	}

	@Test
	void lockDoor() throws Exception {
		site.getHS485().setDoorLocked(true);
		assertEquals("true", held(9090, "/HS485GATEWAY/HS485Door/locked"));
		site.getHS485().setDoorLocked(false);
		assertFalse(site.getHS485().isDoorLocked());
	}

	@Test
	void readInputs() throws Exception {
		// i % 3 == 1 turns on inputs 1, 4, 7 and 10 and leaves the other eight of the twelve off.
		for (int i = 0; i < 12; i++) {
			set(9090, "/HS485GATEWAY/HS485IO/input" + i, i % 3 == 1);
		}
		for (int i = 0; i < 12; i++) {
			assertEquals(i % 3 == 1, site.getHS485().getInput(i), "input" + i);
		}
	}

	@Test
	void readAndSwitchOutputs() throws Exception {
		for (int i = 0; i < 7; i++) {
			// Odd channels 1, 3 and 5 go on and 0, 2, 4, 6 off; each is then checked both in the
			// stored point and through getPower.
			site.getHS485().setPower(i, i % 2 == 1);
		}
		for (int i = 0; i < 7; i++) {
			assertEquals(String.valueOf(i % 2 == 1), held(9090, "/HS485GATEWAY/HS485IO/power" + i), "power" + i);
			assertEquals(i % 2 == 1, site.getHS485().getPower(i), "power" + i);
		}
	}

	@Test
	void driveKeyMatic() throws Exception {
		// Only checks that lock, unlock and open return without an exception; no point is
		// inspected.
		site.getKeyMatic().lock();
		site.getKeyMatic().unlock();
		site.getKeyMatic().open();
	}

	@Test
	void readAlarms() throws Exception {
		Home h = site.getHome();
		set(9090, "/FIREALARM/power", true);
		set(9090, "/WATERALARM/power", false);
		set(9090, "/SMOKEALARM/power", true);
		assertArrayEquals(new boolean[] { true, false, true },
				new boolean[] { h.isFireAlarmDetected(), h.isWaterAlarmDetected(), h.isSmokeAlarmDetected() });
		set(9090, "/FIREALARM/power", false);
		set(9090, "/SMOKEALARM/power", false);
		assertArrayEquals(new boolean[] { false, false, false },
				new boolean[] { h.isFireAlarmDetected(), h.isWaterAlarmDetected(), h.isSmokeAlarmDetected() });
	}

	@Test
	void watchAlarms() throws Exception {
		Home h = site.getHome();
		String[] alarms = { "/FIREALARM/power", "/WATERALARM/power", "/SMOKEALARM/power" };
		Recorder fire = new Recorder(), water = new Recorder(), smoke = new Recorder();
		Recorder[] recorders = { fire, water, smoke };
		// All three alarms start off before the listeners are added, so the first change each
		// watcher sees is to on.
		for (String alarm : alarms) {
			set(9090, alarm, false);
		}
		h.addFireAlarmListener(fire);
		h.addWaterAlarmListener(water);
		h.addSmokeAlarmListener(smoke);
		for (boolean on : new boolean[] { true, false }) {
			for (String alarm : alarms) {
				Lamp.setPower(alarm, 9090, on);
			}
			for (Recorder recorder : recorders) {
				// Each recorder must report alarmStart after the on round and alarmEnd after the
				// off round; nextChange skips failed-poll events.
				assertEquals(on ? "alarmStart" : "alarmEnd", recorder.nextChange());
			}
		}
		h.removeFireAlarmListener(fire);
		h.removeWaterAlarmListener(water);
		h.removeSmokeAlarmListener(smoke);
		assertTrue(threadEnds("Fire alarm detection thread"));
		assertTrue(threadEnds("Water alarm detection thread"));
		assertTrue(threadEnds("Smoke alarm detection thread"));
	}

	@Test
	void failedPollIsToldOncePerSecond() throws Exception {
		Home h = site.getHome();
		Recorder fire = new Recorder();
		set(9090, "/FIREALARM/power", false);
		h.addFireAlarmListener(fire);
		// With the 9090 server closed every poll of the fire alarm fails, and each failure reaches
		// exceptionOccured, which records "exception".
		home.close();
		try {
			Thread.sleep(3500);
			int failures = fire.events.size();
			// Over 3.5 s, 2 to 4 recorded failures is accepted: about one report per second with
			// slack for timing.
			assertTrue(failures >= 2 && failures <= 4, failures + " failed polls in 3.5 s");
		} finally {
			// Restarted in finally on the same child so later tests find the 9090 gateway even
			// when an assertion failed.
			home = new ObixGateway(9090, boxes.get("9090"));
		}
		set(9090, "/FIREALARM/power", true);
		// The watch that kept failing must still deliver this change without being added again.
		assertEquals("alarmStart", fire.nextChange());
		h.removeFireAlarmListener(fire);
		set(9090, "/FIREALARM/power", false);
	}

	@Test
	void failedAddCanBeTriedAgain() throws Exception {
		Home h = site.getHome();
		FS20 fs20 = site.getFS20();
		Recorder water = new Recorder(), power = new Recorder();
		set(9090, "/WATERALARM/power", false);
		set(9090, "/FS20GATEWAY/FS20Power/power", false);
		home.close();
		try {
			// With 9090 closed, adding a listener must throw DomoticsException.
			assertThrows(DomoticsException.class, () -> h.addWaterAlarmListener(water));
			assertThrows(DomoticsException.class, () -> fs20.addPowerListener(power));
		} finally {
			home = new ObixGateway(9090, boxes.get("9090"));
		}
		// The same listener objects can be added after the restart and then hear their changes, so
		// a failed add leaves nothing that blocks a later one.
		h.addWaterAlarmListener(water);
		fs20.addPowerListener(power);
		Lamp.setPower("/WATERALARM/power", 9090, true);
		Lamp.setPower("/FS20GATEWAY/FS20Power/power", 9090, true);
		assertEquals("alarmStart", water.nextChange());
		assertEquals("on", power.nextChange());
		h.removeWaterAlarmListener(water);
		fs20.removePowerListener(power);
		set(9090, "/WATERALARM/power", false);
	}

	@Test
	void listenerThatThrowsDoesNotEndTheWatchForLaterListeners() throws Exception {
		Home h = site.getHome();
		FS20 fs20 = site.getFS20();
		Recorder smoke = new Recorder(), motion = new Recorder();
		// Overrides alarmStart and motion to throw instead of recording, so the watcher calling it
		// meets an exception from its listener.
		Recorder failing = new Recorder() {
			public void alarmStart() { throw new IllegalStateException("listener fault"); }
			public void motion() { throw new IllegalStateException("listener fault"); }
		};
		set(9090, "/SMOKEALARM/power", false);
		set(9090, "/FS20GATEWAY/FS20Motion/motion", false);
		h.addSmokeAlarmListener(failing);
		fs20.addMotionListener(failing);
		Lamp.setPower("/SMOKEALARM/power", 9090, true);
		Lamp.setPower("/FS20GATEWAY/FS20Motion/motion", 9090, true);
		// Once the throwing listener has been called, both watcher threads must end within 3 s.
		assertTrue(threadEnds("Smoke alarm detection thread"));
		assertTrue(threadEnds("Motion detection thread"));
		// Listeners added after that must get a working watch again and hear the switch back to
		// off.
		h.addSmokeAlarmListener(smoke);
		fs20.addMotionListener(motion);
		Lamp.setPower("/SMOKEALARM/power", 9090, false);
		Lamp.setPower("/FS20GATEWAY/FS20Motion/motion", 9090, false);
		assertEquals("alarmEnd", smoke.nextChange());
		assertEquals("idle", motion.nextChange());
		for (Recorder recorder : new Recorder[] { failing, smoke }) {
			h.removeSmokeAlarmListener(recorder);
		}
		fs20.removeMotionListener(failing);
		fs20.removeMotionListener(motion);
	}

	@Test
	void watchMotion() throws Exception {
		FS20 fs20 = site.getFS20();
		Recorder recorder = new Recorder();
		set(9090, "/FS20GATEWAY/FS20Motion/motion", false);
		assertFalse(fs20.isMotionDetected());
		fs20.addMotionListener(recorder);
		Lamp.setPower("/FS20GATEWAY/FS20Motion/motion", 9090, true);
		assertEquals("motion", recorder.nextChange());
		assertTrue(fs20.isMotionDetected());
		Lamp.setPower("/FS20GATEWAY/FS20Motion/motion", 9090, false);
		assertEquals("idle", recorder.nextChange());
		fs20.removeMotionListener(recorder);
		assertTrue(threadEnds("Motion detection thread"));
	}

	@Test
	void remoteControlFunctions() throws Exception {
		FS20 fs20 = site.getFS20();
		Recorder recorder = new Recorder();
		// Only function 1 starts on; the listener then hears 2 and 3 switched on in that order and
		// 1 switched off, as on2, on3, off1.
		for (int i = 0; i < 4; i++) {
			set(9090, "/FS20GATEWAY/FS20S8" + i + "/power", i == 1);
		}
		for (int i = 0; i < 4; i++) {
			assertEquals(i == 1, fs20.isFunctionOn(i), "function " + i);
		}
		fs20.addFunctionListener(recorder);
		Lamp.setPower("/FS20GATEWAY/FS20S82/power", 9090, true);
		Lamp.setPower("/FS20GATEWAY/FS20S83/power", 9090, true);
		assertEquals("on2", recorder.nextChange());
		assertEquals("on3", recorder.nextChange());
		Lamp.setPower("/FS20GATEWAY/FS20S81/power", 9090, false);
		assertEquals("off1", recorder.nextChange());
		fs20.removeFunctionListener(recorder);
		assertTrue(threadEnds("Function monitoring thread"));
	}

	@Test
	void fs20Power() throws Exception {
		FS20 fs20 = site.getFS20();
		Recorder recorder = new Recorder();
		set(9090, "/FS20GATEWAY/FS20Power/power", false);
		fs20.addPowerListener(recorder);
		Lamp.setPower("/FS20GATEWAY/FS20Power/power", 9090, true);
		assertEquals("on", recorder.nextChange());
		assertTrue(fs20.isPowerOn());
		Lamp.setPower("/FS20GATEWAY/FS20Power/power", 9090, false);
		assertEquals("off", recorder.nextChange());
		fs20.removePowerListener(recorder);
		assertTrue(threadEnds("Power monitoring thread"));
		// After the watch has ended, a further change must give no event within 1.5 s; polling
		// events directly means even a failed-poll event fails the check.
		Lamp.setPower("/FS20GATEWAY/FS20Power/power", 9090, true);
		assertNull(recorder.events.poll(1500, java.util.concurrent.TimeUnit.MILLISECONDS));
	}

	@Test
	void listenerRemovingItselfLetsTheOthersHearThatChange() throws Exception {
		FS20 fs20 = site.getFS20();
		Recorder second = new Recorder();
		// first removes itself inside its own motion callback; second must still hear that same
		// motion and the later idle, so removal during notification must not skip or stop the
		// others.
		Recorder first = new Recorder() {
			public void motion() {
				super.motion();
				fs20.removeMotionListener(this);
			}
		};
		set(9090, "/FS20GATEWAY/FS20Motion/motion", false);
		fs20.addMotionListener(first);
		fs20.addMotionListener(second);
		Lamp.setPower("/FS20GATEWAY/FS20Motion/motion", 9090, true);
		assertEquals("motion", first.nextChange());
		assertEquals("motion", second.nextChange());
		Lamp.setPower("/FS20GATEWAY/FS20Motion/motion", 9090, false);
		assertEquals("idle", second.nextChange());
		fs20.removeMotionListener(second);
		assertTrue(threadEnds("Motion detection thread"));
	}

	@Test
	void readPowerSensor() throws Exception {
		set(9091, "/GARAGE_LAMP/power", true);
		assertTrue(PowerSensor.isPower("/GARAGE_LAMP/power", 9091));
	}

	@Test
	void errorAnswersEndInDomoticsException() {
		// The /NOPE paths name no point and give an unknown address error, and writing a
		// brightness to /KITCHEN_LAMP/power gives a wrong type error; all four messages carry the
		// "Error occured: " prefix.
		String[] messages = {
				assertThrows(DomoticsException.class, () -> Lamp.isOn("/NOPE/power", 9090)).getMessage(),
				assertThrows(DomoticsException.class, () -> Lamp.getBrightness("/NOPE/brightness", 9090)).getMessage(),
				assertThrows(DomoticsException.class, () -> Door.isLocked("/NOPE/locked", 9090)).getMessage(),
				assertThrows(DomoticsException.class, () -> Lamp.setBrightness("/KITCHEN_LAMP/power", 9090, 5)).getMessage() };
		for (String message : messages) {
			assertTrue(message.contains("Error occured: "), message);
		}
		assertTrue(messages[0].contains("unknown address"), messages[0]);
		assertTrue(messages[3].contains("wrong type"), messages[3]);
	}

	@Test
	void stoppedGatewayEndsInDomoticsException() throws Exception {
		// Closing 9091 must make both the garage and the outdoor lamp fail, reads and writes
		// alike.
		garage.close();
		try {
			assertThrows(DomoticsException.class, () -> site.getGarage().isLampOn());
			assertThrows(DomoticsException.class, () -> site.getOutdoor().setLampPower(true));
		} finally {
			garage = new ObixGateway(9091, boxes.get("9091"));
		}
		assertFalse(site.getOutdoor().isLampOn());
	}

	@Test
	void fallbacksToChannelZero() throws Exception {
		HS485 hs485 = site.getHS485();
		FS20 fs20 = site.getFS20();
		set(9090, "/HS485GATEWAY/HS485IO/input0", true);
		set(9090, "/HS485GATEWAY/HS485IO/input1", false);
		// Input 0 is on and input 1 off, so a true from channels 12 and -1 shows they fall back to
		// channel 0.
		assertTrue(hs485.getInput(12));
		assertTrue(hs485.getInput(-1));
		// Channel 0 is switched off, then channel 7 on; power0 then holds "true", so the
		// out-of-range write went to channel 0, where getPower(-3) also reads.
		hs485.setPower(0, false);
		hs485.setPower(7, true);
		assertEquals("true", held(9090, "/HS485GATEWAY/HS485IO/power0"));
		assertTrue(hs485.getPower(-3));
		set(9090, "/FS20GATEWAY/FS20S80/power", true);
		set(9090, "/FS20GATEWAY/FS20S81/power", false);
		assertTrue(fs20.isFunctionOn(4));
	}
}
