/*
 * Drives the control, alarm, about and tool screens under Robolectric against the service and
 * simulated generator set up by ServiceTest. It checks that each user action reaches the generator
 * and that the generator's reported state comes back to the screen. Most tests link a generator,
 * open a screen through resumedOnTab, act on a view, confirm any dialog with TestHost.confirm,
 * then poll with TestHost.waitFor until the expected toast, image or reading appears. The about
 * test needs no link: it checks a swipe gesture and the password gate in front of the tool screen.
 */
package com.syrorio.power.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lmj.mypwdinputlibrary.InputPwdView;
import com.welbevan.comm.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Commands, alarms and calibration, each from its screen. */
@RunWith(RobolectricTestRunner.class)
public class CommandTest extends ServiceTest {

	/**
	 * Waits for both a refresh time and a positive oil level, so later steps start from a real
	 * reading rather than the empty data the service holds before the first read.
	 */
	private void linkAndRead() throws Exception {
		generator = TestHost.link(service, 4);
		TestHost.waitFor(() -> service.getPowerData().getRefreshTime() != null && service.getPowerData().getOil() > 0);
	}

	/**
	 * Sets up the screen, then pauses and resumes it as a switch back to its tab would, so its
	 * onResume refreshes from whatever the service learned after creation.
	 */
	private static <T extends android.app.Activity> T resumedOnTab(Class<T> screen) throws InterruptedException {
		ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
		TestHost.waitFor(() -> true);
		return controller.pause().resume().get();
	}

