package de.norlerix.livewallpaper.springflowers.free;

import android.graphics.Bitmap;
import android.graphics.Color;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad placed either in absolute pixels or as fractions of the total width and height.
 */
public class StandardDrawObject implements IFlowerDrawable
{
	protected final GL10 mGl;
	private Texture mTexture = null;
	protected final TextureSquare mTextureSquare;
	protected int[] mTextureCrop = new int[4];
	public float mBitmapRatio = 1.0f;
	/**
	 * Example: 0.33 with totalHeight 1000 gives an object 330 high.
	 */
	private float mYFractionOfTotal; //Multiply with totalHeight to get actual object height
	
	private boolean mIsTopFront = false;
	protected int mAddColor = -1;
	private int mXPos = -1;
	private int mYPos=-1;
	private float mZPosRel = -1;
	private float mXPosRel = -1;
	private float mYPosRel = -1;
	private boolean mXYRelative=false;
	private boolean mIsScaled=false;
	private float mAlpha = 1;
	private boolean mIsVisible = true;
	/**
	 * Static: setAlwaysVisible() changes isVisible() for every instance.
	 */
	private static boolean mAlwaysVisible=false;
	
	/**
	 * Creates an object without GL resources; draw() does nothing for it.
	 */
	public StandardDrawObject()
	{
		mGl = null;
		mTextureSquare = null;
	}
	
	/**
	 * Positions are fractions of totalWidth/totalHeight, and the quad is scaled so its height is
	 * yFractionOfTotal of totalHeight.
	 */
	public StandardDrawObject(GL10 gl, Texture texture, float xPosRel, float yPosRel, float zPosRel, float yFractionOfTotal)
	{
		mGl = gl;
		setXYRelative(xPosRel, yPosRel, zPosRel, yFractionOfTotal);
		mTexture = texture;
		mTextureSquare = new TextureSquare();
		mTextureSquare.loadGLTexture(gl, texture);
	}
	
	
	public StandardDrawObject(GL10 gl, Texture texture, int xPos, int yPos, float zPosRel)
	{
		mGl = gl;
		mXPos = xPos;
		mYPos = yPos;
		mZPosRel = zPosRel;
		mTexture = texture;
		mTextureSquare = new TextureSquare();
		mTextureSquare.loadGLTexture(gl, texture);
		
	}
	
	/**
	 * Absolute position 0,0 with Z 1 and no scaling.
	 */
	public StandardDrawObject(GL10 gl, Texture texture)
	{
		this(gl, texture, 0, 0, 1f);
	}
	
	protected void setXYRelative(float xPosRel, float yPosRel, float zPosRel, float yFractionOfTotal)
	{
		mXPosRel = xPosRel;
		mYPosRel = yPosRel;
		mZPosRel = zPosRel;
		mXYRelative = true;
		mYFractionOfTotal = yFractionOfTotal;
		mIsScaled = true;
	}
	
	/**
	 * Needs the texture set by a constructor; the square is reloaded so the quad uses the new
	 * bitmap.
	 */
	public boolean loadTextureBitmap(Bitmap bitmap, int useWidth, int useHeight, boolean noPreMultiply)
	{
		boolean ok = mTexture.loadBitmap(bitmap, useWidth, useHeight, noPreMultiply);
		mTextureSquare.loadGLTexture(mGl, mTexture);
		return ok;
	}
	
	public boolean loadTextureBitmap(Bitmap bitmap, int useWidth, int useHeight, int blendFunc)
	{
		boolean ok = mTexture.loadBitmap(bitmap, useWidth, useHeight, false);
		mTexture.blendFunc = blendFunc;
		mTextureSquare.loadGLTexture(mGl, mTexture);
		return ok;
	}


	@Override
	public float getZ() {
		return mZPosRel;
		
	}

	public void setZ(float z)
	{
		mZPosRel = z;
	}
	
	
	public void setRatio(float ratio)
	{
		mBitmapRatio = ratio;
		
	}
	
	public int getDirectDrawWidth()
	{
		/* Scaled from the texture's used width */
		int result = -1;
		if(mTexture!=null)
			result = (int) (mTexture.useWidth * (0<=mBitmapRatio ? mBitmapRatio:1f));
		return result;
	}
	
