/*
 * Reports strong device motion from the accelerometer to an OnRollEnoughListener. start()
 * registers for the default accelerometer and stop() unregisters. Each event is throttled, turned
 * into a speed from the change since the last accepted reading, and checked against speedShresHold
 * only while the screen is on. Motion in any direction counts.
 */
package cn.dorrolor.foxutils.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

public class TurnRoundSensor implements SensorEventListener {
	private static final String TAG = "FoxClock-TurnRoundSensor";

	/** 摇晃时间的间隔 */
	private static final int UPTATE_INTERVAL_TIME = 70;

	/** 运动阈值 */
	private int speedShresHold = 2000;

	private SensorManager sensorManager;
	private Sensor sensor;

	private long lastUpdateTime;

	private float lastX;
	private float lastY;
	private float lastZ;

	private Context context;

	private OnRollEnoughListener onRollEnoughListener;

	public interface OnRollEnoughListener {
		void onRollEnough();
	}

	public TurnRoundSensor(Context context) {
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

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The first event sees lastUpdateTime 0 and zeroed last readings, so its delta is the raw
		// reading over a very long interval and its speed is near zero.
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
			if (speed >= speedShresHold) {
				// Fires on every accepted event above the threshold, so sustained motion can call
				// the listener again and again, at most once per 70 ms interval.
				if (onRollEnoughListener != null) {
					onRollEnoughListener.onRollEnough();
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

	public void setOnRollEnoughListener(OnRollEnoughListener rollEnoughListener) {
		this.onRollEnoughListener = rollEnoughListener;
	}

	public void setSpeedShresHold(int speedShresHold) {
		this.speedShresHold = speedShresHold;
	}
}
