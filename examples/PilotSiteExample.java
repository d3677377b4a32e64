import java.util.Arrays;

import org.brirotra.domotics.groups.PilotSite;
import org.brirotra.domotics.home.Kitchen;

/**
 * The README's example: drives a few devices of the pilot site and prints what came back. Run it
 * against the gateway named by the system property domotics.server.
 */
public class PilotSiteExample {
	public static void main(String[] args) throws Exception {
		PilotSite site = new PilotSite();
		Kitchen kitchen = site.getHome().getKitchen();

		kitchen.setLampPower(true);
		System.out.println("Kitchen lamp on: " + kitchen.isLampOn());
		kitchen.setLampBrightness(70);
		System.out.println("Kitchen lamp brightness: " + kitchen.getLampBrightness());
		System.out.println("Kitchen temperature: " + kitchen.getTemperature());
		System.out.println("Washing machine (program, extras, spin speed, temperature, duration, step): "
				+ Arrays.toString(site.getHome().getLavatory().getWashingmachineStatus()));
		site.getKeyMatic().lock();
		System.out.println("KeyMatic locked");
	}
}
