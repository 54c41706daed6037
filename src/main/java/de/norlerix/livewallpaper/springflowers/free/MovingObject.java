package de.norlerix.livewallpaper.springflowers.free;

import javax.microedition.khronos.opengles.GL10;

/**
 * A StandardDrawObject that runs through a cycle of the given length again and again.
 */
public class MovingObject extends StandardDrawObject {

	/**
	 * Relative Z; above 10, as here by default, SwayObject derives it from its root height.
	 */
	protected float mGfxRelZ = 11;

	private final int mCycleTime;

	private final long mCycleStart = System.currentTimeMillis();

	public MovingObject(GL10 gl, Texture tex, int aCycleTime) {
		super(gl, tex);
		mCycleTime = aCycleTime;
	}

	/**
	 * Creates an object without own GL resources, for objects that draw others.
	 */
	public MovingObject(int aCycleTime) {
		super();
		mCycleTime = aCycleTime;
	}

	/**
	 * Share of the running cycle, from 0 to below 1. Example: 3500 ms into a 7000 ms cycle gives
	 * 0.5.
	 */
	protected float getCycleTimeProgress() {
		return (float) ((System.currentTimeMillis() - mCycleStart) % mCycleTime) / mCycleTime;
	}
}
