/*
 * Builds StartSettingsActivity and DroidTecLiveWallpaperSettings under Robolectric and checks what
 * a user sees and triggers. That covers the welcome screen's text, image and two buttons, the live
 * wallpaper chooser started for a result, the toasts, the settings screen's keys, where suntime is
 * saved, and the promo links. find walks a view tree depth first and collects every view of a
 * type, so lookups go by class and order rather than by id.
 */
package de.norlerix.livewallpaper.springflowers.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The start screen, the settings screen and its promo block, as a user meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final ShadowApplication mApp = shadowOf(RuntimeEnvironment.getApplication());

	/**
	 * The view is added before its children, so the list follows tree order. A view that is not a
	 * ViewGroup ends the loop at once.
	 */
	private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			find(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	/**
	 * Index 0 is the first button in the layout's tree order, and index 1 the second.
	 */
	private static List<Button> buttons(Activity activity) {
		return find(activity.findViewById(android.R.id.content), Button.class, new ArrayList<>());
	}

	@Test
	public void startScreenShowsWelcomeImageAndButtons() {
		Activity start = Robolectric.buildActivity(StartSettingsActivity.class).setup().get();
		View content = start.findViewById(android.R.id.content);
		List<TextView> texts = find(content, TextView.class, new ArrayList<>());
		// The welcome text must be the first TextView found, so it has to come before the buttons,
		// which are TextViews too.
		assertEquals(mContext.getString(R.string.welcome), texts.get(0).getText().toString());
		assertEquals(1, find(content, ImageView.class, new ArrayList<>()).size());
		assertEquals(2, buttons(start).size());
		assertFalse(start.isFinishing());
	}

	@Test
	public void setWallpaperOpensTheChooserWhoseResultClosesTheScreen() {
		Activity start = Robolectric.buildActivity(StartSettingsActivity.class).setup().get();
		buttons(start).get(0).performClick();
		// The first button must start the chooser for a result and show a toast naming the app.
		// The screen stays open until the chooser answers.
		Intent chooser = shadowOf(start).getNextStartedActivityForResult().intent;
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.getAction());
		assertEquals(String.format(mContext.getString(R.string.wallpaper_choose), mContext.getString(R.string.app_name)),
				ShadowToast.getTextOfLatestToast());
		assertFalse(start.isFinishing());
		// A RESULT_OK from the chooser is what closes the start screen.
		shadowOf(start).receiveResult(chooser, Activity.RESULT_OK, null);
		assertTrue(start.isFinishing());
	}

	@Test
	public void withoutChooserTheScreenStaysAndTells() {
		// With checkActivities on, starting an intent that no activity handles fails, as the
		// chooser does here. The button must then show the missing-feature toast and keep the
		// screen open.
		mApp.checkActivities(true);
		Activity start = Robolectric.buildActivity(StartSettingsActivity.class).setup().get();
		buttons(start).get(0).performClick();
		assertEquals(mContext.getString(R.string.live_wallpaper_feature_no), ShadowToast.getTextOfLatestToast());
		assertFalse(start.isFinishing());
	}

	@Test
	public void settingsAreSavedWhereTheWallpaperReadsThem() {
		Activity start = Robolectric.buildActivity(StartSettingsActivity.class).setup().get();
		// The second button opens the settings screen with a plain startActivity.
		buttons(start).get(1).performClick();
		Intent settings = mApp.getNextStartedActivity();
		assertEquals(DroidTecLiveWallpaperSettings.class.getName(), settings.getComponent().getClassName());

		PreferenceActivity screen = (PreferenceActivity) Robolectric
				.buildActivity(DroidTecLiveWallpaperSettings.class, settings).setup().get();
		// Every key that applySettings reads, plus showwelcome and productinfo, must exist on the
		// screen.
		for (String key : new String[] {"fps", "resolution", "redtulips", "sunmode", "suntime", "sunrise", "sunset",
				"lightalarm", "showwelcome", "productinfo"}) {
			assertNotNull(key, screen.findPreference(key));
		}
		// chosen in the list as a string, read as a float by the wallpaper and the light alarm
		Preference sunTime = screen.findPreference("suntime");
		// Calling the listener directly with "10.0" must return true, so the list keeps the value.
		// It must also write 10 as a float into FREE_SETTINGS.
		assertTrue(sunTime.getOnPreferenceChangeListener().onPreferenceChange(sunTime, "10.0"));
		assertEquals(10f, mContext.getSharedPreferences(StaticSpecials.FREE_SETTINGS, 0).getFloat("suntime", 0), 0);
	}

	@Test
	public void welcomeTurnedOffGoesStraightToTheChooser() {
		// With showwelcome false before the activity starts, the welcome screen is skipped and the
		// chooser starts at once.
		mContext.getSharedPreferences(StaticSpecials.FREE_SETTINGS, 0).edit().putBoolean("showwelcome", false).apply();
		Activity start = Robolectric.buildActivity(StartSettingsActivity.class).setup().get();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
				shadowOf(start).getNextStartedActivityForResult().intent.getAction());
		// mShowWelcome is static and outlives this test, so it is set back to true for the tests
		// that follow.
		DroidTecLiveWallpaperSettings.mShowWelcome = true;
	}

	@Test
	public void promoLinkOpensTheStorePage() {
		PreferenceActivity screen = Robolectric.buildActivity(DroidTecLiveWallpaperSettings.class).setup().get();
		// getView builds the promo through onCreateView, which fills it from StaticSpecials.
		View promo = screen.findPreference("productinfo").getView(null, screen.getListView());
		List<TextView> links = new ArrayList<>();
		for (TextView text : find(promo, TextView.class, new ArrayList<>())) {
			// Link lines hold Spanned text from Html.fromHtml; this filter separates them from the
			// plain start and end texts.
			if (text.getText() instanceof Spanned) {
				links.add(text);
			}
		}
		// the space before each link stays
		assertEquals("More flowers and settings in the full version.", links.get(0).getText().toString());
		assertEquals("Waves and palms in the beach live wallpaper.", links.get(1).getText().toString());
		TextView link = links.get(0);
		((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
		assertEquals("market://details?id=" + mContext.getString(R.string.springflowers_full_package_name),
				shadowOf(screen).getNextStartedActivity().getDataString());
	}
}