	/**
	 * Gives the resource id the ImageView's drawable was built from, so the on/off button can be
	 * compared against R.drawable ids.
	 */
	private static int image(View screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startAndStopAskFirstAndReportTheNewState() throws Exception {
		// Unlinked, a press only toasts the disconnected status; no dialog is expected before that
		// toast.
		ControlActivity unlinked = resumedOnTab(ControlActivity.class);
		unlinked.findViewById(R.id.control_on_off_btn).performClick();
		assertEquals(unlinked.getString(R.string.status_disconnected), ShadowToast.getTextOfLatestToast());

		// Reads 15 s apart: the new state comes from the $b re-read after each command.
		PreferenceUtil.commitInt("time", 15);
		linkAndRead();
		// While stopped the button shows turn_off; after the click and confirm, the success toast,
		// a running generator and the turn_on image must all follow.
		ControlActivity control = resumedOnTab(ControlActivity.class);
		View screen = control.getWindow().getDecorView();
		TestHost.waitFor(() -> image(screen, R.id.control_on_off_btn) == R.drawable.turn_off);
		screen.findViewById(R.id.control_on_off_btn).performClick();
		TestHost.confirm();
		TestHost.waitFor(() -> control.getString(R.string.open_power_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(generator.isRunning());
		TestHost.waitFor(() -> image(screen, R.id.control_on_off_btn) == R.drawable.turn_on);

		screen.findViewById(R.id.control_on_off_btn).performClick();
		// Stopping asks first: the latest dialog must carry the dialog_off_power text before
		// anything is confirmed.
		assertEquals(control.getString(R.string.dialog_off_power),
				shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		TestHost.confirm();
		TestHost.waitFor(() -> control.getString(R.string.close_power_success).equals(ShadowToast.getTextOfLatestToast()));
		TestHost.waitFor(() -> image(screen, R.id.control_on_off_btn) == R.drawable.turn_off);
	}

	@Test
	public void aSpeedStepPickedInThePopupIsSentAndReportedBack() throws Exception {
		linkAndRead();
		ControlActivity control = resumedOnTab(ControlActivity.class);
		// The popup opens with the first step checked; picking the third and confirming must make
		// both the service's eco_drive reading and the generator's own step equal 3.
		control.findViewById(R.id.control_switch_img).performClick();
		PopupWindow popup = shadowOf(TestHost.app()).getLatestPopupWindow();
		assertTrue(((RadioButton) popup.getContentView().findViewById(R.id.control_tog1)).isChecked());
		popup.getContentView().findViewById(R.id.control_tog3).performClick();
		TestHost.confirm();
		TestHost.waitFor(() -> service.getPowerData().getEco_drive() == 3);
		assertEquals(3, generator.getSpeedStep());
	}

	@Test
	public void alarmsShowAsExpandableRowsAndClearOnDisconnect() throws Exception {
		// Opened before any link, the screen shows only its empty layout.
		AlarmActivity alarms = resumedOnTab(AlarmActivity.class);
		assertEquals(View.VISIBLE, alarms.findViewById(R.id.no_alarm_layout).getVisibility());
		generator = TestHost.link(service, 4);
		// Each code has one bit set, so exactly two alarms are expected, and the list must show
		// two rows and hide the empty layout.
		generator.setAlarmCodes(0b0000_0100, 0b0000_0001);
		ListView list = alarms.findViewById(R.id.alarm_list);
		TestHost.waitFor(() -> list.getAdapter().getCount() == 2 && list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, alarms.findViewById(R.id.no_alarm_layout).getVisibility());

		// The row is built straight from the adapter; its stretch view starts GONE and each click
		// on the content view toggles it.
		StretchPanel panel = (StretchPanel) list.getAdapter().getView(1, null, list).findViewById(R.id.stretchPanel1);
		assertEquals(alarms.getString(R.string.alarm8),
				((TextView) panel.getContentView().findViewById(R.id.alarm_name)).getText().toString());
		assertEquals(View.GONE, panel.getStretchView().getVisibility());
		panel.getContentView().performClick();
		assertEquals(View.VISIBLE, panel.getStretchView().getVisibility());
		panel.getContentView().performClick();
		assertEquals(View.GONE, panel.getStretchView().getVisibility());

		// Dropping the link must clear the alarm list so the empty layout comes back.
		service.disCon();
		TestHost.waitFor(() -> alarms.findViewById(R.id.no_alarm_layout).getVisibility() == View.VISIBLE);
	}

	private static void swipeDown(AboutActivity about) {
		// A press at y=100 and a release at y=400 on the same x: a 300-pixel downward drag, passed
		// straight to onTouchEvent.
		about.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		about.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	@Test
	public void threeSwipesRevealTheToolRowWhosePasswordOpensTheToolScreen() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		View tool = about.findViewById(R.id.tool_layout);
		swipeDown(about);
		swipeDown(about);
		// Two swipes are not enough; the third shows the tool row and stores DEBUG as 1.
		assertEquals(View.GONE, tool.getVisibility());
		swipeDown(about);
		assertEquals(View.VISIBLE, tool.getVisibility());
		assertEquals(1, PreferenceUtil.getInt("DEBUG", 0));

		// Setting the password text alone runs the check, with no confirm button; a wrong entry
		// toasts a refusal and starts nothing, while the built-in password starts ToolActivity.
		tool.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText pwd = dialog.findViewById(InputPwdView.INPUT_ID);
		pwd.setText("123456");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(about).getNextStartedActivity());
		pwd.setText("067577");
		assertEquals(ToolActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

		// Once tool_password is stored it replaces the built-in password, which is then refused.
		PreferenceUtil.commitString("tool_password", "135790");
		pwd.setText("067577");
		assertEquals(null, shadowOf(about).getNextStartedActivity());
		pwd.setText("135790");
		assertEquals(ToolActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void calibrationChecksEachFieldAndTheGeneratorReportsTheNewValues() throws Exception {
		linkAndRead();
		ToolActivity tool = resumedOnTab(ToolActivity.class);
		EditText oil = tool.findViewById(R.id.tool_battery_oil);
		// The oil field is filled from the last reading before any edit.
		assertEquals("80.0", oil.getText().toString());
		// fields and toasts pair by index: each field is emptied in turn and save must toast that
		// field's empty message. The field then gets its old text back, or "1" if it started
		// empty, so the next pass fails only on the next field.
		int[] fields = {R.id.tool_vo1, R.id.tool_vo2, R.id.tool_cu1, R.id.tool_cu2, R.id.tool_battery_vo,
				R.id.tool_battery_oil, R.id.tool_times};
		String[] toasts = {"实际电压1不能为空", "实际电压2不能为空", "实际电流1不能为空", "实际电流2不能为空", "实际电池电压不能为空",
				"剩余油量不能为空", "标定次数不能为空"};
		for (int i = 0; i < fields.length; i++) {
			EditText field = tool.findViewById(fields[i]);
			String before = field.getText().toString();
			field.setText("");
			tool.findViewById(R.id.device_save).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			field.setText(before.isEmpty() ? "1" : before);
		}
		// With valid values the success toast comes first, then the next reading must report oil
		// 50 and battery 13.25; both are exact in float, so == is a fair test.
		oil.setText("50");
		((EditText) tool.findViewById(R.id.tool_battery_vo)).setText("13.25");
		tool.findViewById(R.id.device_save).performClick();
		TestHost.waitFor(() -> tool.getString(R.string.status_success).equals(ShadowToast.getTextOfLatestToast()));
		TestHost.waitFor(() -> service.getPowerData().getOil() == 50f && service.getPowerData().getElePower() == 13.25f);
	}
}
