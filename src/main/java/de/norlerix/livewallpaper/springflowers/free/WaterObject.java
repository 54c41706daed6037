package de.norlerix.livewallpaper.springflowers.free;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A specialized MovingObject class for cycling a row of StandardDrawObjects fading into each other. 
 * (Simulates running water)
 */
public class WaterObject extends MovingObject  {

	/** Templates to choose from */
	private static final int TEMPLATES_NUM = 3;

	/**
	 * These are the three faded templates; mExtraWater is a fourth kept aside for swapping in.
	 */
	private final ArrayList<StandardDrawObject> mWaterList = new ArrayList<StandardDrawObject>();

	private int mStartDrawIndex = 0;
	
	private StandardDrawObject mExtraWater = null;
	
	private final float mGfxPosRelX, mGfxPosRelY, mGfxSizeRelY;

	private static final float FADE_TIME_FRACTION = 0.6f;



	public WaterObject(GL10 gl, int aCycleTime,
			Texture water1, Texture water2, Texture water3, Texture water4,
			float aGfxPosRelX, float aGfxPosRelY,
			float aGfxSizeRelY)
	{
		super(aCycleTime);
		mGfxPosRelX = aGfxPosRelX;
		mGfxPosRelY = aGfxPosRelY;
		mGfxSizeRelY = aGfxSizeRelY;

		this.mWaterList.add(new StandardDrawObject(gl, water1));
		this.mWaterList.add(new StandardDrawObject(gl, water2));
		this.mWaterList.add(new StandardDrawObject(gl, water3));
		this.mExtraWater = new StandardDrawObject(gl, water4);
		
		for(StandardDrawObject wso: this.mWaterList) {
			//set alignment
			wso.setXYRelative(mGfxPosRelX, mGfxPosRelY, 0.5f, mGfxSizeRelY);
		}
		this.mExtraWater.setXYRelative(mGfxPosRelX, mGfxPosRelY, 0.5f, mGfxSizeRelY);
	}

	/**
	 * Calculate the alpha for the passed element. Also updates the startDrawIndex.
	 * 
	 * @param aPos the position in the list that should get the alpha calculated
	 * @return an alpha value between 0 and 1
	 */
	protected float calcAlpha(int aPos) {
		float pathRel = this.getCycleTimeProgress();
		final float stepFraction = 1.0f / TEMPLATES_NUM;
		
		// Example at progress 0.5: basis 1 and calcRel 0.5. Positions 2, 0 and 1 get alpha 1, 0.75
		// and 0.25, and mStartDrawIndex becomes 2.
		int basis = (int)(pathRel / stepFraction);
		int todo = (aPos + basis) % TEMPLATES_NUM; 

		float alpha = 1.0f;
		if(todo > 0) {
			float calcRel = (pathRel - basis * stepFraction) / stepFraction;
			alpha = 1.0f - 0.5f * calcRel;
			if(todo > 1) {
				alpha -= 0.5f;
			}
		}
		// The start index steps back by one for each third of the cycle, wrapping into the list
		// range.
		this.mStartDrawIndex = 0 - basis;
		if(this.mStartDrawIndex < 0) {
			this.mStartDrawIndex += TEMPLATES_NUM;
		}
		return alpha;
	}
	
	/**
	 * Draw the objects, starting with the currently first active one <br>
	 * (Loops forever  - when one element has finished we start with the first again)
	 */
	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidth, int totalHeight) {	
		this.getCycleTimeProgress();
		
		// calcAlpha updates the index as a side effect, so a change marks the start of a new
		// third.
		int oldStartDrawIndex = this.mStartDrawIndex;
		
		for(StandardDrawObject wso: this.mWaterList) {
			wso.setAlpha(this.calcAlpha(this.mWaterList.indexOf(wso)));
		}
		// mStartDrawIndex was updated by calcAlpha
		if(this.mStartDrawIndex != oldStartDrawIndex) {
			if(Math.random() < 0.5) {
				//New flow - exchange the images
				this.mWaterList.add(this.mStartDrawIndex + 1, this.mExtraWater);
				// Inserting after the current element before removing it keeps the index valid,
				// even at the last position, where add appends. The size stays 3 and the spare
				// takes the old element's place. The element at the start index is then moved 0 to
				// 0.06 below the base position in x and y, since the product is taken before the
				// remainder.
				this.mExtraWater = this.mWaterList.remove(this.mStartDrawIndex);
			}
			//Position also changes
			this.mWaterList.get(this.mStartDrawIndex).setXYRelative(
				//x pos
				this.mGfxPosRelX - 1.0f * (float)Math.random() % 0.06f, 
				//y pos
				this.mGfxPosRelY - 1.0f * (float)Math.random() % 0.06f, 
				//scale
				0.5f, mGfxSizeRelY
			);
		}
		
		// Drawing starts at mStartDrawIndex and wraps, so each element is drawn once and later
		// ones cover earlier ones.
		for(int i = this.mStartDrawIndex; i < this.mWaterList.size() + this.mStartDrawIndex; i++) {
			this.mWaterList.get(i % mWaterList.size()).draw(canvasWidth, canvasHeight, offsetMove, totalWidth, totalHeight);
		}
	}
	
	/**
	 * Set an RGB color to add to the object. <br> 
	 * 
	 * @param aAddColor an RGB color value
	 */
	@Override
	public void setAddColor(int aAddColor) {	
		for(StandardDrawObject wso: mWaterList) {
			wso.setAddColor(aAddColor);
		}
		// The spare gets the tint too, so a swapped-in element matches the others.
		this.mExtraWater.setAddColor(aAddColor);
	} // public void setAddColor
}
