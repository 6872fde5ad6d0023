/*
 * Starts the privacy screen with the service bound and accepts its dialog, which must open Home
 * with all four tab tags and the control tab selected. A second start must build no new dialog and
 * go straight to Home, showing that the consent given the first time was kept.
 */
package com.syrorio.power.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start: the privacy gate, then Home with its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		TestHost.bindService();
	}

	@Test
	public void firstStartAsksForConsentThenOpensHomeAndLaterStartsSkipTheDialog() {
		PrivacyActivity gate = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Agreeing starts Home and finishes the gate, so the back button cannot return to it.
		dialog.getWindow().findViewById(R.id.tv_agree).performClick();

		Intent home = shadowOf(gate).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(gate.isFinishing());
		TabHost tabs = Robolectric.buildActivity(HomeActivity.class, home).setup().get().getTabHost();
		for (String tag : new String[] {HomeActivity.TAB_CONTROL, HomeActivity.TAB_ALARM, HomeActivity.TAB_DEVICE,
				HomeActivity.TAB_ABOUT}) {
			assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
		}
		assertEquals(HomeActivity.TAB_CONTROL, tabs.getCurrentTabTag());

		PrivacyActivity second = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		// assertSame shows the latest dialog is still the first one, so the second start built
		// none.
		assertSame(dialog, ShadowAlertDialog.getLatestDialog());
		assertEquals(HomeActivity.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}
}
