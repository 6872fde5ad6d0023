/*
 * Drives the settings, language, privacy, About and web screens through Robolectric, with the
 * service bound before each test so saved settings can be read back from it. Tests tap views by
 * id, accept dialogs through TestHost.confirm, and check results through toasts, started intents,
 * the shadow process and alarm manager, and SPUtils preferences. Each test starts from fresh
 * preferences, which Robolectric gives each test, so the first-start flags begin unset.
 */
package com.syrorio.power.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welbevan.comm.service.BluetoothLeService;
import com.welbevan.comm.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Settings, language, the privacy gate, About and the web page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private BluetoothLeService service;

	@Before
	public void setUp() {
		service = TestHost.bindService();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so successive calls walk the started
	 * screens in order; with none left it returns null and this throws.
	 */
	private static String started(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsShowTheDefaultsAndSaveWhatTheServiceReads() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ToggleButton mode = settings.findViewById(R.id.set_mode);
		EditText distance = settings.findViewById(R.id.set_min_distance);
		EditText time = settings.findViewById(R.id.set_query_time);
		// Defaults: automatic mode on, minimum distance 0, query interval 1.
		assertTrue(mode.isChecked());
		assertEquals("0", distance.getText().toString());
		assertEquals("1", time.getText().toString());

		mode.setChecked(false);
		distance.setText("7");
		// A zero interval is expected to reach the service as 1, not 0.
		time.setText("0");
		settings.findViewById(R.id.set_save).performClick();
		// Save asks for confirmation, and the settings take effect once it is accepted.
		TestHost.confirm();
		assertEquals(settings.getString(R.string.add_sucess), ShadowToast.getTextOfLatestToast());
		assertFalse(service.isAutoCon());
		assertEquals(1, service.getReadInveral());
		time.setText("3");
		settings.findViewById(R.id.set_save).performClick();
		TestHost.confirm();
		assertEquals(3, service.getReadInveral());
		// A fresh settings screen shows 7, so the distance was stored, not just held by the
		// screen.
		assertEquals("7", Robolectric.buildActivity(SettingActivity.class).setup().get()
				.<EditText>findViewById(R.id.set_min_distance).getText().toString());
	}

	@Test
	public void aPickedLanguageIsSavedTheAppRestartsAndShowsIt() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.set_lan).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.select_list_view);
		// Three languages with entry 0 checked at start; picking entry 1 selects Japanese.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(((CheckedTextView) list.getAdapter().getView(0, null, list)).isChecked());
		assertFalse(((CheckedTextView) list.getAdapter().getView(1, null, list)).isChecked());
		shadowOf(list).performItemClick(1);

		assertEquals("日本の", ((TextView) settings.findViewById(R.id.lan_txt)).getText().toString());
		// The pick restarts through the privacy gate: it is started and the settings screen
		// finishes.
		assertEquals(PrivacyActivity.class.getName(), started(settings));
		assertTrue(settings.isFinishing());
		// Screens created afterwards resolve strings in Japanese, as the home title shows.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("ホーム", home.getString(R.string.home));
		ControlActivity control = Robolectric.buildActivity(ControlActivity.class).setup().get();
		assertEquals(control.getString(R.string.home), ((TextView) control.findViewById(R.id.control_title)).getText().toString());
		assertEquals("ホーム", control.getString(R.string.home));
	}

	private static TextView privacyText(AlertDialog dialog) {
		return dialog.getWindow().findViewById(R.id.tv_1);
	}

	@Test
	public void cancellingTheGateEndsTheAppAndAsksAgainNextStartThePolicyLinkOpensTheWebPage() {
		PrivacyActivity gate = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
		// Cancelling kills the app's process, as the shadow records, and closes the dialog.
		first.getWindow().findViewById(R.id.tv_cancel).performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(first.isShowing());

		// Consent was not given, so a new gate shows a new dialog.
		PrivacyActivity again = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(second != first && second.isShowing());
		TextView text = privacyText(second);
		ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		// The first link span covers 《隐私政策》; clicking it starts WebActivity with the page address
		// in the LoadUrl extra.
		assertEquals("《隐私政策》", text.getText().subSequence(((Spanned) text.getText()).getSpanStart(links[0]),
				((Spanned) text.getText()).getSpanEnd(links[0])).toString());
		links[0].onClick(text);
		Intent web = shadowOf(again).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://www.vendor.example/note.html", web.getStringExtra("LoadUrl"));
		// Read with default false, the flag is true: it was written and still marks a first entry.
		assertEquals(true, SPUtils.get(again, PrivacyActivity.SP_IS_FIRST_ENTER_APP, false));
	}

	@Test
	public void homeAsksForConsentOnItsOwnFirstStart() {
		// Home keeps its own first-entry flag and shows its consent dialog at once.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getWindow().findViewById(R.id.tv_agree).performClick();
		assertFalse(dialog.isShowing());
		// Agreeing stores false, so the next Home start shows no new dialog and the latest one is
		// still this one.
		assertEquals(false, SPUtils.get(home, HomeActivity.SP_IS_FIRST_ENTER_APP, true));
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void homeWarnsOfRefusedPermissionsAndAsksForGpsOnceLocationIsGranted() {
		// Consent is stored in advance so the consent dialog does not cover the permission checks.
		SPUtils.put(TestHost.app(), HomeActivity.SP_IS_FIRST_ENTER_APP, false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		String[] all = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE};
		int denied = PackageManager.PERMISSION_DENIED;
		// Request code 0x84 with all three permissions denied must toast the warning.
		home.onRequestPermissionsResult(0x84, all, new int[] {denied, denied, denied});
		assertEquals("请设置必要权限", ShadowToast.getTextOfLatestToast());

		LocationManager location = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		// GPS is off while location is granted under request code 2, so Home must ask to turn GPS
		// on.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		home.onRequestPermissionsResult(2, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
				new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(home.getString(R.string.gpsNotifyMsg),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void aboutOpensTheVendorSiteHelpPrivacyAndSettings() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Each tap is checked against the next started intent in turn: the site opens by
		// ACTION_VIEW with its address as data, help opens the web page with a LoadUrl extra, and
		// textView1 and the settings link start their screens.
		about.findViewById(R.id.about_www).performClick();
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.power-vendor.example", site.getDataString());
		about.findViewById(R.id.about_help).performClick();
		assertEquals("https://www.help-site.example/home/note.html",
				shadowOf(about).getNextStartedActivity().getStringExtra("LoadUrl"));
		about.findViewById(R.id.textView1).performClick();
		assertEquals(WebActivity.class.getName(), started(about));
		about.findViewById(R.id.about_set).performClick();
		assertEquals(SettingActivity.class.getName(), started(about));
	}

	@Test
	public void theWebPageLoadsItsAddressAndBackFinishesOrRelaunchesOnFirstStart() {
		Intent intent = new Intent(TestHost.app(), WebActivity.class).putExtra("LoadUrl", "https://help.example/a.html");
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// The web screen loads the address passed in LoadUrl.
		assertEquals("https://help.example/a.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		// On first start back schedules an alarm and kills the process, so the app relaunches;
		// once the privacy flag is false, back only finishes the screen.
		web.findViewById(R.id.set_back).performClick();
		AlarmManager alarms = (AlarmManager) web.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		SPUtils.put(web, PrivacyActivity.SP_IS_FIRST_ENTER_APP, false);
		WebActivity later = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		later.findViewById(R.id.set_back).performClick();
		assertTrue(later.isFinishing());
	}
}
