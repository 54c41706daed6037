/*
 * Gathers the fixed tuning values shared by the wallpaper: animal sizes and timing, background
 * image dimensions, preference and rater store names, and the sun color sequence. It also builds
 * the promotional view shown in the settings screen. The sun colors pair with SunUpDown2, which
 * blends between neighbouring entries of mSunColors.
 */
package de.norlerix.livewallpaper.springflowers.free;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class StaticSpecials {
	public static final String TAG = "de.norlerix.livewallpapers.springflowers";
	public static final int RABBITMOVES = 14;
	public static final float RABBITSIZE = 0.45f;
	public static final int RABBITTIME = 50000;
	public static final float EGGSIZE = 0.3f;

	public static final float PREVIEW_OFFSET = 0.2f;
	
	// static background sizes
	static final int BACKGROUND_IMG_ID = R.drawable.background3_2048_1024;
	/**
	 * Width and height of the usable area of the background bitmap, in source pixels; the full
	 * height equals the used height.
	 */
	static final int BACKGROUND_ORG_USE_WIDTH = 1638;
	static final int BACKGROUND_ORG_USE_HEIGHT = 1024;
	static final int BACKGROUND_ORG_FULL_HEIGHT = 1024;
	//static final constants
	public static final int PREFERENCES_XML = R.xml.springflowers_settings;
	public static final float ANIMAL_MIN_Y = 0.65f;
	public static final float ANIMAL_RANGE_Y = 0.30f;

	public static final float mTopFract = 0.4f;
	public static final float FALL_OBJECT_STD_CIRCLE_ROOT = -2f;
	public static final boolean rabbitEnabledDefault = false;
	/**
	 * Unlike rabbitEnabledDefault this one is not final, so it can be reassigned at run time.
	 */
	public static boolean fallingEnabledDefault = true;
	public static final int BACKGROUND_BLENDFUNC = 0;
	public static final int OBJECT_RAIN_ALPHA = 199;
	public static final String FREE_RATER_SETTINGS = "de.norlerix.livewallpapers.springflowers.free.apprater";
	public static final String FREE_SETTINGS = "de.norlerix.livewallpapers.springflowers.free.settings";
	public static final String FULL_RATER_SETTINGS="de.norlerix.livewallpapers.springflowers.full.apprater";
	public static final String FULL_SETTINGS = "de.norlerix.livewallpapers.springflowers.full.settings";
	public static final String PREFERENCE_NS = "de.norlerix.livewallpaper.springflowers.free";
	
	//auxiliary sun colors
	private static final int lightYellow = 	Color.rgb(255, 255, 213);
	private static final int orange = 		Color.rgb(255, 227, 177);
	private static final int verydarkblue = Color.rgb(82, 82, 97);
	private static final int lastred = 		Color.rgb(242, 158, 132);
	private static final int blacklastred = Color.rgb(165, 147, 132);
	// public sun colors sequence
	public static final int[] mSunColors = new int[] {Color.WHITE, Color.WHITE, lightYellow, orange, lastred, blacklastred, verydarkblue, verydarkblue};

	public static final int MAX_NON_PREMULTI_IMG_SIZE = 65536;

	protected static final boolean doZSortingRabbit = true;
	
	/**
	 * Returns a vertical LinearLayout with two product info views, each built by
	 * ProductInfoPreference.createProductInfoView from string resources and a drawable. The first
	 * is the full version and passes null as its start text. The second promotes another package
	 * and has its own start text.
	 */
	public static View createProductInfoPreferenceContents(Context context) {
		//add full version prereference
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		//promo
		View fullPage = ProductInfoPreference.createProductInfoView(context, null, R.drawable.ic_promo_256, 
    			context.getResources().getString(R.string.fullversion_pre_link),
    			context.getResources().getString(R.string.fullversion_link_name),
    			context.getResources().getString(R.string.fullversion_post_link),
    			context.getResources().getString(R.string.fullversion_promo_endtext),
    			context.getResources().getString(R.string.springflowers_full_package_name));
		
		//additional promo
		View tropicalBeach = ProductInfoPreference.createProductInfoView(context, 
				context.getResources().getString(R.string.extrapromo_starttext), 
				R.drawable.icon256_beach_externpromo, 
    			context.getResources().getString(R.string.extrapromo_pre_link),
    			context.getResources().getString(R.string.extrapromo_link_name),
    			context.getResources().getString(R.string.extrapromo_post_link),
    			context.getResources().getString(R.string.promo_endtext),
    			context.getResources().getString(R.string.tropicalbeach_free_package_name));
		
		// Add order sets the vertical order, with the full-version view on top.
		layout.addView(fullPage);
		layout.addView(tropicalBeach);
		return layout;
	}
}
