package de.norlerix.livewallpaper.springflowers.free;

import javax.microedition.khronos.opengles.GL10;

/**
 * A specialized MovingObject class for a petal that falls through the scene once each cycle,
 * carried to the right by the wind and swinging like a pendulum around a point above it.
 */
public class FallObject extends MovingObject {

	/** Share of the total width that a petal drifts to the right during one fall */
	private static final float DRIFT_REL_X = 0.8f;

	/** How often a petal swings to and fro during one fall */
	private static final int SWINGS_PER_FALL = 6;

	private final float mGfxMaxRelY;
	private final float mStartRelX;
	private final float mStartRelY;
	private final boolean mSwing;
	private final float mSwingDegree;
	private final float mCircleRootRel;

	/**
	 * @param gl the GL context
	 * @param aCycleTime the duration of one fall
	 * @param tex the texture to draw
	 * @param gfxMaxRelY the petal's height relative to the total height
	 * @param startRelX relative x position of the start point
	 * @param startRelY relative y position of the start point; below 0 is above the top
	 * @param aSwing switches the swinging ON
	 * @param aSwingDegree the swing to each side in degrees
	 * @param aCircleRootRel y position of the swing's centre relative to the petal's height;
	 *          negative values lie above it, as StaticSpecials.FALL_OBJECT_STD_CIRCLE_ROOT
	 */
	public FallObject(GL10 gl, int aCycleTime, Texture tex, float gfxMaxRelY,
			float startRelX, float startRelY, boolean aSwing, float aSwingDegree, float aCircleRootRel)
	{
		super(gl, tex, aCycleTime);
		mGfxMaxRelY = gfxMaxRelY;
		mStartRelX = startRelX;
		mStartRelY = startRelY;
		mSwing = aSwing;
		mSwingDegree = aSwingDegree;
		mCircleRootRel = aCircleRootRel;
		// petals fall in front of the meadow
		setZ(-1);
	}

	/**
	 * Draw the petal; the parameters are those of IFlowerDrawable.draw
	 */
	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth, int totalHeight) {
		float progress = this.getCycleTimeProgress();
		float scale = mGfxMaxRelY * totalHeight / getDirectDrawHeight();
		float width = getDirectDrawWidth() * scale;
		float height = getDirectDrawHeight() * scale;
		// From the start point down until the petal has left the bottom. Example: start y -0.15
		// on a total height of 1000 is -150, and halfway through the cycle about 425.
		float x = (mStartRelX + DRIFT_REL_X * progress) * totalWidth;
		float y = mStartRelY * totalHeight + progress * ((1.0f - mStartRelY) * totalHeight + height);
		float degrees = 0;
		if (mSwing) {
			degrees = mSwingDegree * (float) Math.sin(2 * Math.PI * SWINGS_PER_FALL * progress);
		}
		this.mTextureSquare.draw(this.mGl, degrees, mCircleRootRel, x - 0.5f * width - offsetMove, y,
				width, height, (int) (255.0 * this.onGetAlpha()), this.mAddColor);
	}
}
