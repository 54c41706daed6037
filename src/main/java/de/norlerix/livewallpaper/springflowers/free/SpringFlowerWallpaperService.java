package de.norlerix.livewallpaper.springflowers.free;

import android.app.AlarmManager;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import de.norlerix.livewallpaper.springflowers.free.glSurfaceView.GLWallpaperService;

/**
 * The live wallpaper: each engine runs a SpringFlowerGlRenderer with the saved settings.
 */
public class SpringFlowerWallpaperService extends GLWallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new SpringFlowerEngine();
	}

	class SpringFlowerEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener {
		private final SharedPreferences mPrefs;
		final SpringFlowerGlRenderer mRenderer;

		SpringFlowerEngine() {
			mPrefs = getSharedPreferences(StaticSpecials.FREE_SETTINGS, MODE_PRIVATE);
			mRenderer = new SpringFlowerGlRenderer(SpringFlowerWallpaperService.this,
					new Handler(Looper.getMainLooper()), (AlarmManager) getSystemService(ALARM_SERVICE)) {
				@Override
				public void onRendererStartupComplete(DroidTecGlRenderer aDroidTecGlRenderer) {
					// setSunParams is dropped until now, so the settings are first applied here.
					applySettings();
				}
			};
			setRenderer(mRenderer);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
		}

		/**
		 * Hands the saved settings to the renderer; the defaults are those of the settings screen.
		 */
		private void applySettings() {
			mRenderer.setFps(Integer.parseInt(mPrefs.getString("fps", "20")));
			mRenderer.setResolution(Integer.parseInt(mPrefs.getString("resolution", "5")));
			mRenderer.showRedTulips(mPrefs.getBoolean("redtulips", true));
			// suntime is in minutes, the times of day in ms since midnight
			mRenderer.setSunParams(Integer.parseInt(mPrefs.getString("sunmode", "2")),
					(int) (mPrefs.getFloat("suntime", 3.0f) * 60 * 1000),
					Integer.parseInt(mPrefs.getString("sunrise", "25200000")),
					Integer.parseInt(mPrefs.getString("sunset", "72000000")),
					mPrefs.getBoolean("lightalarm", false));
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Before its start the renderer has no scene to change; the start applies them all.
			if (mRenderer.isRunning()) {
				applySettings();
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			mRenderer.onOffsetsChanged(xOffset);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// The renderer's sun exists only while it runs.
			if (mRenderer.isRunning()) {
				mRenderer.onVisibilityChanged(visible);
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			mRenderer.release();
		}
	}
}
