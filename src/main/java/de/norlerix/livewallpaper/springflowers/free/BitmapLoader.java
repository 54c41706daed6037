package de.norlerix.livewallpaper.springflowers.free;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

/**
 * Decodes drawables, smaller for lower detail levels, without letting a failure stop the wallpaper.
 */
public class BitmapLoader {

	/**
	 * Decodes the drawable halved as often as it stays at least reqWidth x reqHeight, then halved
	 * once more for each detail level below 5.
	 * 
	 * @return the bitmap, or null if it can't be decoded
	 */
	public static Bitmap loadBitmapSafe(int resId, Resources res, int reqWidth, int reqHeight, int detailLevel) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int sampleLevel = 0;
		while ((options.outWidth >> (sampleLevel + 1)) >= reqWidth && (options.outHeight >> (sampleLevel + 1)) >= reqHeight) {
			sampleLevel++;
		}
		return loadBitmapSafe(resId, res, sampleLevel + 5 - detailLevel);
	}

	/**
	 * Decodes the drawable at 1/2^sampleLevel of its size; levels below 0 count as 0.
	 * 
	 * @return the bitmap, or null if it can't be decoded
	 */
	public static Bitmap loadBitmapSafe(int resId, Resources res, int sampleLevel) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1 << Math.max(0, sampleLevel);
		try {
			return BitmapFactory.decodeResource(res, resId, options);
		} catch (OutOfMemoryError e) {
			Log.e(StaticSpecials.TAG, "Not enough memory for drawable " + resId, e);
		} catch (RuntimeException e) {
			Log.e(StaticSpecials.TAG, "Can't decode drawable " + resId, e);
		}
		return null;
	}
}
