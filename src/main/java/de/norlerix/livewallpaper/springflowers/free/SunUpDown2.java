/*
 * Tracks how far the sun is down as a fraction, from 0 for full sun to 1 for night, and maps that
 * fraction to a blended color from the sun color table. The fraction can be fixed, swing back and
 * forth without end, or follow daily sunrise and sunset times of day. In the time-of-day mode,
 * Handler callbacks re-plan each coming event. When the alarm clock option is on, an AlarmManager
 * broadcast at sunrise also starts a light alarm activity. Every state change goes through the
 * mSunFractionSentinel lock. setSunParams starts it all, getActSunColor reads the result, and
 * release drops callbacks, the alarm and the receiver.
 */
package de.norlerix.livewallpaper.springflowers.free;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

//manage object which changes shade depending upon the sun position
public class SunUpDown2 extends ShadeChangeObject {
	//sun settings possibilities
	public static final int SUNSET_ALWAYS_BLUE = 5;
	/**
	 * Mode values accepted by setSunParams as actionType.
	 */
	public static final int SUNSET_ALWAYS_RED = 4;
	public static final int SUNSET_ALWAYS_SUN = 2;
	public static final int SUNSET_ALWAYS_NIGHT = 3;
	public static final int SUNSET_ALWAYS_ORANGE = 6;
	public static final int SUNSET_CONTINUOUS = 1;
	public static final int SUNSET_TIMESET = 0;

	/**
	 * Set only when alarm clock scheduling is on and the sun is currently down, meaning the next
	 * event is the alarm-driven sunrise.
	 */
	public boolean mAlarmClockNext = false;
	private final Object mSunFractionSentinel = new Object();
	/**
	 * Sunrise and sunset times of day in milliseconds after midnight, -1 until setSunParams stores
	 * them.
	 */
	private int mSunriseTime = -1;
	private int mSunsetTime = -1;
	/**
	 * Wall-clock start of the current rise or set; calcSunFractionDown measures progress from
	 * here.
	 */
	private long mSunriseSunsetStartedMillis = -1;
	private static final int SUN_MOTION_NONE = 0;
	private static final int SUN_MOTION_SUNSET = 1;
	private static final int SUN_MOTION_SUNRISE = 2;
	private int mSunActualMovement = SUN_MOTION_NONE;
	
	/**
	 * Relative lengths of the seven color transitions; they add up to 62500
	 * (10000+2500+5000+12500+7500+15000+10000), which mTimeIntervalsSum must match by hand.
	 */
	private final int[] mTimeIntervals = new int[] {
			10000, 2500, 5000, 12500, 7500, 15000, 10000
	};
	private final int mTimeIntervalsSum = 62500;
	/**
	 * One alpha per sun color; all are 255, so every blend stays fully opaque.
	 */
	private final int[] mAlphas = new int[] {255, 255, 255, 255, 255, 255, 255, 255};
	
	private int mSunActionType;
	private float mSunFractionDown;
	private int mSunLengthMillis;
	
	private final AlarmManager mAlarmManager;
	private PendingIntent mPendingIntent = null;
	private boolean mSunAlarmClock = true;
	private boolean mReceiverRegistered = false;
	private final Context mContext;
	private final Handler mHandler;
	
	public SunUpDown2(GL10 gl, Texture th, Handler handler, AlarmManager alarmManager, Context context, boolean blend) {
		super(gl, th, blend);
		mHandler = handler;
		mAlarmManager = alarmManager;
		mContext = context;
	}
	
	/**
	 * Stores all parameters under the lock and then sets up the chosen mode. Continuous mode
	 * starts a sunset from fraction 0 and clears any schedule. Time mode builds the schedule, and
	 * each fixed mode sets a constant fraction. An actionType outside these values only stores the
	 * parameters.
	 */
	public void setSunParams (int actionType, int sunLengthMillis, int riseTime, int sunsetTime, boolean alarmClock) {
		synchronized (mSunFractionSentinel) {
			this.mSunActionType = actionType;
			this.mSunLengthMillis = sunLengthMillis;
			this.mSunriseTime = riseTime;
			this.mSunsetTime = sunsetTime;
			this.mSunAlarmClock = alarmClock;
	
			if (actionType == SUNSET_CONTINUOUS) {
				startSunriseSunset(mSunLengthMillis, true, true);
				removeAlarms();
			} else if (actionType == SUNSET_TIMESET) {
				setRunFixedSunriseSunset(riseTime, sunsetTime);
			} else if (actionType == SUNSET_ALWAYS_SUN)	{
				setFixedSunFractionDown(0.0f);
				removeAlarms();
			} else if (actionType == SUNSET_ALWAYS_NIGHT) {
				setFixedSunFractionDown(1.0f);
				removeAlarms();
			} else if (actionType == SUNSET_ALWAYS_RED) {
				setFixedSunFractionDown(0.5f);
				removeAlarms();
			} else if (actionType == SUNSET_ALWAYS_BLUE) {
				setFixedSunFractionDown(0.7f);
				removeAlarms();
			} else if (actionType == SUNSET_ALWAYS_ORANGE) {
				setFixedSunFractionDown(0.23f);
				removeAlarms();
			}
		}
	}
	
