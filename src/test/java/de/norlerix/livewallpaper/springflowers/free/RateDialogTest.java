/*
 * Drives RateDialogActivity through the free version's rater preferences. launch calls appLaunched
 * n times and backdates the saved first launch after each call, so the day threshold is met
 * without waiting. It then returns the last activity started. answer opens the dialog and clicks
 * one button. Each test checks a threshold, or what one answer does to later launches.
 */
package de.norlerix.livewallpaper.springflowers.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/**
 * The rating reminder: when it asks, and what each answer does.
 */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
	private static final long DAY = 24L * 3600 * 1000;
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final ShadowApplication mApp = shadowOf(RuntimeEnvironment.getApplication());
	private final SharedPreferences mRater = mContext.getSharedPreferences(StaticSpecials.FREE_RATER_SETTINGS, 0);

	/** Launches n times, the first one the given days ago, and returns the last thing started */
	private Intent launch(int n, long daysAgo) {
		for (int i = 0; i < n; i++) {
			RateDialogActivity.appLaunched(mContext, false);
			// Writing the key after each call replaces the time appLaunched stamped. From the next
			// call on, each check sees a first launch exactly daysAgo days back.
			mRater.edit().putLong(RateDialogActivity.KEY_FIRST_LAUNCH, System.currentTimeMillis() - daysAgo * DAY).apply();
		}
		Intent started = null;
		// Drains all started intents and keeps only the last, so a prompt from one run cannot show
		// up in a later one.
		for (Intent next; (next = mApp.getNextStartedActivity()) != null;) {
			started = next;
		}
		return started;
	}

	/** Shows the dialog and clicks one of its buttons */
	private Activity answer(int button) {
		// setup runs onCreate, which shows the dialog. Idling the looper lets the click's queued
		// dismissal run, and its listener finishes the activity.
		Activity rate = Robolectric.buildActivity(RateDialogActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rate.isFinishing());
		return rate;
	}

	@Test
	public void reminderAsksOnceLaunchesAndDaysHavePassed() {
		// Six launches over three days stay below the seven-launch threshold; the seventh launch
		// asks.
		assertNull(launch(6, 3));
		Intent asked = launch(1, 3);
		assertEquals(RateDialogActivity.class.getName(), asked.getComponent().getClassName());
		assertTrue((asked.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// the full version counts apart
		RateDialogActivity.appLaunched(mContext, true);
		assertEquals(1, mContext.getSharedPreferences(StaticSpecials.FULL_RATER_SETTINGS, 0)
				.getLong(RateDialogActivity.KEY_LAUNCH_COUNT, 0));
	}

	@Test
	public void reminderWaitsForTheDays() {
		// Twenty launches with the first only two days back never ask, since both thresholds must
		// hold.
		assertNull(launch(20, 2));
	}

	@Test
	public void rateOpensTheStorePageAndStopsAsking() {
		Activity rate = answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + mContext.getPackageName(),
				shadowOf(rate).getNextStartedActivity().getDataString());
		assertNull(launch(20, 10));
	}

	@Test
	public void laterAsksAgainAfterTheThresholds() {
		launch(10, 10);
		answer(AlertDialog.BUTTON_NEUTRAL);
		// Later removed both keys, so counting starts over. One launch today plus five over three
		// days make six, still short, and the seventh asks.
		assertNull(launch(1, 0));
		assertNull(launch(5, 3));
		assertEquals(RateDialogActivity.class.getName(), launch(1, 3).getComponent().getClassName());
	}

	@Test
	public void neverStopsAsking() {
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertNull(launch(20, 10));
	}
}
