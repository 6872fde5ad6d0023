/*
 * Checks the screens in com.syrorio.power, outside this test package, around their service
 * binding. Each bound screen must release its connection when destroyed, and broadcasts that
 * arrive before binding must not throw. Taps made before binding must answer with a not-connected
 * or fault toast, and scan rows must survive the service emptying its list. bindNeverCompletes
 * produces the unbound case by refusing the bind for the service component.
 */
package com.syrorio.power.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welbevan.comm.service.BluetoothLeService;
import com.welbevan.comm.vo.Power;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The older screens of com.syrorio.power: their service binding and the moments before it. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

	/** The bind is asked for but never completes, so the screens' service field stays null. */
	private static void bindNeverCompletes() {
		// Makes bindService fail for this component, so onServiceConnected never runs.
		shadowOf(TestHost.app()).declareComponentUnbindable(new ComponentName(TestHost.app(), BluetoothLeService.class));
	}

	private static View row(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void screensUnbindTheServiceWhenDestroyed() {
		TestHost.bindService();
		Class<?>[] screens = {com.syrorio.power.ControlActivity.class, com.syrorio.power.AlarmActivity.class,
				com.syrorio.power.ToolActivity.class};
		// Screens are checked one at a time, so a connection left behind by one would fail the
		// count for the next.
		for (Class<?> screen : screens) {
			ActivityController<? extends Activity> controller =
					Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
			// Exactly one connection while the screen lives, and none after destroy.
			assertEquals(screen.getName(), 1, shadowOf(TestHost.app()).getBoundServiceConnections().size());
			controller.pause().stop().destroy();
			assertTrue(screen.getName(), shadowOf(TestHost.app()).getBoundServiceConnections().isEmpty());
		}
	}

	@Test
	public void broadcastsBeforeTheServiceIsBoundAreLeftForTheNextOne() {
		bindNeverCompletes();
		TestHost.save("Gen", TestHost.ADDRESS);
		Robolectric.buildActivity(com.syrorio.power.AlarmActivity.class).setup();
		Robolectric.buildActivity(com.syrorio.power.DeviceActivity.class).setup();
		Robolectric.buildActivity(com.syrorio.power.ControlActivity.class).setup();
		Robolectric.buildActivity(com.syrorio.power.ScanBleActivity.class).setup();
		for (String action : new String[] {"DEVICE.ACTION_GATT_CONNECTED", "DEVICE.ACTION_GATT_DISCONNECTED",
				"DEVICE.DATA_REFRESH", "DEVICE.LIST"}) {
			// Idling after each broadcast makes the receivers run at once; the test passes only if
			// none of them throws with the service still null.
			TestHost.app().sendBroadcast(new Intent(action));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void tapsBeforeTheServiceIsBoundSayItIsNotConnected() {
		bindNeverCompletes();
		com.syrorio.power.ToolActivity tool = Robolectric.buildActivity(com.syrorio.power.ToolActivity.class).setup().get();
		int[] fields = {R.id.tool_vo1, R.id.tool_vo2, R.id.tool_cu1, R.id.tool_cu2, R.id.tool_battery_vo,
				R.id.tool_battery_oil, R.id.tool_times};
		// Every field is filled so save gets past the empty-field checks and reaches the service
		// check.
		for (int field : fields) {
			((EditText) tool.findViewById(field)).setText("1");
		}
		tool.findViewById(R.id.device_save).performClick();
		assertEquals(tool.getString(R.string.status_disconnected), ShadowToast.getTextOfLatestToast());

		com.syrorio.power.ControlActivity control =
				Robolectric.buildActivity(com.syrorio.power.ControlActivity.class).setup().get();
		// Cleared so the assertion can only see a toast from this click.
		ShadowToast.reset();
		control.findViewById(R.id.control_switch_img).performClick();
		assertEquals(control.getString(R.string.status_disconnected), ShadowToast.getTextOfLatestToast());

		TestHost.save("Gen", TestHost.ADDRESS);
		com.syrorio.power.DeviceActivity device =
				Robolectric.buildActivity(com.syrorio.power.DeviceActivity.class).setup().get();
		ShadowToast.reset();
		// Connecting before the bind gives con_power_fault rather than the disconnected status.
		row(device, R.id.device_list, 0).findViewById(R.id.device_discon).performClick();
		TestHost.confirm();
		assertEquals(device.getString(R.string.con_power_fault), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scanRowsOutliveTheServiceClearingItsListAndShowADeviceSavedFromThem() throws Exception {
		BluetoothLeService service = TestHost.bindService();
		Power found = new Power();
		found.name = "GEN-1";
		found.bluetoothAddress = TestHost.ADDRESS;
		// The generator is put straight into the service's mLeDevices before the scan screen
		// opens.
		service.mLeDevices.add(found);
		com.syrorio.power.ScanBleActivity scan =
				Robolectric.buildActivity(com.syrorio.power.ScanBleActivity.class).setup().get();
		// The scan thread the screen starts empties the service's list while its row is shown.
		TestHost.waitFor(() -> service.mLeDevices.isEmpty());
		// The row is still built after the service's list is empty, so the screen keeps its own
		// copy of the scan results.
		row(scan, R.id.ibeaconsView, 0).findViewById(R.id.device_add_btn).performClick();
		ShadowActivity.IntentForResult input = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals(TestHost.ADDRESS, input.intent.getStringExtra("address"));
		// The system comes back to onActivityResult only for a request code of 0 or more.
		assertTrue(input.requestCode >= 0);

		TestHost.save("Gen", TestHost.ADDRESS);
		// Saving the address and delivering a result reloads the row as saved: the stored name is
		// shown and the add button is hidden.
		shadowOf(scan).receiveResult(input.intent, Activity.RESULT_CANCELED, null);
		View saved = row(scan, R.id.ibeaconsView, 0);
		assertEquals("Gen", ((TextView) saved.findViewById(R.id.device_uid)).getText().toString());
		assertEquals(View.GONE, saved.findViewById(R.id.device_add_btn).getVisibility());
	}
}
