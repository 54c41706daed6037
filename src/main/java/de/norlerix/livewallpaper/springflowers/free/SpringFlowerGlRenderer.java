/*
 * Builds the flower scene for the base renderer. initTextures() loads one texture per drawable
 * resource, plus an empty background texture that is added to mTextureList directly.
 * buildDisplayObjectList() then clears mSwayObjects and refills it in this order: background, sun
 * object, falling petals, and swaying flower and tree objects that use those textures. It calls
 * sortZ() at the end. The mShowRedTulipans flag changes the number and positions of several flower
 * groups. showRedTulips() only sets that flag and requests a reload, so the list is rebuilt with
 * the new layout.
 */
package de.norlerix.livewallpaper.springflowers.free;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;

import javax.microedition.khronos.opengles.GL10;

public class SpringFlowerGlRenderer extends DroidTecGlRenderer {
	private Texture mPetal1;
	private Texture mPetal2;
	private Texture mPetalSingle1;
	private Texture mPetalSingle2;
	private Texture mBackgroundTexture;
	private Texture mWhiteMany;
	private Texture mYellowMany;
	private Texture mPink1;
	private Texture mBlank1;
	private Texture mBlue1;
	private Texture mTree1;
	private boolean mShowRedTulipans=true;

	public SpringFlowerGlRenderer(Context context, Handler handler,
			AlarmManager alarmManager) {
		super(context, handler, alarmManager);
	}

	@Override
	protected void initTextures(GL10 gl) {
		// Unlike the other textures, the background texture is made without a drawable resource,
		// so it stays empty here.
		mBackgroundTexture = new Texture(gl);
		mTextureList.add(mBackgroundTexture);

		mPetal1 = initTexture(gl, R.drawable.bluete_gesamt1, true);
		mPetal2 = initTexture(gl, R.drawable.bluete_gesamt2, true);
		mPetalSingle1 = initTexture(gl, R.drawable.bluete2, true);
		mPetalSingle2 = initTexture(gl, R.drawable.bluete3, true);
		mWhiteMany = initTexture(gl, R.drawable.manywhiteflowersconcat);

		mYellowMany = initTexture(gl, R.drawable.manyyellowflowers_onelayer);
		mPink1 = initTexture(gl, R.drawable.pink_singlebig);
		mBlank1 = initTexture(gl, R.drawable.smallwhiteempty);
		mBlue1 = initTexture(gl, R.drawable.bauernbuebchen_pub);
		mTree1 = initTexture(gl, R.drawable.apfelbaum4);
	}

