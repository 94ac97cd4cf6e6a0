/* Replacement for the missing com.velvera.ipmi library (IPMI v1.5 over LAN), written from the callers: names of sensor types and event offsets (IPMI 2.0 tables 42-1, 42-2, 42-3). */
package com.velvera.ipmi;

import java.util.HashMap;
import java.util.Map;

public class GlobalDefine {
	private static final String[] SENSOR_TYPES = { "Reserved", "Temperature", "Voltage", "Current", "Fan",
			"Physical Security", "Platform Security", "Processor", "Power Supply", "Power Unit", "Cooling Device",
			"Other Units-based Sensor", "Memory", "Drive Slot (Bay)", "POST Memory Resize", "System Firmware Progress",
			"Event Logging Disabled", "Watchdog 1", "System Event", "Critical Interrupt", "Button / Switch",
			"Module / Board", "Microcontroller / Coprocessor", "Add-in Card", "Chassis", "Chip Set", "Other FRU",
			"Cable / Interconnect", "Terminator", "System Boot / Restart Initiated", "Boot Error",
			"Base OS Boot / Installation Status", "OS Stop / Shutdown", "Slot / Connector", "System ACPI Power State",
			"Watchdog 2", "Platform Alert", "Entity Presence", "Monitor ASIC / IC", "LAN", "Management Subsystem Health",
			"Battery", "Session Audit", "Version Change", "FRU State" };

	/** Generic event/reading types 01h..0Ch. */
	private static final String[][] GENERIC = {
			{ "Lower Non-critical - going low", "Lower Non-critical - going high", "Lower Critical - going low",
					"Lower Critical - going high", "Lower Non-recoverable - going low",
					"Lower Non-recoverable - going high", "Upper Non-critical - going low",
					"Upper Non-critical - going high", "Upper Critical - going low", "Upper Critical - going high",
					"Upper Non-recoverable - going low", "Upper Non-recoverable - going high" },
			{ "Transition to Idle", "Transition to Active", "Transition to Busy" },
			{ "State Deasserted", "State Asserted" },
			{ "Predictive Failure deasserted", "Predictive Failure asserted" },
			{ "Limit Not Exceeded", "Limit Exceeded" },
			{ "Performance Met", "Performance Lags" },
			{ "Transition to OK", "Transition to Non-Critical from OK", "Transition to Critical from less severe",
					"Transition to Non-recoverable from less severe", "Transition to Non-Critical from more severe",
					"Transition to Critical from Non-recoverable", "Transition to Non-recoverable", "Monitor",
					"Informational" },
			{ "Device Removed / Device Absent", "Device Inserted / Device Present" },
			{ "Device Disabled", "Device Enabled" },
			{ "Transition to Running", "Transition to In Test", "Transition to Power Off", "Transition to On Line",
					"Transition to Off Line", "Transition to Off Duty", "Transition to Degraded",
					"Transition to Power Save", "Install Error" },
			{ "Fully Redundant", "Redundancy Lost", "Redundancy Degraded",
					"Non-redundant: Sufficient Resources from Redundant",
					"Non-redundant: Sufficient Resources from Insufficient Resources",
					"Non-redundant: Insufficient Resources", "Redundancy Degraded from Fully Redundant",
					"Redundancy Degraded from Non-redundant" },
			{ "D0 Power State", "D1 Power State", "D2 Power State", "D3 Power State" } };

	/** Sensor-specific offsets (event/reading type 6Fh) of the common sensor types. */
	private static final Map<Integer, String[]> SPECIFIC = new HashMap<Integer, String[]>();

