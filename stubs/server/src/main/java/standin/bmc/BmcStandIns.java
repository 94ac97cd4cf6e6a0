/* Stand-in BMCs: IPMI v1.5 over LAN (RMCP, UDP 623) on 127.0.0.11 to .15, user ADMIN / password ADMIN, each
 * with its own power state, sensors, SEL, FRU, Node Manager (on the ME behind IPMB) and maintenance event log. */
package standin.bmc;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BmcStandIns {
	public static final String[] ADDRESSES = { "127.0.0.11", "127.0.0.12", "127.0.0.13", "127.0.0.14", "127.0.0.15" };

	/** Starts every BMC on its own thread and returns. */
	public static void start() {
		ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "bmc-clock");
			t.setDaemon(true);
			return t;
		});
		for (int i = 0; i < ADDRESSES.length; i++) {
			try {
				// the first two share a two-node chassis; the third is a plain server without product-key slots; the
				// last two share a chassis without product-key slots
				String[] chassis = i < 2 ? new String[] { ADDRESSES[0], ADDRESSES[1] }
						: i > 2 ? new String[] { ADDRESSES[3], ADDRESSES[4] } : null;
				Bmc bmc = new Bmc(i, ADDRESSES[i], chassis, i < 2);
				bmc.start();
				clock.scheduleAtFixedRate(bmc::sample, 0, 1, TimeUnit.SECONDS);
				System.out.println("BMC stand-in on " + ADDRESSES[i] + ":623 (IPMI v1.5 LAN, ADMIN/ADMIN; maintenance log over Redfish on TCP 80)");
			} catch (Exception e) {
				System.err.println("BMC stand-in on " + ADDRESSES[i] + " not started: " + e);
			}
		}
	}
}
