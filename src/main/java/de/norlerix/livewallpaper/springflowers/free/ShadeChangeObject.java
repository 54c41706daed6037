package de.norlerix.livewallpaper.springflowers.free;

import android.graphics.Color;
import android.os.SystemClock;

import javax.microedition.khronos.opengles.GL10;

/**
 * This DrawObject can be used to change a shade
 * in a time-dependent manner. After completion, an onshadeChangeComplete function will be called.
 */
public class ShadeChangeObject extends ShadeDrawObject3
{
	/**
	 * Default duration; draw() divides elapsed time by this, so a value of 0 makes any started
	 * change count as finished on the first frame after it starts.
	 */
	private int mChangeTime = 1000;
	private int mAlphaStart=127;
	private int mAlphaEnd = 127;
	/**
	 * Negative means no change is running, and draw() then reuses mLastCol and mLastAlpha.
	 */
	protected long mChangeStart=-1;
	float[] mHsvStart = new float[3];
	float[] mHsvEnd = new float[3];
	float[] mHsvAct = new float[3];
	protected boolean mDisplayDefault=true;
	protected int mLastAlpha=-1, mLastCol=-1;
	private boolean mDoDrawShade=true;

	public ShadeChangeObject(GL10 gl, Texture texture, boolean doDrawShades)
	{
		super(gl, texture);
		mDoDrawShade = doDrawShades;
	} 
	
	
	protected int getShadeChangeColor(float changeFrac, int colorStart, int colorEnd, int alphaStart, int alphaEnd)
	{
		int r, g, b;
		r = Color.red(colorStart);
		g = Color.green(colorStart);
		b = Color.blue(colorStart);
		Color.RGBToHSV(r, g, b, mHsvStart);
		r = Color.red(colorEnd);
		g = Color.green(colorEnd);
		b = Color.blue(colorEnd);
		Color.RGBToHSV(r, g, b, mHsvEnd);
		
		/*
		 * Take the shorter way around the hue circle
		 */ 
		float h0 = mHsvEnd[0] - mHsvStart[0];
		// Example: start hue 10, end 350 gives 340, so the start becomes 370 and the hue moves
		// 370→350, 20 degrees instead of 340.
		if(h0 > 180)
			mHsvStart[0] += 360;
		else if(h0 < -180)
			mHsvEnd[0] += 360;


		// The modulo brings hues raised past 360 by the shift back into range, e.g. 370 → 10.
		mHsvAct[0] = (mHsvStart[0] + (mHsvEnd[0] - mHsvStart[0]) * changeFrac) % 360;
		mHsvAct[1] = mHsvStart[1] + (mHsvEnd[1] - mHsvStart[1]) * changeFrac;
		mHsvAct[2] = mHsvStart[2] + (mHsvEnd[2] - mHsvStart[2]) * changeFrac;
		int colAlpha= (int) (alphaStart + (alphaEnd-alphaStart) * changeFrac);
		return Color.HSVToColor(colAlpha, mHsvAct);
	}

	/**
	 * Only stores the endpoints and start time; colours are computed per frame in draw() from the
	 * elapsed time.
	 */
	public void startShadeChange(int changeTimeInMillisec, int colorStart, int colorEnd, int alphaStart, int alphaEnd)
	{
		mChangeTime = changeTimeInMillisec;
		mAlphaStart = alphaStart;
		mAlphaEnd = alphaEnd;
		// elapsedRealtime is monotonic, so wall-clock changes do not jump the fade.
		mChangeStart = SystemClock.elapsedRealtime();
		
		int r, g, b;
		r = Color.red(colorStart);
		g = Color.green(colorStart);
		b = Color.blue(colorStart);
		Color.RGBToHSV(r, g, b, mHsvStart);
		r = Color.red(colorEnd);
		g = Color.green(colorEnd);
		b = Color.blue(colorEnd);
		Color.RGBToHSV(r, g, b, mHsvEnd);
		
		/*
		 * Take the shorter way around the hue circle
		 */ 
		float h0 = mHsvEnd[0] - mHsvStart[0];
		if(h0 > 180)
			mHsvStart[0] += 360;
		else if(h0 < -180)
			mHsvEnd[0] += 360;
	}
	
	
	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth, int totalHeight) 
	{
		float changeFrac;
		// If the change has finished, onShadeChangeComplete() may start a new one, and the loop
		// picks it up in the same frame. Otherwise this frame draws the end values, which then
		// stay as the last values.
		do
		{
			if(mChangeStart < 0)
			{
				//Last values are in mLastAlpha, mLastCol - set display params
				if(!mDisplayDefault ||  mLastAlpha < 0 )	//Nothing viable so far
					return;
				// -1 skips the interpolation below, so the last stored colour and alpha are drawn.
				changeFrac = -1;
				break;	//Draw with last values
			}

			long diff = SystemClock.elapsedRealtime() - mChangeStart;

			// Example: 500 ms into a 1000 ms change gives 0.5.
			changeFrac = (float) diff / mChangeTime;

			// Exactly 1 does not complete; that frame draws the end colour and a later frame
			// completes.
			if(changeFrac > 1)	//Change finished
			{
				mChangeStart = -1;
				onShadeChangeComplete();
				if(mChangeStart < 0)
					changeFrac = 1;
			}
		} while(changeFrac > 1);

		if(changeFrac>=0)
		{
			mHsvAct[0] = (mHsvStart[0] + (mHsvEnd[0] - mHsvStart[0]) * changeFrac) % 360;
			mHsvAct[1] = mHsvStart[1] + (mHsvEnd[1] - mHsvStart[1]) * changeFrac;
			mHsvAct[2] = mHsvStart[2] + (mHsvEnd[2] - mHsvStart[2]) * changeFrac;
			// Colour is opaque here; alpha is tracked separately in mLastAlpha and handed to
			// setShade.
			mLastCol = Color.HSVToColor(mHsvAct);
			mLastAlpha = (int) (mAlphaStart + (mAlphaEnd-mAlphaStart) * changeFrac);
		}

		setShade(mLastCol, mLastAlpha);

		// The shade is still updated when drawing is off, so getActShadeColor() keeps following
		// the fade.
		if(mDoDrawShade)
			super.draw(canvasWidth, canvasHeight, offsetMove, totalWidth, totalHeight);
	}

	/**
	 * Called from draw() when a change runs past its time and from startShadeChange().
	 */
	public void onShadeChangeComplete()
	{
		//Overwrite if needed
	}

	/**
	 * Ends the running shade change and calls onShadeChangeComplete().
	 */
	public void startShadeChange()
	{
		mChangeStart = -1;
		onShadeChangeComplete();
	
	}
}
