package de.norlerix.livewallpaper.springflowers.free;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.text.DateFormat;
import java.util.Date;

public class TransparentLightAlarmActivity extends Activity {
	/** Start time of sunrise */
	private long mSunriseStartTime = -1;
	/** If set in landscape mode we don't wrap the text.
	 * Status changes are not important, so we don't care about recreating the activity.
	 */
	private boolean mIsLandscape = false;

	/**
	 * Only used to post mDimmer; no messages are handled.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	/**
	 * SharedPreferences to access the time span value of the sunrise setting. 
	 */
	private SharedPreferences mPrefs;
	
	/**
	 * Duration of sunrise in milliseconds
	 */
	private int mTotalTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.sunalarm);
		
		// show over the lock screen and the wallpaper, turn the screen on and keep it on
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		
		//Read and save the screen orientation
	    this.getOrientation();
	    
		//Install a listener for later orientation changes
		final OrientationEventListener orientationEventListener = 
			new OrientationEventListener(this) {
			
			@Override
			public void onOrientationChanged(int orientation) {
				TransparentLightAlarmActivity.this.getOrientation();
			}
		};
		
		// The preferences must be loaded before startSunrise reads the duration.
		mPrefs = this.getSharedPreferences(StaticSpecials.FREE_SETTINGS, MODE_PRIVATE);
		
		this.startSunrise();			
	}
	
	
	/**
	 * Read and save the screen orientation
	 */
	private void getOrientation() {
		//Set mIsLandscape
		final Display display = 
			((WindowManager)getSystemService(Context.WINDOW_SERVICE)).
			getDefaultDisplay();
		mIsLandscape = 
			(display.getWidth() > display.getHeight());
	}

	/**
	 * Raises the screen brightness step by step and updates the dismiss button text
	 */
	private final Runnable mDimmer = new Runnable() {
		@Override
		public void run() {
			// Runs only while the alarm flag is set. onDismissClicked clears it, which ends the
			// repost loop, and onDestroy removes the pending run.
			if(SunUpDown2.mAlarmRunning) {
				final WindowManager.LayoutParams lp = getWindow().getAttributes();
				if (mSunriseStartTime < 0) mSunriseStartTime = System.currentTimeMillis();
				// Brightness rises linearly from 0.1 to 1 over mTotalTime and stays at 1
				// afterwards. With 3 minutes (180000 ms), after 90 s the value is 0.5, giving
				// 0.55.
				float value = 1.0f - (mTotalTime -
						(System.currentTimeMillis() - mSunriseStartTime)) / (float)mTotalTime;
				// start with a min of 0.1f
				value = 0.1f + 0.9f * value;
				if(value > 1.0f) value = 1.0f;
				else if(value < 0.1f) value = 0.1f;

				lp.screenBrightness = value;
				getWindow().setAttributes(lp);

				Button dismissText = (Button) getWindow().findViewById(R.id.dismiss_button);
				if (dismissText != null) {
					CharSequence msg = getResources().getText(R.string.dismiss_light_alarm);
					Date time = new Date();
					DateFormat df = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
					dismissText.setText(df.format(time) + (mIsLandscape ? " " : "\n") + msg);
				}
				// Runs again every 500 ms, which also refreshes the clock on the button.
				mHandler.postDelayed(mDimmer, 500);
			}
		}
	};

	public void startSunrise() {
		// suntime is in minutes, 3 by default.
		mTotalTime = (int) (mPrefs.getFloat("suntime", 3.0f) * 60 * 1000);
		mDimmer.run();
	}
	
	
	public void onDismissClicked(View view) {
		mSunriseStartTime = -1;
		SunUpDown2.mAlarmRunning = false;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mDimmer);
		// Leaving with the back key ends the alarm as dismiss does; a rotation keeps it running.
		if (isFinishing()) SunUpDown2.mAlarmRunning = false;
	}
}
