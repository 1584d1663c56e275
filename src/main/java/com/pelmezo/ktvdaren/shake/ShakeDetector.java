/*
 * Turns accelerometer readings into shake events. start registers this object with the sensor
 * manager, and stop unregisters it. Each reading that arrives at least 100 ms after the last
 * sampled one is compared with that sample. When the change in acceleration per elapsed
 * millisecond, scaled, exceeds threshold, every added listener's onShake is called.
 */
package com.pelmezo.ktvdaren.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.FloatMath;

import com.pelmezo.ktvdarenlib.util.Logger2;

import java.util.ArrayList;
import java.util.Iterator;

public class ShakeDetector implements SensorEventListener {
    private final String tag = "ShakeDetector";
	Context context;
	SensorManager sensorManager;
	ArrayList<ShakeListener> listeners;
	public interface ShakeListener {
		void onShake();
	}
	static int shakeCount = 0;
	static long lastShakeTime = 0;
	
	public ShakeDetector(Context context) {
		this.context = context;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		listeners = new ArrayList<ShakeListener>();
	}
	public void addListener(ShakeListener listener) {
		if (listeners.contains(listener) == false) {
			listeners.add(listener);
		}
	}
	/**
	 * Compared with the scaled rate computed in onSensorChanged; a higher value needs a harder
	 * shake.
	 */
	public int threshold = 2000;
	public void start() {
		Logger2.log(tag, "start Sensor");
		if (sensorManager == null) {
			// Thrown when the device has no sensor service or no accelerometer, so callers must be
			// ready for start to fail.
			throw new UnsupportedOperationException();
		}
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer == null) {
			throw new UnsupportedOperationException();
		}
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		Logger2.log(tag, "start Sensor success");
	}
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	long lastUpdate;
	float lastX, lastY, lastZ;
	@Override
	public void onSensorChanged(SensorEvent event) {
		long curTime = System.currentTimeMillis();
		
		// lastUpdate starts at 0, so the first reading arrives with a huge interval and mostly
		// sets the baseline values.
		if ((curTime - lastUpdate) >= 100) {// 两次检测的时间间隔必须不少于100毫秒
			long diffTime = (curTime - lastUpdate);
			lastUpdate = curTime;
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;
			lastX = x;
			lastY = y;
			lastZ = z;
			float sub = (deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
			// The magnitude of the change between samples, divided by the elapsed milliseconds and
			// multiplied by 10000. A change of 25 over 100 ms gives 25 / 100 * 10000 = 2500, which
			// is above the default 2000, while a change of 20 or less over 100 ms does not
			// trigger.
			float speed = (FloatMath.sqrt(sub) / diffTime) * 10000;
			if (speed > threshold) {
				notifyListeners();
				lastShakeTime = curTime;
			}
		}

	}
	private void notifyListeners() {
		Iterator<ShakeListener> it = listeners.iterator();
		while (it.hasNext()) {
			ShakeListener l = it.next();
			l.onShake();
		}
	}
}
