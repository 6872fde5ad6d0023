/*
 * Covers linking as seen from the device list and the control screen: connecting a saved
 * generator, disconnecting, linking again after a drop, a link that fails, and how readings and
 * the reported customer code change what both screens show. deviceScreen and controlScreen set a
 * screen up, then pause and resume it so it refreshes from the service; FindTest also uses
 * deviceScreen. A drop is simulated by closing the RFCOMM socket that the device returns for the
 * service's SPP UUID. The last test checks that sharing passes the screenshot as a media store
 * content URI.
 */
package com.syrorio.power.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbevan.comm.service.BluetoothLeService;
import com.welbevan.comm.service.meta.ConnStatus;
import com.welbevan.comm.utils.DataHelper;
import com.welbevan.comm.utils.PreferenceUtil;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Linking to a generator from the Device screen and showing its readings on the Control screen. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest extends ServiceTest {

	/**
	 * Builds only row 0 from the adapter; each test that uses it has a single saved generator.
	 */
	private static View row(Activity activity) {
		ListView list = activity.findViewById(R.id.device_list);
		return list.getAdapter().getView(0, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Idles the main looper so work posted during setup has run before the pause and resume.
	 */
	static ActivityController<DeviceActivity> deviceScreen() {
		ActivityController<DeviceActivity> controller = Robolectric.buildActivity(DeviceActivity.class).setup();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Back to the tab: the list catches up with the service.
		return controller.pause().resume();
	}

	private ActivityController<ControlActivity> controlScreen() throws InterruptedException {
		ActivityController<ControlActivity> controller = Robolectric.buildActivity(ControlActivity.class).setup();
		// The screen's mBluetoothLeService is set once the bind completes; resuming before that
		// would leave onResume with no service to read.
		TestHost.waitFor(() -> controller.get().mBluetoothLeService != null);
		// Back to the tab: the screen catches up with the service.
		controller.pause().resume();
		return controller;
	}

	@Test
	public void connectFromTheDeviceListLinksAndShowsTheGeneratorOnControl() throws Exception {
		generator = TestHost.generatorInRange(TestHost.ADDRESS, 4);
		TestHost.save("Garage", TestHost.ADDRESS);
		DeviceActivity devices = deviceScreen().get();
		View row = row(devices);
		assertEquals("Garage", text(row, R.id.device_name));
		assertEquals("Mac:" + TestHost.ADDRESS, text(row, R.id.device_mac));
		// Before linking, the row shows no distance, the connect label and the unconnected icon.
		assertEquals(devices.getString(R.string.disance_me, "--"), text(row, R.id.device_distance));
		assertEquals(devices.getString(R.string.con_device), text(row, R.id.device_discon));
		assertEquals(R.drawable.power_uncon2000i, shadowOf(((ImageView) row.findViewById(R.id.device_icon)).getDrawable()).getCreatedFromResId());

		// After confirming, the link must succeed with con_power_success, CON status and the label
		// switched to dis_device.
		row.findViewById(R.id.device_discon).performClick();
		TestHost.confirm();
		TestHost.waitFor(() -> devices.getString(R.string.con_power_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(ConnStatus.CON, service.getStatus());
		assertEquals(devices.getString(R.string.dis_device), text(row(devices), R.id.device_discon));

		ControlActivity control = controlScreen().get();
		// The control screen uses the saved name as its title.
		assertEquals("Garage", text(control.getWindow().getDecorView(), R.id.control_title));
		assertTrue(text(control.getWindow().getDecorView(), R.id.control_status_txt).startsWith(control.getString(R.string.status_con)));
	}

	@Test
	public void readingsFillTheControlPagesAndAReportedTypeUpdatesTheSavedGenerator() throws Exception {
		generator = TestHost.link(service, 32);
		ControlActivity control = controlScreen().get();
		View screen = control.getWindow().getDecorView();
		// DW7K: two outputs and its own second page, the battery in volts, service due every 200 h.
		TestHost.waitFor(() -> text(screen, R.id.control_ele_pre).equals(control.getString(R.string.data_vo, "12.5"))
				&& text(screen, R.id.control_next_fix_time).equals(control.getString(R.string.data_baoyang, "80")));
		assertEquals(control.getString(R.string.data_per, "80.0"), text(screen, R.id.control_oil));
		assertEquals(control.getString(R.string.data_power2, "0"), text(screen, R.id.control_power2));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.control_date_layout).getVisibility());
		// The reported customer code is written back to the saved generator in the store.
		TestHost.waitFor(() -> new DataHelper(control).GetPowerList().get(0).customerCode == 32);

		generator.setCustomerCode(8);
		// The null checks wait out the layout being rebuilt for the new code before reading its
		// text.
		TestHost.waitFor(() -> screen.findViewById(R.id.control_power2) != null
				&& text(screen, R.id.control_ele_pre).equals(control.getString(R.string.data_power_pre, "12.5")));
		// With code 1 the screen shows control_power as data_power, starting at "0.0".
		generator.setCustomerCode(1);
		TestHost.waitFor(() -> screen.findViewById(R.id.control_power) != null
				&& text(screen, R.id.control_power).equals(control.getString(R.string.data_power, "0.0")));
	}

	@Test
	public void customerCodeChangeRedrawsTheDeviceIcon() throws Exception {
		generator = TestHost.generatorInRange(TestHost.ADDRESS, 4);
		TestHost.save("Garage", TestHost.ADDRESS);
		DeviceActivity devices = deviceScreen().get();
		row(devices).findViewById(R.id.device_discon).performClick();
		TestHost.confirm();
		// Linking redraws the row icon, so the icon depends on the link and the generator, not
		// only on the saved row.
		TestHost.waitFor(() -> R.drawable.power_con3500i == shadowOf(
				((ImageView) row(devices).findViewById(R.id.device_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void disconnectEndsTheLinkAndClearsTheReadings() throws Exception {
		generator = TestHost.link(service, 4);
		ControlActivity control = controlScreen().get();
		View screen = control.getWindow().getDecorView();
		// Waits for a first reading, so the later "--" shows the reading was cleared rather than
		// never filled.
		TestHost.waitFor(() -> text(screen, R.id.control_oil).equals(control.getString(R.string.data_per, "80.0")));
		DeviceActivity devices = deviceScreen().get();
		// Clicking the row while linked disconnects once confirmed.
		row(devices).findViewById(R.id.device_discon).performClick();
		TestHost.confirm();

		assertEquals(devices.getString(R.string.con_is_dis), ShadowToast.getTextOfLatestToast());
		assertEquals(ConnStatus.UN_CON, service.getStatus());
		assertEquals(devices.getString(R.string.con_device), text(row(devices), R.id.device_discon));
		// The control screen must clear its oil reading and show the disconnected status.
		TestHost.waitFor(() -> text(screen, R.id.control_oil).equals(control.getString(R.string.data_per, "--")));
		assertEquals(control.getString(R.string.status_dis_con), text(screen, R.id.control_status_txt));
	}

	@Test
	public void aDroppedLinkIsLinkedAgainWithModeOnAndForgottenWithModeOff() throws Exception {
		generator = TestHost.link(service, 4);
		ControlActivity control = controlScreen().get();
		View screen = control.getWindow().getDecorView();
		// Stopping the generator and closing its socket drops the link; the service keeps the
		// address, goes to DIS_CON and control shows the reconnecting text.
		generator.stop();
		TestHost.device(TestHost.ADDRESS).createRfcommSocketToServiceRecord(UUID.fromString(BluetoothLeService.SPP_UUID)).close();
		TestHost.waitFor(() -> text(screen, R.id.control_status_txt).equals(control.getString(R.string.status_dis_con_start_con)));
		assertEquals(ConnStatus.DIS_CON, service.getStatus());

		// A generator back in range is linked again with no user action.
		generator = TestHost.generatorInRange(TestHost.ADDRESS, 4);
		TestHost.waitFor(() -> service.getStatus() == ConnStatus.CON);

		// With mode off, a drop forgets the address, leaving it empty, and the status returns to
		// UN_CON.
		PreferenceUtil.commitBoolean("mode", false);
		TestHost.device(TestHost.ADDRESS).createRfcommSocketToServiceRecord(UUID.fromString(BluetoothLeService.SPP_UUID)).close();
		TestHost.waitFor(() -> service.getStatus() == ConnStatus.UN_CON);
		assertEquals("", service.mBluetoothDeviceAddress);
	}

	@Test
	public void aGeneratorThatDoesNotAnswerIsNotLinked() throws Exception {
		TestHost.save("Garage", TestHost.ADDRESS);
		// Bonded, so the closed socket is the only thing that stops the link.
		shadowOf(TestHost.device(TestHost.ADDRESS)).setBondState(BluetoothDevice.BOND_BONDED);
		// The shadow socket refuses connect() once closed.
		TestHost.device(TestHost.ADDRESS).createRfcommSocketToServiceRecord(UUID.fromString(BluetoothLeService.SPP_UUID)).close();
		DeviceActivity devices = deviceScreen().get();
		row(devices).findViewById(R.id.device_discon).performClick();
		TestHost.confirm();
		// The failure toasts con_power_fault, and both the status and the row label stay unlinked.
		TestHost.waitFor(() -> devices.getString(R.string.con_power_fault).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(ConnStatus.UN_CON, service.getStatus());
		assertFalse(service.isConn());
		assertEquals(devices.getString(R.string.con_device), text(row(devices), R.id.device_discon));
	}

	/** The media store of a device, for an app that targets 28: it takes a file's path and gives its row. */
	public static class LegacyMediaStore extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void shareSendsTheScreenshotAsAContentUri() {
		// Registered under MediaStore.AUTHORITY before the screen is built, so the screenshot
		// insert reaches this provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new LegacyMediaStore());
		ControlActivity control = Robolectric.buildActivity(ControlActivity.class).setup().get();
		control.findViewById(R.id.share_img).performClick();
		// The started activity carries the send intent in EXTRA_INTENT, as a chooser does, and the
		// stream is read from that.
		Intent send = shadowOf(control).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("content://media/external/images/media/1", String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
	}
}
