/*
 * Exercises ShakeListener, SwipeDetector, WaterObject, BitmapLoader and ShadeChangeObject under
 * Robolectric. Each is checked through what it hands on: callbacks recorded in mCalls, listeners
 * registered with the shadow SensorManager, and the quads read back through StandInGpu.takeDrawn.
 * Draw calls go straight to the objects with a 480x800 canvas and a 1000x800 total size.
 */
package de.norlerix.livewallpaper.springflowers.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.egl.StandInGpu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * The helpers that the app itself leaves unwired (shake and swipe detection, water and shade
 * changes) and the bitmap loading that the scene rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final List<String> mCalls = new ArrayList<>();

	/**
	 * Each call gives a fresh 8x8 texture, so an object taking several textures gets distinct
	 * ones.
	 */
	private static Texture texture() {
		Texture texture = new Texture(StandInGpu.GL);
		texture.loadBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		return texture;
	}

	@Test
	public void shakeListenerFiresOnChangesPastTheThreshold() {
		SensorManager sensors = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadow.addSensor(accelerometer);
		ShakeListener shake = new ShakeListener(sensors) {
			@Override
			public void onShake() {
				mCalls.add("shake");
			}
		};
		// Both still readings have the same magnitude with gravity on different axes. Turning the
		// phone alone must therefore not count as a shake.
		float[][] still = {{0, 0, SensorManager.GRAVITY_EARTH}, {0, SensorManager.GRAVITY_EARTH, 0}};
		for (float[] values : still) {
			shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
		}
		assertTrue(mCalls.isEmpty());
		// magnitude up by 5
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 14.8f}).build());
		assertEquals(1, mCalls.size());

		// With the threshold at 20, the jump of 10 from 14.8 to 24.8 stays below it, so the count
		// remains 1.
		shake.setThreshold(20);
		shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 24.8f}).build());
		assertEquals(1, mCalls.size());

		// onStop must unregister from the SensorManager, and onResume must register exactly once
		// again.
		shake.onStop();
		assertTrue(shadow.getListeners().isEmpty());
		shake.onResume();
		assertEquals(1, shadow.getListeners().size());
	}

	@Test
	public void swipeDetectorReportsMovesPastTheSlop() {
		SwipeDetector swipe = new SwipeDetector(mContext) {
			public void onRightToLeftSwipe() { mCalls.add("left"); }
			public void onLeftToRightSwipe() { mCalls.add("right"); }
			public void onTopToBottomSwipe() { mCalls.add("down"); }
			public void onBottomToTopSwipe() { mCalls.add("up"); }
		};
		// Every move starts at 400,400. Each 300 px move fires one direction, while the 5 px move
		// stays inside the touch slop and is not consumed.
		float[][] moves = {{-300, 0}, {300, 0}, {0, 300}, {0, -300}, {5, 5}};
		List<Boolean> consumed = new ArrayList<>();
		for (float[] move : moves) {
			swipe.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 400, 0));
			consumed.add(swipe.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400 + move[0], 400 + move[1], 0)));
		}
		assertEquals(List.of("left", "right", "down", "up"), mCalls);
		assertEquals(List.of(true, true, true, true, false), consumed);
	}

	@Test
	public void waterLayersFadeIntoEachOther() throws InterruptedException {
		WaterObject water = new WaterObject(StandInGpu.GL, 900, texture(), texture(), texture(), texture(), .3f, .5f, .5f);
		StandInGpu.takeDrawn();
		Set<String> alphas = new HashSet<>();
		for (int i = 0; i < 9; i++) {
			water.draw(480, 800, 0, 1000, 800);
			List<float[]> layers = StandInGpu.takeDrawn();
			assertEquals(3, layers.size());
			// at its own place, or up to 0.06 left and up of it, and half the total height
			for (float[] layer : layers) {
				// The x window is 240 to 300, that is .3 of the total width 1000 less up to 60.
				// The y window is 352 to 400, that is .5 of 800 less up to 48.
				assertEquals(270, layer[StandInGpu.X], 30.01);
				assertEquals(376, layer[StandInGpu.Y], 24.01);
				assertEquals(400, layer[StandInGpu.HEIGHT], 0.01);
			}
			// the layer drawn first is fully there, the two over it fade
			assertEquals(1, layers.get(0)[StandInGpu.ALPHA], 0.01);
			alphas.add(layers.get(1)[StandInGpu.ALPHA] + " " + layers.get(2)[StandInGpu.ALPHA]);
			Thread.sleep(100);
		}
		// Nine draws 100 ms apart must give more than four distinct alpha pairs, so the two upper
		// layers keep fading rather than holding still.
		assertTrue(alphas.toString(), alphas.size() > 4);
	}

	@Test
	public void bitmapLoaderHalvesByLevelAndFailsSoftly() {
		Resources res = mContext.getResources();
		// the 128x128 tree at sample level 1, and at detail level 4 for at least 40x40
		assertEquals(64, BitmapLoader.loadBitmapSafe(R.drawable.apfelbaum4, res, 1).getWidth());
		// Worked: 128 halves once to 64 and stays at least 40, but a second halving gives 32,
		// which is below 40, so sampleLevel is 1. Detail level 4 then gives 1 + 5 - 4 = 2, hence
		// inSampleSize 4 and width 32.
		assertEquals(32, BitmapLoader.loadBitmapSafe(R.drawable.apfelbaum4, res, 40, 40, 4).getWidth());
		// Resource id 0 cannot be decoded, and the caller gets null rather than an exception.
		assertNull(BitmapLoader.loadBitmapSafe(0, res, 0));
	}

	@Test
	public void shadeChangesFromStartToEndColor() {
		ShadeChangeObject shade = new ShadeChangeObject(StandInGpu.GL, texture(), true) {
			@Override
			public void onShadeChangeComplete() {
				mCalls.add("complete");
			}
		};
		// This is a 1000 ms change from red to blue with alpha 255 throughout. The clock moves 500
		// ms between draws, so the three draws fall at 0, 500 and 1000 ms.
		shade.startShadeChange(1000, Color.RED, Color.BLUE, 255, 255);
		float[][] colors = new float[3][];
		for (int i = 0; i < 3; i++) {
			StandInGpu.takeDrawn();
			shade.draw(480, 800, 0, 1000, 800);
			float[] quad = StandInGpu.takeDrawn().get(0);
			colors[i] = new float[] {quad[StandInGpu.RED], quad[StandInGpu.GREEN], quad[StandInGpu.BLUE]};
			assertFalse(mCalls.contains("complete"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		// red, then magenta on the shorter way round the hue circle, then blue
		assertArrayEquals(new float[] {1, 0, 0}, colors[0], 0.01f);
		assertArrayEquals(new float[] {1, 0, 1}, colors[1], 0.01f);
		assertArrayEquals(new float[] {0, 0, 1}, colors[2], 0.01f);
		// The first draw after the end time reports completion, exactly once.
		shade.draw(480, 800, 0, 1000, 800);
		assertEquals(List.of("complete"), mCalls);

		// frames that miss the end time still end on the end colour and alpha
		shade.startShadeChange(1000, Color.BLUE, Color.GREEN, 255, 51);
		for (int i = 0; i < 2; i++) {
			// Two 700 ms steps put the second draw at 1400 ms, past the 1000 ms end. That draw
			// must land exactly on green.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
			StandInGpu.takeDrawn();
			shade.draw(480, 800, 0, 1000, 800);
		}
		float[] end = StandInGpu.takeDrawn().get(0);
		assertArrayEquals(new float[] {0, 1, 0, 0.2f}, new float[] {end[StandInGpu.RED], end[StandInGpu.GREEN],
				end[StandInGpu.BLUE], end[StandInGpu.ALPHA]}, 0.01f);
	}
}
