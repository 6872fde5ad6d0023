package com.syrorio.power.en;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Looper;

import com.welbevan.comm.service.BluetoothLeService;
import com.welbevan.comm.utils.DataHelper;
import com.welbevan.comm.vo.Power;

import generator.GeneratorStandIn;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** The host's part: the bound service, generators in range, and waiting for background work. */
final class TestHost {
	static final String ADDRESS = "00:11:22:33:44:55";

	private TestHost() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates the service and registers its binder, as the system would on bindService. */
	static BluetoothLeService bindService() {
		// A new process starts with no distance readings.
		BluetoothLeService.conMap.clear();
		// onCreate has already run on the returned service.
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		// Every later bindService for this component gets this binder, and its connection is
		// called.
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), BluetoothLeService.class), service.onBind(null));
		// Bluetooth is reported as on for every test that binds.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		return service;
	}

	static Power save(String name, String address) {
		Power power = new Power();
		power.name = name;
		power.bluetoothAddress = address;
		new DataHelper(app()).SavePower(power);
		return power;
	}

	static BluetoothDevice device(String address) {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
	}

	/** A bonded generator whose RFCOMM socket is answered by a fresh stand-in. */
	static GeneratorStandIn generatorInRange(String address, int customerCode) throws Exception {
		ShadowBluetoothDevice.reset();
		BluetoothDevice device = device(address);
		// Bonded, as a paired generator would be.
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString(BluetoothLeService.SPP_UUID));
		ShadowBluetoothSocket shadow = shadowOf(socket);
		return new GeneratorStandIn(customerCode).attach(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
	}

	/** Links the service to a saved generator in range, as the Device screen's connect does. */
	static GeneratorStandIn link(BluetoothLeService service, int customerCode) throws Exception {
		GeneratorStandIn generator = generatorInRange(ADDRESS, customerCode);
		Power power = save("Gen", ADDRESS);
		// A refused link fails the test here, rather than later at an unrelated check.
		if (!service.conn(power, ADDRESS, null)) {
			throw new AssertionError("no link");
		}
		return generator;
	}

	/** Runs the main looper until the condition holds, up to 15 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The cap makes a stuck background thread fail the test instead of hanging it.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Work posted to the main thread runs before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The pause gives the background threads time to run.
			Thread.sleep(20);
		}
	}

	/** Presses the positive button of the dialog shown last. */
	static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
