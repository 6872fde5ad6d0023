/*
 * Exercises the ways a generator is found and saved: BLE scanning on the scan screen, a QR code,
 * typed input, and the saved-device list with its delete button, distance column and automatic
 * linking. Beacon advertisements are delivered by calling each LE scan callback registered on the
 * shadow adapter, and classic discovery by broadcasting ACTION_FOUND. The screens then show what
 * the service gathered. TestHost.save fills the saved list beforehand, so tests can tell saved
 * rows, with their stored name and no add button, from newly found ones.
 */
package com.syrorio.power.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welbevan.comm.service.BluetoothLeService;
import com.welbevan.comm.service.meta.ConnStatus;
import com.welbevan.comm.utils.DataHelper;
import com.welbevan.comm.utils.PreferenceUtil;
import com.welbevan.comm.vo.Conection;
import com.xuexiang.xqrcode.ui.ScanTextActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Finding generators and saving them: Add, Scan, QR, Input and Device screens. */
@RunWith(RobolectricTestRunner.class)
public class FindTest extends ServiceTest {
	/**
	 * A second address distinct from TestHost.ADDRESS; no test advertises it, so it only has a
	 * distance when one is planted in conMap.
	 */
	private static final String OTHER = "66:77:88:99:AA:BB";

	/** The device can scan BLE. */
	@Before
	public void allowBle() {
		// Set on the shadow package manager, which answers hasSystemFeature for the screens and
		// the service.
		shadowOf(TestHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	/** An iBeacon advertisement with a measured power of -59 dBm at 1 m. */
	private static byte[] beacon() {
		byte[] record = new byte[30];
		byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
		// The header fills bytes 0 to 8, so the loop below starts at index 9.
		System.arraycopy(head, 0, record, 0, head.length);
		// Fills the 16 bytes after the header with distinct values 0xa0 to 0xaf.
		for (int i = 0; i < 16; i++) {
			record[9 + i] = (byte) (0xa0 + i);
		}
		record[26] = 7;
		record[28] = 9;
		record[29] = (byte) -59;
		return record;
	}

	/** Heard at -65 dBm: 10^(6/20), about 2 m. */
	private static void advertise(String address) {
		// Calls only the callbacks a running scan registered, so an advertisement does nothing
		// unless a scan was started first; the tests wait for a callback or call service.startScan
		// before this.
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
			callback.onLeScan(TestHost.device(address), -65, beacon());
		}
	}

	/**
	 * Builds the row straight from the adapter, so assertions do not depend on the ListView having
	 * laid out its children.
	 */
	private static View row(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The shadow hands out each recorded start once, so successive calls see successive starts,
	 * and null when none is left.
	 */
	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void scanListsBeaconsAndDiscoveredDevicesOnceEachAndOpensInput() throws Exception {
		// OTHER is saved beforehand but found only through classic discovery, so its row must show
		// the saved name, no distance and no add button.
		TestHost.save("Saved one", OTHER);
		AddPowerActivity add = Robolectric.buildActivity(AddPowerActivity.class).setup().get();
		add.findViewById(R.id.add_power_sacn_ble).performClick();
		Intent scan = next(add);
		assertEquals(ScanBleActivity.class.getName(), scan.getComponent().getClassName());
		ScanBleActivity screen = Robolectric.buildActivity(ScanBleActivity.class, scan).setup().get();
		TestHost.waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		shadowOf(TestHost.device(TestHost.ADDRESS)).setName("GEN-1");
		// The same address advertised twice must still give a single row; with the discovered
		// OTHER, the list reaches exactly two.
		advertise(TestHost.ADDRESS);
		advertise(TestHost.ADDRESS);
		TestHost.app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, TestHost.device(OTHER)));
		TestHost.waitFor(() -> ((ListView) screen.findViewById(R.id.ibeaconsView)).getAdapter().getCount() == 2);

		// An unsaved beacon keeps its advertised name, its address and a distance with two
		// decimals, and offers the add button.
		View beacon = row(screen, R.id.ibeaconsView, 0);
		assertEquals("GEN-1", text(beacon, R.id.device_uid));
		assertEquals("Mac:" + TestHost.ADDRESS, text(beacon, R.id.device_mac));
		assertEquals(screen.getString(R.string.disance_me, "2.00"), text(beacon, R.id.device_distance));
		assertEquals(View.VISIBLE, beacon.findViewById(R.id.device_add_btn).getVisibility());
		View saved = row(screen, R.id.ibeaconsView, 1);
		assertEquals("Saved one", text(saved, R.id.device_uid));
		assertEquals(screen.getString(R.string.disance_me, "--"), text(saved, R.id.device_distance));
		assertEquals(View.GONE, saved.findViewById(R.id.device_add_btn).getVisibility());

		// The click goes to the add layout rather than the button, and opens the input screen with
		// the row's address.
		beacon.findViewById(R.id.device_add_layout).performClick();
		// Asked for a result (a code of 0 or more), so the list is reloaded when the input screen closes.
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertTrue(request.requestCode >= 0);
		Intent input = request.intent;
		assertEquals(DeviceInputActivity.class.getName(), input.getComponent().getClassName());
		DeviceInputActivity form = Robolectric.buildActivity(DeviceInputActivity.class, input).setup().get();
		// The address is prefilled from the row and disabled, so only the name can be entered.
		EditText address = form.findViewById(R.id.device_address);
		assertEquals(TestHost.ADDRESS, address.getText().toString());
		assertFalse(address.isEnabled());

		((EditText) form.findViewById(R.id.device_name)).setText("Mine");
		form.findViewById(R.id.device_save).performClick();
		// The result is delivered as RESULT_CANCELED, which shows the reload does not wait for
		// RESULT_OK; row 0 then carries the saved name and hides the add button.
		shadowOf(screen).receiveResult(input, Activity.RESULT_CANCELED, null);
		View added = row(screen, R.id.ibeaconsView, 0);
		assertEquals("Mine", text(added, R.id.device_uid));
		assertEquals(View.GONE, added.findViewById(R.id.device_add_btn).getVisibility());
	}

