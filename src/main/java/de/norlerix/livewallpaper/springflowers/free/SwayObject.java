package de.norlerix.livewallpaper.springflowers.free;

import android.graphics.Color;

import javax.microedition.khronos.opengles.GL10;

/**
 * A specialized MovingObject class for objects that sway like a pendulum around their root point.
 * The swaying angle follows the cycle time progress.
 */
public class SwayObject  extends MovingObject {

	private boolean mWhiteToRed = false;
	private float mRotateYDeepRel = 1;
	
	/** relative x position of the root point, values from 0 to 1 */
	protected float mGfxRootPosRelX;
	
	/** relative y position of the root point, values from 0 to 1 */
	protected float mGfxRootPosRelY;
	
	private boolean mDoScale = true;
	private final float mGfxMaxRelY;
	protected final float mLeftDegree;
	
	protected float mAddDegree;

	/**
	 * -1000 and -1 mean "not drawn yet". getTopMiddle treats any negative mActScale or an angle
	 * of -1000 as uninitialized.
	 */
	private float mActDegrees = -1000;
	
	private float mActScale = -1;
	
	public class ObjectPositions {
		float topMiddleRelX = 0;
		float topMiddleRelY = 0;
	} // internal class ObjectPositions
	
	/**
	 * A specialized MovingObject class for objects that sway like a pendulum around their root point.
	 * 
	 * @param gl the GL context
	 * @param aCycleTime the duration of one swaying cycle
	 * @param tex the texture to draw
	 * @param gfxMaxRelY the image's height relative to the total height
	 * @param gfxRootPosRelX relative x position of the root point 0..1
	 * @param gfxRootPosRelY relative y position of the root point 0..1
	 * @param aLeftDegree the left border of the pendulum movement. Complete movement range is from this point to the right border.
	 * @param aRightDegree the range added to the left border for the pendulum movement.
	 */
	public SwayObject(GL10 gl, int aCycleTime, Texture tex, float gfxMaxRelY,
			float gfxRootPosRelX, float gfxRootPosRelY, 
			float aLeftDegree, float aRightDegree) 
	{
		super(gl, tex, aCycleTime);
		mGfxMaxRelY = gfxMaxRelY;
		mGfxRootPosRelX = gfxRootPosRelX;
		mGfxRootPosRelY = gfxRootPosRelY;
		mLeftDegree = aLeftDegree;
		mAddDegree = aRightDegree;
	}	
	
	/**
	 * A specialized MovingObject class for objects that sway like a pendulum around their root point.
	 * 
	 * This constructor additionally allows tinting the object reddish.
	 * 
	 * @param gl the GL context
	 * @param aCycleTime the duration of one swaying cycle
	 * @param tex the texture to draw
	 * @param gfxMaxRelY the image's height relative to the total height
	 * @param gfxRootPosRelX relative x position of the root point 0..1
	 * @param gfxRootPosRelY relative y position of the root point 0..1
	 * @param aLeftDegree the left border of the pendulum movement. Complete movement range is from this point to the right border.
	 * @param aRightDegree the range added to the left border for the pendulum movement.
	 * @param aWhiteToRed switches the reddish tint ON
	 */
	public SwayObject(GL10 gl, int aCycleTime, Texture tex, float gfxMaxRelY,
			float gfxRootPosRelX, float gfxRootPosRelY, 
			float aLeftDegree, float aRightDegree, boolean aWhiteToRed) 
	{
		this(gl, aCycleTime, tex, gfxMaxRelY, gfxRootPosRelX, gfxRootPosRelY, 
			aLeftDegree, aRightDegree);
		mWhiteToRed = aWhiteToRed;
	}	

	public SwayObject(GL10 gl, int aCycleTime, Texture tex, float gfxMaxRelY,
			float gfxRootPosRelX, float gfxRootPosRelY, 
			float aLeftDegree, float aRightDegree, boolean aWhiteToRed, float aRotateYDeepRel) 
	{
		this(gl, aCycleTime, tex, gfxMaxRelY, gfxRootPosRelX, gfxRootPosRelY, 
				aLeftDegree, aRightDegree, aWhiteToRed);
		mRotateYDeepRel = aRotateYDeepRel;
	}	
	public SwayObject(GL10 gl, int aCycleTime, Texture tex, float gfxMaxRelY,
			float gfxRootPosRelX, float gfxRootPosRelY, 
			float aLeftDegree, float aRightDegree, boolean aWhiteToRed, float aRotateYDeepRel,
			boolean aDoScale) 
	{
		this(gl, aCycleTime, tex, gfxMaxRelY, gfxRootPosRelX, gfxRootPosRelY, 
				aLeftDegree, aRightDegree, aWhiteToRed, aRotateYDeepRel);
		mDoScale = aDoScale;
	}	