	static {
		SPECIFIC.put(0x05, new String[] { "General Chassis Intrusion", "Drive Bay intrusion", "I/O Card area intrusion",
				"Processor area intrusion", "LAN Leash Lost", "Unauthorized dock", "FAN area intrusion" });
		SPECIFIC.put(0x07, new String[] { "IERR", "Thermal Trip", "FRB1/BIST failure", "FRB2/Hang in POST failure",
				"FRB3/Processor Startup/Initialization failure", "Configuration Error",
				"SM BIOS Uncorrectable CPU-complex Error", "Processor Presence detected", "Processor disabled",
				"Terminator Presence Detected", "Processor Automatically Throttled", "Machine Check Exception" });
		SPECIFIC.put(0x08, new String[] { "Presence detected", "Power Supply Failure detected", "Predictive Failure",
				"Power Supply input lost (AC/DC)", "Power Supply input lost or out-of-range",
				"Power Supply input out-of-range, but present", "Configuration error", "Power Supply Inactive" });
		SPECIFIC.put(0x09, new String[] { "Power Off / Power Down", "Power Cycle", "240VA Power Down",
				"Interlock Power Down", "AC lost / Power input lost", "Soft Power Control Failure",
				"Power Unit Failure detected", "Predictive Failure" });
		SPECIFIC.put(0x0C, new String[] { "Correctable ECC", "Uncorrectable ECC", "Parity", "Memory Scrub Failed",
				"Memory Device Disabled", "Correctable ECC logging limit reached", "Presence detected",
				"Configuration error", "Spare", "Memory Automatically Throttled", "Critical Overtemperature" });
		SPECIFIC.put(0x0D, new String[] { "Drive Presence", "Drive Fault", "Predictive Failure", "Hot Spare",
				"Consistency Check / Parity Check in progress", "In Critical Array", "In Failed Array",
				"Rebuild/Remap in progress", "Rebuild/Remap Aborted" });
		SPECIFIC.put(0x0F, new String[] { "System Firmware Error", "System Firmware Hang", "System Firmware Progress" });
		SPECIFIC.put(0x10, new String[] { "Correctable Memory Error Logging Disabled", "Event Type Logging Disabled",
				"Log Area Reset/Cleared", "All Event Logging Disabled", "SEL Full", "SEL Almost Full" });
		SPECIFIC.put(0x12, new String[] { "System Reconfigured", "OEM System Boot Event",
				"Undetermined system hardware failure", "Entry added to Auxiliary Log", "PEF Action",
				"Timestamp Clock Synch" });
		SPECIFIC.put(0x13, new String[] { "Front Panel NMI / Diagnostic Interrupt", "Bus Timeout",
				"I/O channel check NMI", "Software NMI", "PCI PERR", "PCI SERR", "EISA Fail Safe Timeout",
				"Bus Correctable Error", "Bus Uncorrectable Error", "Fatal NMI", "Bus Fatal Error", "Bus Degraded" });
		SPECIFIC.put(0x14, new String[] { "Power Button pressed", "Sleep Button pressed", "Reset Button pressed",
				"FRU latch open", "FRU service request button" });
		SPECIFIC.put(0x1D, new String[] { "Initiated by power up", "Initiated by hard reset",
				"Initiated by warm reset", "User requested PXE boot", "Automatic boot to diagnostic",
				"OS / run-time software initiated hard reset", "OS / run-time software initiated warm reset",
				"System Restart" });
		SPECIFIC.put(0x20, new String[] { "Critical stop during OS load / initialization", "Run-time Critical Stop",
				"OS Graceful Stop", "OS Graceful Shutdown", "Soft Shutdown initiated by PEF",
				"Agent Not Responding" });
		SPECIFIC.put(0x21, new String[] { "Fault Status asserted", "Identify Status asserted",
				"Slot / Connector Device installed/attached", "Slot / Connector Ready for Device Installation",
				"Slot/Connector Ready for Device Removal", "Slot Power is Off", "Slot / Connector Device Removal Request",
				"Interlock asserted", "Slot is Disabled", "Slot holds spare device" });
		SPECIFIC.put(0x22, new String[] { "S0/G0 working", "S1 sleeping with system h/w & processor context maintained",
				"S2 sleeping, processor context lost", "S3 sleeping, processor & h/w context lost, memory retained",
				"S4 non-volatile sleep / suspend-to disk", "S5/G2 soft-off", "S4/S5 soft-off",
				"G3/Mechanical Off", "Sleeping in an S1, S2, or S3 states", "G1 sleeping",
				"S5 entered by override", "Legacy ON state", "Legacy OFF state", "", "Unknown" });
		SPECIFIC.put(0x23, new String[] { "Timer expired", "Hard Reset", "Power Down", "Power Cycle", "", "", "", "",
				"Timer interrupt" });
		SPECIFIC.put(0x29, new String[] { "Battery low", "Battery failed", "Battery presence detected" });
		SPECIFIC.put(0x2B, new String[] { "Hardware change detected", "Firmware or software change detected",
				"Hardware incompatibility detected", "Firmware or software incompatibility detected",
				"Invalid or unsupported hardware version", "Invalid or unsupported firmware or software version",
				"Hardware Change detected with associated Entity was successful",
				"Software or F/W Change detected with associated Entity was successful" });
	}

	public static String getSensorType(int type) {
		if (type >= 0 && type < SENSOR_TYPES.length) {
			return SENSOR_TYPES[type];
		}
		return type >= 0xC0 ? "OEM Reserved" : "Unknown";
	}

	/** Text of an event: dirAndType carries the direction in bit 7 and the event/reading type in bits 6..0. */
	public static String getEventType(byte dirAndType, byte sensorType, byte eventData1, byte eventData2,
			byte eventData3) {
		int type = dirAndType & 0x7F;
		int offset = eventData1 & 0x0F;
		String text = null;
		if (type >= 0x01 && type <= 0x0C) {
			String[] names = GENERIC[type - 1];
			text = offset < names.length ? names[offset] : null;
		} else if (type == 0x6F) {
			String[] names = SPECIFIC.get(sensorType & 0xFF);
			text = names != null && offset < names.length && !names[offset].isEmpty() ? names[offset] : null;
		}
		if (text == null) {
			text = String.format("Event type %02Xh, offset %02Xh (data %02X %02X %02X)", type, offset, eventData1 & 0xFF,
					eventData2 & 0xFF, eventData3 & 0xFF);
		}
		return text + ((dirAndType & 0x80) != 0 ? " - Deasserted" : " - Asserted");
	}
}
