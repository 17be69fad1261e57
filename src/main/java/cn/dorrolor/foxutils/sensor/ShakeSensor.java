/*
 * Detects side-to-side shakes from accelerometer readings and notifies an OnShakeListener. start()
 * registers this object for the default accelerometer, and stop() unregisters it. Between those
 * calls, each event is throttled and turned into a speed from the change since the last accepted
 * reading. It is reported only while the screen is on.
 */
package cn.dorrolor.foxutils.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import cn.dorrolor.foxutils.log.FLog;

public class ShakeSensor implements SensorEventListener {
	private static final String TAG = "FoxClock-ShakeSensor";

	/** 摇晃时间的间隔 */
	private static final int UPTATE_INTERVAL_TIME = 70;

	/** 运动阈值 */
	private int speedShresHold = 2000;
	/** 左右晃动时，上下摆动幅度的阈值 */
	private static final int SPEED_SHRESHOLD_Y = 5;

	private SensorManager sensorManager;
	private Sensor sensor;

	private long lastUpdateTime;

	private float lastX;
	private float lastY;
	private float lastZ;

	private Context context;

	private OnShakeListener onShakeListener;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeSensor(Context context) {
		this.context = context;
		// 获得传感器管理器
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
	}
	
	private PowerManager powerManager;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Events that arrive less than 70 ms after the last accepted one are dropped without updating
	 * the stored readings.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		if (timeInterval < UPTATE_INTERVAL_TIME)
			return;
		lastUpdateTime = currentUpdateTime;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		// 求得三个方向的变化速度
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;

		// Stored before the speed check so the next event is compared with this one. Speed is the
		// length of the delta over the interval, times 10000: delta (3, 0, 4) over 100 ms gives 5
		// / 100 × 10000 = 500, below the default threshold of 2000.
		lastX = x;
		lastY = y;
		lastZ = z;

		// 移动速度
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY
				+ deltaZ * deltaZ)
				/ timeInterval * 10000;

		// 亮屏时
		if (powerManager.isScreenOn()) {
			// 速度达到阈值
			if (speed >= speedShresHold && (deltaY < SPEED_SHRESHOLD_Y
					&& deltaY > -SPEED_SHRESHOLD_Y)) { // 左右晃动 && 上下摆动幅度较小时
				// Reached only when the speed meets the threshold and the vertical change stays
				// strictly between -5 and 5.
				if (onShakeListener != null) {
					FLog.d(TAG, "speed = " + speed + ", deltaY = " + deltaY);
					onShakeListener.onShake();
				}
			}
		}
	}

	public void start() {
		if (sensor == null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		sensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnRollEnoughListener(OnShakeListener onShakeListener) {
		this.onShakeListener = onShakeListener;
	}

	public void setSpeedShresHold(int speedShresHold) {
		this.speedShresHold = speedShresHold;
	}
}
