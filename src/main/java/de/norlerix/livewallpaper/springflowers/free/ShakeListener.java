/*
 * Detects shakes from accelerometer readings and calls onShake(), which does nothing here and is
 * meant to be overridden. The constructor registers the inner listener at once; onStop()
 * unregisters it and onResume() registers it again. Each sensor event takes the length of the
 * acceleration vector, subtracts the previous length and adds the change to a decaying sum in
 * mAccel. When that sum is above the threshold, onShake() runs.
 */
package de.norlerix.livewallpaper.springflowers.free;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeListener 
{
	private SensorManager mSensorManager;
	private float mAccel;
	private float mAccelCurrent;
	private float mAccelLast;
	protected final static float ACCEL_THRESHOLD = 3.8F;
	private float mAccelThreshold = ACCEL_THRESHOLD;
	
	private final SensorEventListener mSensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent se) {
            float x = se.values[0];
            float y = se.values[1];
            float z = se.values[2];
            mAccelLast = mAccelCurrent;
            mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
            float delta = mAccelCurrent - mAccelLast;
            // The sum keeps 90% of its old value on each event, so one jump fades out over several
            // events. A single delta of 5 gives 5, then 4.5, then 4.05, then 3.645. With the
            // default threshold of 3.8, onShake() therefore runs on three events in a row.
            mAccel = mAccel * 0.9f + delta; // perform low-cut filter
            if (mAccel > mAccelThreshold) {
                onShake();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    
    /**
     * Build a new ShakeListener and register it with the given sensor manager
     * @param sensorManager SensorManager to register with
     */
    public ShakeListener(SensorManager sensorManager)
    {
    	mSensorManager = sensorManager;
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(
                        Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        mAccel = 0.00f;
        // Both readings start at Earth gravity, so a device at rest gives a first delta near zero.
        // Starting from 0 would give a jump of about 9.8 and trigger onShake() at once.
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
    }

    /**
     * Overload onShake() to do cool things with this effect
     */
    public void onShake() {
    }

    /**
     * Register listener with the sensor manager again
     */
    public void onResume() {
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(
                        Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Unregister listener from the sensor manager
     */
    public void onStop() {
        mSensorManager.unregisterListener(mSensorListener);
    }

	public void setThreshold(float flowerShakeThreshold) {
		mAccelThreshold = flowerShakeThreshold;
	}
}
