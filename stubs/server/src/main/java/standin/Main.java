/*
 * The stand-in program: serves, on this machine only, what the console talks to and can't be had here:
 * the DCM server's port, its REST service and a few BMCs (see the README).
 */
package standin;

import standin.bmc.BmcStandIns;
import standin.dcm.DcmStandIn;
import standin.rest.SpmWebStandIn;

public class Main {
	public static void main(String[] args) throws Exception {
		DcmStandIn.start("127.0.0.1", 8688);
		SpmWebStandIn.start("127.0.0.1", 8689);
		BmcStandIns.start();
		System.out.println("Stand-ins running: DCM 127.0.0.1:8688, REST 127.0.0.1:8689, BMCs 127.0.0.11-15 (UDP 623)");
		Thread.currentThread().join();
	}
}