	/**
	 * Draw the object
	 */
	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth, int totalHeight) {
		
		float w = mGfxRootPosRelX * totalWidth;
		float h = mGfxRootPosRelY * totalHeight;
		// The scale is stored before the visibility check, as isVisible needs it. The angle is
		// only set once the object was visible.
		this.mActScale = calcScale(totalHeight, h);

		float progress = this.getCycleTimeProgress(); 
		boolean vis = isVisible(totalWidth, offsetMove, canvasWidth, (int)(this.getDirectDrawWidth()*this.mActScale),(int)w);
		if (vis) {
			// Triangle wave: the angle rises from mLeftDegree to mLeftDegree + mAddDegree in the
			// first half cycle and falls back in the second. With left -10 and add 20, progress
			// 0.25 gives 0, 0.5 gives 10, and 0.75 gives 0 again.
			if(progress < 0.5) {
				this.mActDegrees = mLeftDegree + 2 * progress * mAddDegree;
			} else {
				this.mActDegrees = mLeftDegree + mAddDegree - 2 * (progress - 0.5f) * mAddDegree;
			}
			int col = Color.WHITE;
			if(this.mWhiteToRed) {
				col = Color.rgb(255, 200, 212);
			}

			// X centres the scaled image on the root and shifts it by the scroll offset. Y puts the
			// image's bottom edge on the root, so with the default rotateYDeepRel of 1 the sway
			// pivots at the root.
			this.mTextureSquare.draw(
					this.mGl, //Rotate
					this.mActDegrees, 
					this.mRotateYDeepRel,
					//X
					w - 0.5f * this.getDirectDrawWidth()*this.mActScale - offsetMove,
					//Y
					h - this.getDirectDrawHeight()*this.mActScale, 
					//wX
					this.getDirectDrawWidth() * this.mActScale, 
					//hY
					this.getDirectDrawHeight() * this.mActScale, 
					(int)(255.0*this.onGetAlpha()),
					StandardDrawObject.getBlendColor(this.mAddColor, col)
				);
		}
	}


	/**
	 * Calculate the scale of this object. <br>
	 * A formula that provides smoothly lower scales further away <br>
	 *  			   
	 * @param pdrawHeightAll the total height
	 * @param yPos the y position of the root point
	 * @return the scale factor
	 */
	protected float calcScale(float pdrawHeightAll, float yPos) {
		// The base scale makes the drawn height mGfxMaxRelY of the total height. With scaling on
		// it is multiplied by (yRel - 0.4) / 0.6. That gives 1 when yPos equals the total height,
		// 0.5 at yRel 0.7, 0 at 0.4, and a negative value below 0.4. Example: 0.2 * 1000 / 100 =
		// 2, which becomes 1 at yPos 700.
		float scale = mGfxMaxRelY * pdrawHeightAll / getDirectDrawHeight();
		if(this.mDoScale) {
			scale = ((yPos / pdrawHeightAll) - 0.4f) * scale / 0.6f;
		}
		return scale;
	}

	/**
	 * Get the Z position for this class
	 */
	@Override
	public float getZ() {
		// Values up to 10 are used as given. Larger ones derive depth from the root height: rootY
		// 1 gives 0 and rootY 0.4 gives 1.
		if (this.mGfxRelZ <= 10) {
			return this.mGfxRelZ;
		} else {
			return (1.0f - this.mGfxRootPosRelY) / 0.6f;
		}
	} 
	
	/**
	 * Be able to find the position of the end of the swaying object element. 
	 * This data is used to let plants grow smoothly.
	 * 
	 * returns a data structure with updated info about the position, or null if not drawn yet
	 */
	public ObjectPositions getTopMiddle(int pY, int pYMax, int pX, int pWidth) {
		ObjectPositions pos = null;
		if(this.mActScale < 0 || this.mActDegrees == -1000) { // not initialized yet
			pos = null;
		} else {
			pos = new ObjectPositions();
		
			// Here y is measured upward and flipped back in the result. Example: rootY 0.8, pYMax
			// 1000, scaled height 200 at 0 degrees gives h 200, y 400 and topMiddleRelY 0.6.
			// Positive angles move the tip to the right.
			float w = mGfxRootPosRelX * pWidth;
			float h = (1.0f - mGfxRootPosRelY) * pYMax;
			
			float x = w;
			float y = h;
			double alpha = Math.toRadians(this.mActDegrees);
			float hypotenuse = this.getDirectDrawHeight() * this.mActScale;
			y += (float)(hypotenuse * Math.cos(alpha));
			x += (float)(hypotenuse * Math.sin(alpha));
			
			pos.topMiddleRelX = x / pWidth;
			pos.topMiddleRelY = 1.0f - (y/pYMax);
		}
		return pos;
	}

	/**
	 * Be able to find the actual degree values for swaying. 
	 * This data is used to let other elements move along smoothly.
	 * 
	 * @return the current swaying angle in degrees
	 */
	public float getActDegrees() {
		return this.mActDegrees;
	}
}