	@Test
	public void aScannedQrCodeOpensInputWithItsAddressOtherTextIsRefused() {
		AddPowerActivity add = Robolectric.buildActivity(AddPowerActivity.class).setup().get();
		add.findViewById(R.id.add_power_zcode).performClick();
		Intent scan = next(add);
		assertEquals(ScanTextActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner returns its text under result_data: "0011 2233 4455" loses its spaces and
		// gains a colon after every second digit, giving "00:11:22:33:44:55", TestHost.ADDRESS.
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_data", "0011 2233 4455"));
		Intent input = next(add);
		assertEquals(DeviceInputActivity.class.getName(), input.getComponent().getClassName());
		assertEquals(TestHost.ADDRESS, input.getStringExtra("address"));

		add.findViewById(R.id.add_power_zcode).performClick();
		// Text that is not an address toasts please_scan_device_code and starts no input screen.
		shadowOf(add).receiveResult(next(add), Activity.RESULT_OK, new Intent().putExtra("result_data", "hello"));
		assertEquals(add.getString(R.string.please_scan_device_code), ShadowToast.getTextOfLatestToast());
		assertEquals(null, next(add));
	}

	@Test
	public void typedInputIsFormattedCheckedAndSaved() throws Exception {
		TestHost.save("Saved one", OTHER);
		AddPowerActivity add = Robolectric.buildActivity(AddPowerActivity.class).setup().get();
		add.findViewById(R.id.add_power_input).performClick();
		DeviceInputActivity form = Robolectric.buildActivity(DeviceInputActivity.class, next(add)).setup().get();
		EditText name = form.findViewById(R.id.device_name);
		EditText address = form.findViewById(R.id.device_address);
		View save = form.findViewById(R.id.device_save);

		// Thirteen digits are cut to the first twelve and formatted as a full address, with the
		// mac_is_to_long toast.
		address.setText("0011223344556");
		assertEquals(TestHost.ADDRESS, address.getText().toString());
		assertEquals(form.getString(R.string.mac_is_to_long), ShadowToast.getTextOfLatestToast());
		// Save checks the name before it looks at the address.
		save.performClick();
		assertEquals(form.getString(R.string.name_is_not_null), ShadowToast.getTextOfLatestToast());
		name.setText("Shed");
		address.setText("");
		save.performClick();
		assertEquals(form.getString(R.string.device_is_exits), ShadowToast.getTextOfLatestToast());
		// Five digits become "00:11:2": a colon goes in after every second digit as typed, and on
		// save the partial address fails the format check.
		address.setText("00112");
		assertEquals("00:11:2", address.getText().toString());
		save.performClick();
		assertEquals(form.getString(R.string.mac_format_error), ShadowToast.getTextOfLatestToast());
		// OTHER typed without colons is formatted back and matches the saved generator.
		address.setText(OTHER.replace(":", ""));
		save.performClick();
		assertEquals(form.getString(R.string.device_is_exits), ShadowToast.getTextOfLatestToast());
		// A new full address saves, toasts add_sucess and finishes the form.
		address.setText(TestHost.ADDRESS);
		save.performClick();
		assertEquals(form.getString(R.string.add_sucess), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());

		// Both generators are listed, with Shed, saved last, in row 0.
		DeviceActivity devices = LinkTest.deviceScreen().get();
		assertEquals(2, ((ListView) devices.findViewById(R.id.device_list)).getAdapter().getCount());
		assertEquals("Shed", text(row(devices, R.id.device_list, 0), R.id.device_name));
	}

	@Test
	public void deleteRemovesASavedGeneratorButNotTheLinkedOne() throws Exception {
		TestHost.save("Spare", OTHER);
		TestHost.link(service, 4);
		DeviceActivity devices = LinkTest.deviceScreen().get();
		ListView list = devices.findViewById(R.id.device_list);
		assertEquals(2, list.getAdapter().getCount());

		// Row 0 is the linked generator: deleting it only toasts delete_confirm, and the store
		// still holds two entries.
		row(devices, R.id.device_list, 0).findViewById(R.id.device_delete).performClick();
		TestHost.confirm();
		assertEquals(devices.getString(R.string.delete_confirm), ShadowToast.getTextOfLatestToast());
		assertEquals(2, new DataHelper(devices).GetPowerList().size());

		// Row 1, the spare, goes from both the list and the DataHelper store, leaving only "Gen".
		row(devices, R.id.device_list, 1).findViewById(R.id.device_delete).performClick();
		TestHost.confirm();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Gen", new DataHelper(devices).GetPowerList().get(0).name);
	}

	@Test
	public void freshBeaconReadingsShowAsDistancesOnTheDeviceList() throws Exception {
		TestHost.save("Garage", TestHost.ADDRESS);
		TestHost.save("Shed", OTHER);
		service.startScan();
		// Garage gets a fresh reading from an advertisement, while Shed's Conection is put
		// straight into the static conMap with a time 30 s old.
		advertise(TestHost.ADDRESS);
		BluetoothLeService.conMap.put(OTHER, new Conection(3, System.currentTimeMillis() - 30000));
		DeviceActivity devices = LinkTest.deviceScreen().get();
		// Shed, saved last, is row 0, and its 30 s old reading is treated as having no distance,
		// while Garage's fresh one shows 2.00.
		assertEquals(devices.getString(R.string.disance_me, "--"), text(row(devices, R.id.device_list, 0), R.id.device_distance));
		assertEquals(devices.getString(R.string.disance_me, "2.00"), text(row(devices, R.id.device_list, 1), R.id.device_distance));
	}

	/**
	 * Counts the DEVICE.ACTION_GATT_DISCONNECTED broadcasts sent so far, which this test uses as
	 * the marker that a link attempt has started.
	 */
	private static long unlinks() {
		return shadowOf(TestHost.app()).getBroadcastIntents().stream()
				.filter(intent -> "DEVICE.ACTION_GATT_DISCONNECTED".equals(intent.getAction())).count();
	}

	@Test
	public void aSavedGeneratorWithinTheSetDistanceIsLinkedWhileModeIsOn() throws Exception {
		// In range but unpaired, so a link attempt cannot finish until the device is made bonded
		// further down.
		TestHost.generatorInRange(TestHost.ADDRESS, 4);
		BluetoothDevice device = TestHost.device(TestHost.ADDRESS);
		shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
		TestHost.save("Garage", TestHost.ADDRESS);
		service.startScan();
		// With the limit at 1 m, the 2 m reading is too far away: after 300 ms the status is still
		// UN_CON and no attempt has begun.
		PreferenceUtil.commitInt("distance", 1);
		advertise(TestHost.ADDRESS);
		Thread.sleep(300);
		assertEquals(ConnStatus.UN_CON, service.getStatus());
		assertEquals(0, unlinks());

		// Each link attempt first releases the socket; an unpaired generator keeps the attempt
		// waiting, and an advertisement heard meanwhile starts no second attempt.
		PreferenceUtil.commitInt("distance", 5);
		// With the limit at 5 m the 2 m reading is in range, and one attempt starts.
		advertise(TestHost.ADDRESS);
		TestHost.waitFor(() -> unlinks() == 1);
		advertise(TestHost.ADDRESS);
		Thread.sleep(300);
		assertEquals(1, unlinks());

		// Listing the device as bonded lets the waiting attempt finish, and the service records
		// its address.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		TestHost.waitFor(() -> service.getStatus() == ConnStatus.CON);
		assertEquals(TestHost.ADDRESS, service.mBluetoothDeviceAddress);
	}
}
