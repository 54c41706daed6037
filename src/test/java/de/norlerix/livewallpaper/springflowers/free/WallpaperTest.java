/*
 * Drives the wallpaper engine through the calls Android makes (create, surface created, surface
 * size, visible) and checks what StandInGpu recorded: the quads of each swapped frame, texture
 * names made and alive, and frame counts. Each test starts from a visible engine that has already
 * shown two frames; settings change through the preferences file named by
 * StaticSpecials.FREE_SETTINGS, and nextFrames polls StandInGpu's counters, so assertions see
 * frames drawn after a change. The alarm tests fire the scheduled sunrise through Robolectric's
 * AlarmManager shadow and inspect the activities the application starts.
 */
package de.norlerix.livewallpaper.springflowers.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.Button;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.List;

import javax.microedition.khronos.egl.StandInGpu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The live wallpaper started as Android starts it, drawing on the stand-in GPU of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/**
	 * Milliseconds in a day, 86,400,000, which still fits in an int.
	 */
	private static final int DAY = 24 * 3600 * 1000;
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final SharedPreferences mPrefs = mContext.getSharedPreferences(StaticSpecials.FREE_SETTINGS, 0);
	/**
	 * Every call on this holder returns null, so the engine gets a surface holder that does
	 * nothing.
	 */
	private final SurfaceHolder mHolder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> null);
	private SpringFlowerWallpaperService.SpringFlowerEngine mEngine;

	@Before
	public void startWallpaper() throws InterruptedException {
		mEngine = (SpringFlowerWallpaperService.SpringFlowerEngine) Robolectric
				.setupService(SpringFlowerWallpaperService.class).onCreateEngine();
		// The calls follow Android's order: create, surface created, a 480x800 portrait size, then
		// visible.
		mEngine.onCreate(mHolder);
		mEngine.onSurfaceCreated(mHolder);
		mEngine.onSurfaceChanged(mHolder, PixelFormat.RGBX_8888, 480, 800);
		mEngine.onVisibilityChanged(true);
		nextFrames(2);
	}

	@After
	public void destroyWallpaper() {
		// Tests that destroy the engine themselves set mEngine to null, so onDestroy is never
		// called twice.
		if (mEngine != null) {
			mEngine.onDestroy();
		}
	}

	/** Waits until n more frames are shown and returns the quads of the last, background first */
	private static List<float[]> nextFrames(int n) throws InterruptedException {
		// Counts from the frames already shown and polls at most 500 times 10 ms, about 5 s,
		// before the assertion fails.
		int end = StandInGpu.frames() + n;
		for (int i = 0; i < 500 && StandInGpu.frames() < end; i++) {
			Thread.sleep(10);
		}
		assertTrue("frames drawn", StandInGpu.frames() >= end);
		// The GL thread keeps drawing, so this may be a frame later than the one awaited.
		return StandInGpu.lastFrame();
	}

	/**
	 * Time of day in milliseconds plus offset, wrapped into 0..DAY; at 00:30 with an offset of
	 * -3600000, -1,800,000 + DAY gives 84,600,000, which is 23:30. The current second's
	 * milliseconds are dropped.
	 */
	private static int millisOfDay(long offset) {
		Calendar now = Calendar.getInstance();
		long millis = now.get(Calendar.HOUR_OF_DAY) * 3600000L + now.get(Calendar.MINUTE) * 60000L
				+ now.get(Calendar.SECOND) * 1000L + offset;
		return (int) ((millis + DAY) % DAY);
	}

	/** Timed sun mode with the sunset an hour ago and the sunrise in an hour */
	private SharedPreferences.Editor timedSunriseInAnHour() {
		// Returns the editor without applying it, so callers can add more values first.
		return mPrefs.edit().putString("sunmode", String.valueOf(SunUpDown2.SUNSET_TIMESET))
				.putString("sunrise", String.valueOf(millisOfDay(3600000)))
				.putString("sunset", String.valueOf(millisOfDay(-3600000)));
	}

	/**
	 * Keeps red, green and blue and drops alpha.
	 */
	private static float[] color(float[] quad) {
		return new float[] {quad[StandInGpu.RED], quad[StandInGpu.GREEN], quad[StandInGpu.BLUE]};
	}

	@Test
	public void sceneIsLoadedDrawnAndMoves() throws InterruptedException {
		assertEquals(11, StandInGpu.texturesAlive());
		// background, sun, 15 petals, 13 flower groups and 3 trees
		assertEquals(33, mEngine.mRenderer.mSwayObjects.size());
		// The background is the first quad of the frame.
		List<float[]> before = nextFrames(1);
		float[] background = before.get(0);
		// the background covers the 800 high screen: 204x128 used of the 256x128 placeholder, scaled by 6.25
		assertEquals(0, background[StandInGpu.X], 0.01);
		assertEquals(1275, background[StandInGpu.WIDTH], 1);
		assertEquals(800, background[StandInGpu.HEIGHT], 1);
		assertTrue(before.size() > 20);

		List<float[]> after = nextFrames(3);
		// Equal sizes let index i name the same object in both frames.
		assertEquals(before.size(), after.size());
		int moved = 0;
		for (int i = 0; i < before.size(); i++) {
			if (before.get(i)[StandInGpu.Y] != after.get(i)[StandInGpu.Y]
					|| before.get(i)[StandInGpu.ANGLE] != after.get(i)[StandInGpu.ANGLE]) {
				moved++;
			}
		}
		// the petals fall and the flowers sway
		assertTrue("moved: " + moved, moved > 15);

		// an always-front object is drawn last, over all others
		mEngine.mRenderer.mBackground.setAlwaysFront(true);
		// The flag asks the renderer to sort again; two frames later the background's width shows
		// up on the last quad.
		mEngine.mRenderer.mSortZRequest = true;
		List<float[]> front = nextFrames(2);
		assertEquals(1275, front.get(front.size() - 1)[StandInGpu.WIDTH], 1);

		mEngine.onDestroy();
		mEngine = null;
		// Destroying the engine deletes every texture name it made.
		assertEquals(0, StandInGpu.texturesAlive());
	}

	@Test
	public void savedSettingsApplyAtStart() throws InterruptedException {
		// The engine is destroyed and restarted so the setting is read at start; commit writes it
		// before startWallpaper runs.
		mEngine.onDestroy();
		mPrefs.edit().putString("sunmode", String.valueOf(SunUpDown2.SUNSET_ALWAYS_RED)).commit();
		startWallpaper();
		// the red sun's tint, StaticSpecials' last red on the way to night
		assertEquals(158 / 255f, nextFrames(1).get(0)[StandInGpu.GREEN], 0.05);
	}

	@Test
	public void backgroundFollowsOffsetAndSurfaceSize() throws InterruptedException {
		mEngine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		float[] background = nextFrames(2).get(0);
		// With offset 0.5, the 1275 wide background is shifted left by half of what exceeds the
		// 480 wide screen: (1275 - 480) / 2 = 397.
		assertEquals(-(1275 - 480) / 2, background[StandInGpu.X], 1);

		// landscape: 204 wide scaled to cover 800
		mEngine.onSurfaceChanged(mHolder, PixelFormat.RGBX_8888, 800, 480);
		background = nextFrames(2).get(0);
		// 800 / 204 is about 3.92, and 128 times that is about 502.
		assertEquals(800, background[StandInGpu.WIDTH], 1);
		assertEquals(502, background[StandInGpu.HEIGHT], 1);
	}

	@Test
	public void hidingPausesDrawing() throws InterruptedException {
		mEngine.onVisibilityChanged(false);
		// The first sleep lets a frame in progress finish before counting; no frame may follow in
		// the next 300 ms.
		Thread.sleep(100);
		int frames = StandInGpu.frames();
		Thread.sleep(300);
		assertEquals(frames, StandInGpu.frames());
		mEngine.onVisibilityChanged(true);
		// Drawing must start again once the wallpaper is visible.
		nextFrames(2);
	}

	@Test
	public void sunModesTintTheScene() throws InterruptedException {
		// apply writes asynchronously; waiting three frames leaves time for the engine to pick it
		// up.
		mPrefs.edit().putString("sunmode", String.valueOf(SunUpDown2.SUNSET_ALWAYS_NIGHT)).apply();
		assertEquals(82 / 255f, nextFrames(3).get(0)[StandInGpu.RED], 0.01);
		// lastFrame is the same frame the line above read.
		assertEquals(97 / 255f, StandInGpu.lastFrame().get(0)[StandInGpu.BLUE], 0.01);

		// sunset one hour ago, sunrise in one: night
		timedSunriseInAnHour().apply();
		assertEquals(82 / 255f, nextFrames(3).get(0)[StandInGpu.RED], 0.01);
		// sunrise one hour ago: full sun
		mPrefs.edit().putString("sunrise", String.valueOf(millisOfDay(-3600000)))
				.putString("sunset", String.valueOf(millisOfDay(3600000))).apply();
		// Blue at 1 means the full sun leaves the background untinted.
		assertEquals(1, nextFrames(3).get(0)[StandInGpu.BLUE], 0.01);

		// a whole sunset in 3 s
		mPrefs.edit().putString("sunmode", String.valueOf(SunUpDown2.SUNSET_CONTINUOUS)).putFloat("suntime", 0.05f).apply();
		float[] early = color(nextFrames(3).get(0));
		Thread.sleep(1000);
		// About a second into the sunset, the blue of the background quad has changed.
		assertNotEquals(early[2], color(nextFrames(1).get(0))[2], 0.01);
	}

	@Test
	public void detailLevelReloadsTextures() throws InterruptedException {
		// texturesMade never falls, so it serves as a baseline.
		int made = StandInGpu.texturesMade();
		mPrefs.edit().putString("resolution", "3").apply();
		nextFrames(2);
		// Eleven new names are made and the old ones deleted, so eleven stay alive.
		assertEquals(made + 11, StandInGpu.texturesMade());
		assertEquals(11, StandInGpu.texturesAlive());
	}

	@Test
	public void redTulipsOffRebuildsTheScene() throws InterruptedException {
		// The light alarm is turned on before the rebuild, so the sun is rebuilt with it.
		timedSunriseInAnHour().putBoolean("lightalarm", true).apply();
		mPrefs.edit().putBoolean("redtulips", false).apply();
		float[] background = nextFrames(2).get(0);
		// one more yellow group and two more pink ones, on a background that still covers the screen
		assertEquals(36, mEngine.mRenderer.mSwayObjects.size());
		assertEquals(1275, background[StandInGpu.WIDTH], 1);
		assertEquals(800, background[StandInGpu.HEIGHT], 1);

		// the old sun was released: one sunrise opens one light alarm, and destroy leaves no receiver
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
		// Idling the main looper delivers the alarm's broadcast.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A second started activity would mean the released sun still reacted to the alarm.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		mEngine.onDestroy();
		mEngine = null;
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void sunriseAlarmOpensTheLightAlarm() throws InterruptedException {
		timedSunriseInAnHour().putBoolean("lightalarm", true).apply();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The tolerance of 2 s covers the dropped milliseconds and the time the test takes.
		assertEquals(System.currentTimeMillis() + 3600000, alarm.getTriggerAtMs(), 2000);

		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TransparentLightAlarmActivity.class.getName(), started.getComponent().getClassName());

		// The activity is built from the intent the alarm started.
		Activity lightAlarm = Robolectric.buildActivity(TransparentLightAlarmActivity.class, started).setup().get();
		assertEquals(0.1f, lightAlarm.getWindow().getAttributes().screenBrightness, 0.01);
		Button dismiss = lightAlarm.findViewById(R.id.dismiss_button);
		assertTrue(dismiss.getText().toString().endsWith(mContext.getString(R.string.dismiss_light_alarm)));
		dismiss.performClick();
		assertTrue(lightAlarm.isFinishing());

		// a rotation keeps the alarm running, the back key ends it
		SunUpDown2.mAlarmRunning = true;
		ActivityController<TransparentLightAlarmActivity> again = Robolectric
				.buildActivity(TransparentLightAlarmActivity.class, started).setup().recreate();
		assertTrue(SunUpDown2.mAlarmRunning);
		again.get().onBackPressed();
		// The flag must be false once back was pressed and the activity has gone through pause,
		// stop and destroy.
		again.pause().stop().destroy();
		assertFalse(SunUpDown2.mAlarmRunning);
	}
}
