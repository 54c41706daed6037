/*
 * Shows a start screen with a welcome line above two inflated layouts and sends the user to the
 * system live wallpaper chooser. The chooser opens when setWallpaper is called, or straight from
 * onCreate when the welcome flag is off. While the chooser is up, a repeating toast tells the user
 * what to pick. When the chooser returns, the activity finishes, unless starting the chooser
 * failed and mDoNotStop was set. showPreferences opens the settings activity instead.
 */
package de.norlerix.livewallpaper.springflowers.free;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class StartSettingsActivity extends Activity {
	private static final int REQUEST_CODE = 1;
	private boolean mDoNotStop = false;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before the layout is built and before mShowWelcome is read further down.
		DroidTecLiveWallpaperSettings.decideRegionSpecifics(this);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout buttonsLayout = (LinearLayout)inflater.inflate(R.layout.start_settings, null);
		RelativeLayout imageLayout = (RelativeLayout)inflater.inflate(R.layout.centered_image, null);
		buttonsLayout.addView(imageLayout);
		
		// add welcome text
		TextView welcome = new TextView(this);
		welcome.setText(R.string.welcome);
		welcome.setTextColor(Color.WHITE);
		welcome.setTextSize(28f);
		welcome.setPadding(14, 9, 9, 0);
		// Index 0 puts the welcome text above the button layout's own children and the image
		// layout appended after them.
		buttonsLayout.addView(welcome, 0);

		setContentView(buttonsLayout);
		
		// With the welcome screen turned off, the chooser opens at once; null is fine because
		// setWallpaper never reads its argument.
		if (!DroidTecLiveWallpaperSettings.mShowWelcome) {
			setWallpaper((View) null);
		}
	}
	
	public void setWallpaper(View view) {
		try {
			final String info = String.format(getResources().getString(R.string.wallpaper_choose), getResources().getString(R.string.app_name));
			final Toast toast = Toast.makeText(this, info, Toast.LENGTH_LONG);
			toast.show();
			// Ticks every 1000 ms for 9000 ms, re-showing the same toast each time, so the hint
			// stays up longer than a single long toast.
			CountDownTimer countTimer = new CountDownTimer(9000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					//already showed longer as usual -> show again
					toast.show();
				}
				
				@Override
				public void onFinish() {
					//already showed longer as usual -> show again
					toast.show();
				}
			};
			countTimer.start();
			
			try {
				Intent intent = new Intent();
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				startActivityForResult(intent, REQUEST_CODE);
			}
			catch (Exception err) {
				// live wallpaper chooser not available: keep activity open and inform the user
				mDoNotStop = true;
				// The timer and first toast are cancelled so later re-shows cannot replace this
				// failure message.
				Toast toastShow = Toast.makeText(this, R.string.live_wallpaper_feature_no, Toast.LENGTH_LONG);
				countTimer.cancel();
				toast.cancel();
				toastShow.show();
			}
		}
		catch (Exception e) {
			// Any other failure, such as resource lookup or formatting, just closes the activity.
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// automatically finish activity if wallpaper is selected and available
		if (requestCode == REQUEST_CODE) {
			// mDoNotStop is a one-shot flag: it blocks one finish and is then cleared.
			if (!mDoNotStop)finish();
			else mDoNotStop = false;
		}
	}
	
	public void showPreferences(View view) {
		Intent i = new Intent(this, DroidTecLiveWallpaperSettings.class);
		// The two flags are distinct bits, so adding them gives the same value as OR-ing them.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(i);
	}
}
