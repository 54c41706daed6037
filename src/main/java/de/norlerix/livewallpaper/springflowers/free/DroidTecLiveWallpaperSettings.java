package de.norlerix.livewallpaper.springflowers.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * The settings screen, saved in StaticSpecials.FREE_SETTINGS where the wallpaper and the light
 * alarm read them.
 */
public class DroidTecLiveWallpaperSettings extends PreferenceActivity {
	/** Whether StartSettingsActivity shows its welcome screen; see decideRegionSpecifics */
	public static boolean mShowWelcome = true;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(StaticSpecials.FREE_SETTINGS);
		addPreferencesFromResource(StaticSpecials.PREFERENCES_XML);

		// The sun length is read with getFloat, so it is saved as a float, not as the list's string.
		final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
		final ListPreference sunTime = (ListPreference) findPreference("suntime");
		sunTime.setValue(String.valueOf(prefs.getFloat("suntime", 3.0f)));
		sunTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				prefs.edit().putFloat("suntime", Float.parseFloat((String) newValue)).apply();
				return true;
			}
		});
	}

	/**
	 * Reads the saved settings into mShowWelcome.
	 */
	public static void decideRegionSpecifics(Context context) {
		mShowWelcome = context.getSharedPreferences(StaticSpecials.FREE_SETTINGS, Context.MODE_PRIVATE)
				.getBoolean("showwelcome", true);
	}
}
