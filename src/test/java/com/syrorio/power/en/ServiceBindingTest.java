/*
 * Checks the screens when the service cannot be bound, and that screens drop their binding on
 * close. With binding refused, four screens start and receive each device broadcast without
 * extras, and taps on the switch and on a saved device's disconnect button must toast the
 * not-linked messages. With the service registered through TestHost, each of three screens must
 * add exactly one bound connection on setup and remove it on destroy.
 */
package com.syrorio.power.en;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.welbevan.comm.service.BluetoothLeService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The screens before the service is bound to them, and after they close. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBindingTest {

	@Test
	public void withoutTheServiceBroadcastsAreSkippedAndTapsSayItIsNotLinked() {
		// bindService now fails for the service, so no screen gets its binder.
		shadowOf(TestHost.app()).declareComponentUnbindable(new ComponentName(TestHost.app(), BluetoothLeService.class));
		TestHost.save("Gen", TestHost.ADDRESS);
		ControlActivity control = Robolectric.buildActivity(ControlActivity.class).setup().get();
		Robolectric.buildActivity(AlarmActivity.class).setup();
		DeviceActivity devices = Robolectric.buildActivity(DeviceActivity.class).setup().get();
		Robolectric.buildActivity(ScanBleActivity.class).setup();
		for (String action : new String[] {"DEVICE.LIST", "DEVICE.ACTION_GATT_CONNECTED",
				"DEVICE.ACTION_GATT_DISCONNECTED", "DEVICE.DATA_REFRESH"}) {
			TestHost.app().sendBroadcast(new Intent(action));
		}
		// Idling runs the queued receivers; the test passes only if none of them throws.
		shadowOf(Looper.getMainLooper()).idle();
		control.findViewById(R.id.control_switch_img).performClick();
		assertEquals(control.getString(R.string.status_disconnected), ShadowToast.getTextOfLatestToast());
		ListView list = devices.findViewById(R.id.device_list);
		// Row 0 is the power saved above; its disconnect asks for confirmation before it reports
		// the fault.
		list.getAdapter().getView(0, null, list).findViewById(R.id.device_discon).performClick();
		TestHost.confirm();
		assertEquals(devices.getString(R.string.con_power_fault), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void screensReleaseTheirBindingWhenClosed() {
		TestHost.bindService();
		// Counted first so the check does not assume zero connections.
		int before = shadowOf(TestHost.app()).getBoundServiceConnections().size();
		for (Class<? extends Activity> screen : Arrays.asList(ControlActivity.class, AlarmActivity.class, ToolActivity.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			assertEquals(before + 1, shadowOf(TestHost.app()).getBoundServiceConnections().size());
			controller.destroy();
			assertEquals(screen.getSimpleName(), before, shadowOf(TestHost.app()).getBoundServiceConnections().size());
		}
	}
}
