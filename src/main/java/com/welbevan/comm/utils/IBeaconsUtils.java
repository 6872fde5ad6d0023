package com.welbevan.comm.utils;

import android.bluetooth.BluetoothDevice;

import com.welbevan.comm.vo.Power;

/**
 * Turns found Bluetooth devices into Power entries.
 */
public class IBeaconsUtils {

	/** A device found by classic discovery: its name and address. */
	public static Power fromScanData(BluetoothDevice device) {
		Power power = new Power();
		// getName may be null when the device's name is not known.
		power.name = device.getName();
		power.bluetoothAddress = device.getAddress();
		return power;
	}

	/**
	 * A BLE advertisement parsed as an iBeacon (0x02 0x15, then a 16-byte proximity UUID, major,
	 * minor and the measured tx power at 1 m); null when the record holds no iBeacon.
	 */
	public static Power fromScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
		int start = -1;
		// i + 23 <= length makes sure the 2 marker bytes and the 21 after them fit, so no read
		// runs past the end.
		for (int i = 0; scanRecord != null && i + 23 <= scanRecord.length; i++) {
			if ((scanRecord[i] & 0xff) == 0x02 && (scanRecord[i + 1] & 0xff) == 0x15) {
				start = i + 2;
				break;
			}
		}
		if (start < 0) {
			return null;
		}
		Power power = fromScanData(device);
		StringBuilder uuid = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			if (i == 4 || i == 6 || i == 8 || i == 10) {
				uuid.append('-');
			}
			// Lower-case hex in 8-4-4-4-12 groups.
			uuid.append(String.format("%02x", scanRecord[start + i] & 0xff));
		}
		power.proximityUuid = uuid.toString();
		power.major = ((scanRecord[start + 16] & 0xff) << 8) | (scanRecord[start + 17] & 0xff);
		power.minor = ((scanRecord[start + 18] & 0xff) << 8) | (scanRecord[start + 19] & 0xff);
		// Kept signed, since it is a dBm value, e.g. 0xC5 gives -59.
		power.txPower = scanRecord[start + 20];
		power.rssi = rssi;
		power.distance = calculateDistance(power.txPower, rssi);
		return power;
	}

	/** Log-distance path loss in free space: every 20 dB below the 1 m power is ten times farther. */
	private static double calculateDistance(int txPower, int rssi) {
		// e.g. txPower -59 and rssi -79 give 10^(20 / 20) = 10 m.
		return Math.pow(10d, (txPower - rssi) / 20d);
	}
}
