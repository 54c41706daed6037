/*
 * Prompts for a rating once the wallpaper has been launched often enough over enough days.
 * appLaunched keeps a launch count and a first-launch time in one of two preference files, picked
 * by isFull. When both thresholds are met it starts this activity in a new task. The activity
 * reopens the same file from its intent extra, and its dialog buttons either stop the prompts for
 * good or clear both counters. Any dismissal finishes the activity.
 */
package de.norlerix.livewallpaper.springflowers.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

/**
 * Asks the user to rate the app once it has been used often and long enough.
 */
public class RateDialogActivity extends Activity {
	/**
	 * A prompt needs both at least 7 launches and at least 3 days since the first counted launch.
	 */
	private static final int LAUNCHES_UNTIL_PROMPT = 7;
	private static final long DAYS_UNTIL_PROMPT = 3;
	private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

	static final String KEY_LAUNCH_COUNT = "launch_count";
	static final String KEY_FIRST_LAUNCH = "date_firstlaunch";
	static final String KEY_DONT_SHOW_AGAIN = "dontshowagain";
	private static final String EXTRA_FULL = "full";

	private SharedPreferences mPrefs;

	/**
	 * Counts a launch, and once both the launches and the days have passed, asks for a rating.
	 * 
	 * @param isFull true counts in the full version's settings, false in the free one's
	 */
	public static void appLaunched(Context context, boolean isFull) {
		SharedPreferences prefs = getRaterSettings(context, isFull);
		// Once Rate or Never has set this flag, launches are no longer even counted.
		if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
			return;
		}
		// Example: the seventh call reads 6 and saves 7, and if three days have passed since
		// firstLaunch it starts the dialog. Every later call starts it again until an answer
		// changes the file.
		long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
		long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
		// A stored 0 means no first launch yet. So the very first call, or the first call after
		// Later removed the key, stamps the current time.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
		}
		prefs.edit().putLong(KEY_LAUNCH_COUNT, launchCount).putLong(KEY_FIRST_LAUNCH, firstLaunch).apply();

		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_MILLIS) {
			Intent i = new Intent(context, RateDialogActivity.class);
			i.putExtra(EXTRA_FULL, isFull);
			// started from the wallpaper's service, not from an activity
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	private static SharedPreferences getRaterSettings(Context context, boolean isFull) {
		return context.getSharedPreferences(isFull ? StaticSpecials.FULL_RATER_SETTINGS
				: StaticSpecials.FREE_RATER_SETTINGS, MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra selects the file appLaunched counted in; without the extra, the free file is
		// used.
		mPrefs = getRaterSettings(this, getIntent().getBooleanExtra(EXTRA_FULL, false));

		new AlertDialog.Builder(this)
			.setTitle(getString(R.string.rate_title, getString(R.string.app_name)))
			.setMessage(R.string.rate_message)
			.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Rate stops all further counting and prompts before it opens the store page
					// for this package.
					mPrefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + getPackageName())));
				}
			})
			.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// both thresholds start again
					mPrefs.edit().remove(KEY_LAUNCH_COUNT).remove(KEY_FIRST_LAUNCH).apply();
				}
			})
			.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPrefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
				}
			})
			.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			})
			.show();
	}
}