	@Override
	protected void buildDisplayObjectList() {
		// The list is cleared and refilled while mDrawLock is held. Any code that also locks
		// mDrawLock therefore never sees a half-built list.
		synchronized (mDrawLock) {
			mSwayObjects.clear();

			mBackground = new StandardDrawObject(mGL, mBackgroundTexture);
			mSwayObjects.add(mBackground);
			mSunUpDown = new SunUpDown2(mGL, mBlank1, mHandler, mAlarmManager, mContext, false);
			mSwayObjects.add(mSunUpDown);

			// Three passes each add five falling petals, 15 in all. Each pass moves the petals 0.1
			// to the right, so the first mPetal1 lands at -0.60, -0.50 and -0.40.
			for(int i=0; i<3; i++){
			mSwayObjects.add(new FallObject(mGL, 44444, mPetal1, .06f, -.60f + 0.1f*i,-.15f, true, 36f, -3.3f));
			mSwayObjects.add(new FallObject(mGL, 44444, mPetal2, .06f, -.30f + 0.1f*i,-.15f, true, 33f, -3.2f));
			mSwayObjects.add(new FallObject(mGL, 44444, mPetal1, .06f, 0f+0.1f*i,-.15f, true, 30f, -3.1f));

			mSwayObjects.add(new FallObject(mGL, 44444, mPetalSingle1, 0.027272725f,  -.55f + 0.1f*i,-.15f, true, 31f, -10f));
			mSwayObjects.add(new FallObject(mGL, 44444, mPetalSingle2, 0.027272725f,  -.40f + 0.1f*i,-.15f, true, 34f, -10f));
			}
			
			// With red tulips shown, the white clumps move 0.12 to the right instead of 0.08. The
			// first one then sits at 0.67 instead of 0.63.
			float xw = mShowRedTulipans?.12f:.08f;
			mSwayObjects.add(new SwayObject(mGL, 7000, mWhiteMany, .53f, .55f+xw, 0.96f+0.08f, -2.5f, 1.3f, false, 1.3f));
			mSwayObjects.add(new SwayObject(mGL, 7000, mWhiteMany, .53f, .47f+xw, 1.07f+0.08f, -2.0f, 2.5f, false, 1.3f));
			mSwayObjects.add(new SwayObject(mGL, 7000, mWhiteMany, .53f, .56f+xw, 1.22f+0.08f, -2.5f, 4.7f, false, 1.3f));
			addRemoveRabbit();
			// With red tulips shown, the yellow clumps move up by 0.05, so the first sits at 0.83
			// instead of 0.88. The fourth clump at x 0.44 is added only without them.
			float yy = mShowRedTulipans?-.05f:0f;
			
			mSwayObjects.add(new SwayObject(mGL, 9000, mYellowMany, .360f, 0.29000002f, .88f+yy, 0.5f, 2.6f, false, 5f));
			mSwayObjects.add(new SwayObject(mGL, 9000, mYellowMany, .360f, .25f, .81f+yy, -2.5f, 1.7f, false, 5f));
			mSwayObjects.add(new SwayObject(mGL, 9000, mYellowMany, .360f, .32f, .74f+yy, -1f, 0.8f, false, 5.0f));
			if(!mShowRedTulipans)
				mSwayObjects.add(new SwayObject(mGL, 11000, mYellowMany, .360f, .44f, .58f, 0f, 2f, false, 4f));

			mSwayObjects.add(new SwayObject(mGL, 11000, mBlue1, .33f, .00f, 1.38f, -1f, 5.3f, false, 3f));
			mSwayObjects.add(new SwayObject(mGL, 11000, mBlue1, .33f, .03f, 1.1f, -2f, 4.0f, false, 3f));
			mSwayObjects.add(new SwayObject(mGL, 11000, mBlue1, .33f, .05f, .93f, -1f, 3.0f, false, 3f));
			mSwayObjects.add(new SwayObject(mGL, 11000, mBlue1, .33f, .01f, .8f, 0f, 2.0f, false, 3f));

			
			// With red tulips shown, only three pink objects are added instead of five. Their x
			// positions and the last two arguments also change slightly.
			mSwayObjects.add(new SwayObject(mGL, 9000, mPink1, .410f, mShowRedTulipans?.895f:.88f, .9f, mShowRedTulipans?0:4, 20f));
			mSwayObjects.add(new SwayObject(mGL, 9000, mPink1, .410f, mShowRedTulipans?.835f:.83f, .8f, 12.0f, 11.0f));
			if(!mShowRedTulipans){
			mSwayObjects.add(new SwayObject(mGL, 9000, mPink1, .410f, .76f, .7f, 15f, 6.0f));
			mSwayObjects.add(new SwayObject(mGL, 9000, mPink1, .410f, .963f, .64f, -4f, 14.0f));
			}
			mSwayObjects.add(new SwayObject(mGL, 11000, mPink1, .410f, mShowRedTulipans?.96f:.97f, .59f, 2f, mShowRedTulipans?13:5));

			mSwayObjects.add(new SwayObject(mGL, 12000, mTree1, 2.35f, 0.80f, .52f, 0f, 0.8f));
			mSwayObjects.add(new SwayObject(mGL, 14000, mTree1, 1.45f, 0.20f, .54f, -12f, 1.0f));
			mSwayObjects.add(new SwayObject(mGL, 14000, mTree1, 2.35f, 0.27f, .51f, 9.7f, .7f, true));

			sortZ();

		}
	}
	
	@Override
	public void showRedTulips(boolean show)
	{
		// Only an actual change reloads; the reload happens on the next frame in the GL thread
		if(mShowRedTulipans != show)
		{
			mShowRedTulipans = show;
			mReloadRenderer = true;
		}
	}

}