	//entry point for sunsrise sunset by time control, returns if sun is up
	private boolean setRunFixedSunriseSunset (int absoluteSunriseTime, int absoluteSunsetTime) {
		synchronized (mSunFractionSentinel) {
			// Each scheduled callback comes back here, so earlier callbacks, the alarm and the
			// receiver are cleared first to keep them from piling up.
			removeAlarms();
			mSunActionType = SUNSET_TIMESET;
			long nowTime = System.currentTimeMillis();
			int remaingingSunriseTime = calcMillisTill(absoluteSunriseTime, nowTime);
			int remaingingSunsetTime = calcMillisTill(absoluteSunsetTime, nowTime);
			// the sun is up if the next sunset comes before the next sunrise
			boolean nowSunUp = !(remaingingSunriseTime < remaingingSunsetTime);
			// Measures from one motion length ago to the last sunrise (sun up) or sunset (sun
			// down). Example: length 60000, sunrise 07:00, now 07:00:20 gives 40000 from 06:59:20,
			// so a rise is in progress and started = now - 20000.
			int lastSetTime = calcMillisTill(nowSunUp ? absoluteSunriseTime : absoluteSunsetTime, nowTime - mSunLengthMillis);
			// An event more than one motion length ago, or exactly at its start (0), means no
			// motion is running, so the fraction is fixed at 0 or 1.
			if (lastSetTime <= 0 || lastSetTime > mSunLengthMillis) {
				setFixedSunFractionDown(nowSunUp);
			} else {
				mSunActualMovement = nowSunUp ? SUN_MOTION_SUNRISE : SUN_MOTION_SUNSET;
				mSunriseSunsetStartedMillis = nowTime - (mSunLengthMillis - lastSetTime);
				// The return value is ignored; the call stores the fraction for the running
				// motion, about 0.67 in the example above.
				calcSunFractionDown();
			}
			mAlarmClockNext = false;
			// With the alarm clock on, sunrise comes from an RTC_WAKEUP alarm that wakes the
			// device and reaches doSunriseAlarm; otherwise a Handler delay triggers it.
			if (mSunAlarmClock) {
				IntentFilter doSunriseIntentFilter = new IntentFilter(SUNUP_ACTION);
				mContext.registerReceiver(doSunriseAlarm, doSunriseIntentFilter);
				mReceiverRegistered = true;
				Intent i = new Intent(SUNUP_ACTION);
		        mPendingIntent = PendingIntent.getBroadcast(mContext, 234324243, i, 0);
		        mAlarmManager.set(AlarmManager.RTC_WAKEUP, remaingingSunriseTime + nowTime, mPendingIntent);
		        if (!nowSunUp) mAlarmClockNext = true;
			}
			else {
				mHandler.postDelayed(mDoSunriseSunset, remaingingSunriseTime);
			}
			// Sunset is always scheduled through the Handler, and its callback rebuilds the whole
			// schedule.
			mHandler.postDelayed(mDoSunriseSunset, remaingingSunsetTime);
			return nowSunUp;
		}
	}
	