	public int getDirectDrawHeight()
	{
		/* Scaled from the texture's used height */
		int result = -1;
		if(mTexture!=null)
			result = (int) (mTexture.useHeight * (0<=mBitmapRatio ? mBitmapRatio:1f));
		return result;
	}	

	public void setAlwaysFront(boolean alwaysFront)
	{
		mIsTopFront= alwaysFront;
	}

	@Override
	public boolean isAlwaysFront() {
		return mIsTopFront;
	}



	@Override
	public void setAddColor(int col) {
		mAddColor = col;
	}


/**
 * gfxRootPosX is the image centre. Example: width 200 at 100 spans 0..200, and touching the shown
 * range's edge still counts as visible.
 */
protected static boolean isVisible(int totalWidth, float offset, int canvasWidth, int bitmapWidth, int gfxRootPosX)
{
	//Visible if the image overlaps the currently shown horizontal range
	boolean result = true;
	if(!mAlwaysVisible)
	{
			int scrHi = gfxRootPosX + bitmapWidth/2;
			int scrLo = gfxRootPosX - bitmapWidth/2;
			result = !((scrHi < offset) ||
					(scrLo > (offset + canvasWidth)));
	}
	return result;	
}

	@Override
	public void draw(int canvasWidth, int canvasHeight, int offsetMove, int totalWidthIn, int totalHeightIn)
	{
		if(mGl != null)
			if(mTextureSquare != null)
				if(mIsVisible)
				{
					//Values to be used: either given relative to w/h or absolute
					float xVal, yVal;
					xVal = mXYRelative? mXPosRel*totalWidthIn : mXPos;
					yVal = mXYRelative? mYPosRel*totalHeightIn : mYPos;
					
					//If height is given in fractions of the full screen height \in [0..1], we have to scale the bitmaps to this size

					
					float scaleToF = 1f;
					if(mIsScaled)
					{
						float totalHeight = mYFractionOfTotal *totalHeightIn; //We want to scale to this
						
						//Base size of the texture is texture->useWidth/Height, so here we have to depart from this
						float directDrawHeight = getDirectDrawHeight(); 
						// Example: fraction 0.5 of 800 with a direct height of 200 gives scale 2.
						// Width uses the same factor, so the aspect ratio is kept.
						scaleToF = totalHeight/directDrawHeight;
					}

					// Only x follows offsetMove, so objects scroll horizontally. Alpha 0..1
					// becomes 0..255, e.g. 0.5 → 127.
					mTextureSquare.draw(mGl, 0, 0, xVal-offsetMove, yVal,
							getDirectDrawWidth()*scaleToF, getDirectDrawHeight()*scaleToF, (int) (255.0*this.onGetAlpha()), mAddColor );
				}
	}

	/**
	 * Overwrite this to get a varying alpha background
	 */
	public float onGetAlpha()
	{
		return mAlpha;
	}

	/**
	 * Sets a constant object alpha
	 */
	public void setAlpha(float alpha)
	{
		mAlpha = alpha;
	}

	/**
	 * Each channel of white is scaled by the texture channel over 255. Example: white red 200 and
	 * texture red 128 give 100.
	 */
	protected static int getBlendColor(int white, int textureColVal)
	{
		//Add red trasparency
		float trans = Color.red(textureColVal) / 255f;
		int red = (int) (Color.red(white) * trans);

		trans = Color.green(textureColVal) / 255f;
		int green = (int) (Color.green(white) * trans);

		trans = Color.blue(textureColVal) / 255f;
		int blue= (int) (Color.blue(white) * trans);
		
		trans = Color.alpha(textureColVal) / 255f;
		int alpha = (int) (Color.alpha(white) * trans);
		return Color.argb(alpha, red, green, blue);
	}

	/**
	 * Should this object be always visible. Default is false.
	 */
	public void setAlwaysVisible(boolean visible) {		 		
		StandardDrawObject.mAlwaysVisible = visible;
	}

	public void setVisible(boolean visible) {		
		mIsVisible = visible;
	}
	
	public int getTextureUseWidth()
	{
		return mTexture!=null?this.mTexture.useWidth:-1;
	}
	
	public int getTextureUseHeight()
	{
		return mTexture!=null?this.mTexture.useHeight:-1;
	}

	@Override
	public int getPreferredBlendFuncion() {
		return mTexture!=null?this.mTexture.blendFunc : -1;
	}


		
}