	//should the light alarm activity for the sun be started?
	static final String SUNUP_ACTION = "de.norlerix.livewallpaper.springflowers.SUNUP_ACTION";
	/**
	 * Set to true when the sunrise alarm fires; static, so it is shared by every instance.
	 */
	protected static boolean mAlarmRunning = false;
	/**
	 * On the sunrise broadcast, starts the light alarm activity in a new task and then rebuilds
	 * the schedule. The rebuild unregisters this receiver and registers it again.
	 */
	private final BroadcastReceiver doSunriseAlarm =
		new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mAlarmRunning = true;
				Intent i = new Intent(mContext, TransparentLightAlarmActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION|Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
				synchronized (mSunFractionSentinel) {
					setRunFixedSunriseSunset(mSunriseTime, mSunsetTime);
				}
	        }
	    };

	public static Calendar getCalendarWithSetTime (int time24) {
		Calendar alarm = Calendar.getInstance();
		return getCalendarWithSetTime(alarm, time24);
	}
	
	/**
	 * Splits a time of day in milliseconds into hour, minute, second and millisecond on the given
	 * Calendar and keeps its date. Example: 27045500 gives 7 h, 30 min, 45 s, 500 ms.
	 */
	public static Calendar getCalendarWithSetTime (Calendar alarm, int time24) {
		int hours = time24 / 3600000;
		int millis = time24 - hours * 1000 * 60 * 60;
		int minutes = millis / (1000 * 60);
		millis -= minutes * 1000 * 60;
		int seconds = millis / 1000;
		millis -= seconds * 1000;
		alarm.set(Calendar.HOUR_OF_DAY, hours);
		alarm.set(Calendar.MINUTE, minutes);
		alarm.set(Calendar.SECOND, seconds);
		alarm.set(Calendar.MILLISECOND, millis);
		return alarm;
	}

	/**
	 * Same as the two-argument form, measured from the current time.
	 */
	public static int calcMillisTill (int time24) {
		return calcMillisTill(time24, System.currentTimeMillis());
	}
	
	/**
	 * Starts on fromTime's date and moves the time of day forward one day at a time until it is
	 * not before fromTime, so the result runs from 0 up to one day (86400000 ms, fits an int).
	 */
	public static int calcMillisTill (int time24, long fromTime) {
		Calendar absoluteTime = Calendar.getInstance();
		absoluteTime.setTimeInMillis(fromTime);
		getCalendarWithSetTime(absoluteTime, time24);
		int milliseconds;
		// Example: from 22:00 toward 07:00, the same-day 07:00 is negative, so one day is added,
		// giving 32400000 ms.
		while((milliseconds = (int)(absoluteTime.getTimeInMillis() - fromTime)) < 0) {
			absoluteTime.add(Calendar.DAY_OF_YEAR, 1);
		}
		return milliseconds;
	}
	
	/**
	 * Fires at each scheduled sunrise or sunset and plans the next ones under the lock.
	 */
	private final Runnable mDoSunriseSunset = new Runnable() {
		public void run() {
			synchronized (mSunFractionSentinel) {
				setRunFixedSunriseSunset(mSunriseTime, mSunsetTime);
			}
		}
	};
	
	/**
	 * Only the time-of-day mode is recomputed; the other modes keep their current state.
	 */
	public void updateSun() {
		if (mSunActionType == SUNSET_TIMESET) {
			setRunFixedSunriseSunset(mSunriseTime, mSunsetTime);
		}
	}
	
	public void release() {
		removeAlarms();
	}
	
	private void removeAlarms() {
		mHandler.removeCallbacks(mDoSunriseSunset);
		if(mPendingIntent != null)mAlarmManager.cancel(mPendingIntent);
		if(mReceiverRegistered) {
			mContext.unregisterReceiver(doSunriseAlarm);
			mReceiverRegistered = false;
		}
		mAlarmClockNext = false;
	}
	
	/**
	 * Removes only the Handler callbacks and leaves any alarm and receiver registration in place.
	 */
	public void removeNonAlarmUpdateSun() {
		mHandler.removeCallbacks(mDoSunriseSunset);
	}
	
	/**
	 * Draws nothing.
	 */
	@Override
	public void draw(int glWidth, int glHeight, int xShift, int sizeX, int sizeY) {
		
	}
	
	public void stopSunriseSunset() {
		synchronized (mSunFractionSentinel) {
			// Freezes the fraction at its current computed value.
			mSunFractionDown = calcSunFractionDown();
			mSunActualMovement = SUN_MOTION_NONE;
		}
	}
	
	public void setFixedSunFractionDown (boolean up) {
		setFixedSunFractionDown(up? 0 : 1);
	}
	
	/**
	 * Stopping the motion makes calcSunFractionDown return this value unchanged.
	 */
	public void setFixedSunFractionDown (float actFraction) {
		synchronized (mSunFractionSentinel) {
			mSunActualMovement = SUN_MOTION_NONE;
			mSunFractionDown = actFraction;
		}
	}
	
	/**
	 * Progress is (now - start) / length. Past 1, continuous mode restarts and flips direction,
	 * while time mode clamps to 1 and stops. A sunset uses the progress directly and a sunrise
	 * uses 1 - progress. With no motion, the stored fraction comes back as is.
	 */
	private float calcSunFractionDown () {
		synchronized (mSunFractionSentinel) {
			if (this.mSunActualMovement != SUN_MOTION_NONE) {
				//calc actual sun kind
				long actTimeMillis = System.currentTimeMillis();
				boolean stopSunMotion = false;
				float runPartDoneFract = (float)(actTimeMillis - mSunriseSunsetStartedMillis) / this.mSunLengthMillis;
				if (runPartDoneFract > 1) {
					if (this.mSunActionType == SUNSET_CONTINUOUS) {
						mSunriseSunsetStartedMillis = actTimeMillis;
						runPartDoneFract = 0;
						mSunActualMovement = mSunActualMovement== SUN_MOTION_SUNRISE? SUN_MOTION_SUNSET : SUN_MOTION_SUNRISE;
					}
					else {
						//time ended automatically stop
						runPartDoneFract = 1;
						stopSunMotion = true;
					}
				}
				mSunFractionDown = mSunActualMovement == SUN_MOTION_SUNSET? runPartDoneFract : 1 - runPartDoneFract;
				if (stopSunMotion) mSunActualMovement = SUN_MOTION_NONE;
			}
			return mSunFractionDown;
		}
	}
	
	/**
	 * A sunset starts from fraction 0 (sun up), a sunrise from 1 (night).
	 */
	public void startSunriseSunset (int sunMotionTime, boolean sunset, boolean timeContinuous) {
		startSunriseSunset(sunMotionTime, sunset, sunset? 0 : 1, timeContinuous);
	}

	public void startSunriseSunset (int sunMotionTime, boolean sunset, int fractionDown, boolean timeContinuous) {
		mSunriseSunsetStartedMillis = System.currentTimeMillis();
		mSunLengthMillis = sunMotionTime;
		mSunActualMovement = sunset ? SUN_MOTION_SUNSET : SUN_MOTION_SUNRISE;
		mSunFractionDown = fractionDown;
		if (timeContinuous) mSunActionType = SUNSET_CONTINUOUS;
		else mSunActionType = SUNSET_TIMESET;
	}
	
	/**
	 * Finds the first interval whose cumulative end, as a share of 62500, reaches the fraction,
	 * then blends that interval's two colors by position inside it. Example: fraction 0.5 means
	 * 31250 falls in interval 4 (30000 to 37500), giving a blend of 1250/7500, about 0.17, from
	 * mSunColors[4] to [5]. The length multiplier cancels out, and the default last interval keeps
	 * index + 1 within the eight-entry arrays.
	 */
	public int getActSunColor(){
		int blendedColor;
		synchronized (mSunFractionSentinel) {
			final float actFraction = calcSunFractionDown();
			final float multip = (float)this.mSunLengthMillis / this.mTimeIntervalsSum;
			int actSum = 0;
			int intervalBegin = 0;
			int actInterval = this.mTimeIntervals.length - 1;
			for (int i = 0; i < this.mTimeIntervals.length; i ++) {
				intervalBegin = actSum;
				actSum += this.mTimeIntervals[i];
				if ((float)actSum / this.mTimeIntervalsSum >= actFraction) {
					actInterval = i;
					break;
				}
			}
			final float lengthMillis = multip * this.mTimeIntervals[actInterval];
			final int colorFrom = StaticSpecials.mSunColors[actInterval];
			final int colorTo = StaticSpecials.mSunColors[actInterval + 1];
			final int alphaFrom = this.mAlphas[actInterval];
			final int alphaTo = this.mAlphas[actInterval + 1];
			float actShadeTimeDoneFraction = (actFraction * this.mSunLengthMillis - multip * intervalBegin) / lengthMillis;
			blendedColor = super.getShadeChangeColor(actShadeTimeDoneFraction, colorFrom, colorTo, alphaFrom, alphaTo);
		}
		return blendedColor;
	}
	
	/**
	 * Returns the last stored fraction without recomputing it, so a running motion shows up here
	 * only after calcSunFractionDown or getActSunColor has run.
	 */
	public float getActSundownFraction(){
		return mSunFractionDown;
	}
}
