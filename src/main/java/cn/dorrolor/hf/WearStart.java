/*
 * Full-screen watch-face activity that, while resumed, keeps the screen on, listens for watch-face
 * updates and opens weather details on a wrist roll. onResume registers the update receiver,
 * starts TurnRoundSensor when the stored shake sensitivity is not negative, and acquires a timed
 * full wake lock; onPause undoes all three. The watch face view is only known after the
 * WatchViewStub inflates its layout, so the receiver checks it for null.
 */
package cn.dorrolor.hf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.wearable.view.WatchViewStub;

import cn.dorrolor.foxutils.sensor.TurnRoundSensor;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.base.BaseActivity;
import cn.dorrolor.hf.service.TicwearWatchFace;

import com.google.inject.Inject;

public class WearStart extends BaseActivity {

	private PowerManager.WakeLock wakeLockFull;
	private PowerManager.WakeLock wakeLockFullWakeUp;
	private PowerManager.WakeLock wakeLockPartial;
	@Inject
	private SharedPreferenceUtils sharedPreferenceUtils;
	@Inject
	private Vibrator vibrator;
	private PowerManager powerManager;
	private TurnRoundSensor turnRoundSensor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wear_start);

		powerManager = (PowerManager) getSystemService(POWER_SERVICE);

		final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
		stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
			@Override
			public void onLayoutInflated(WatchViewStub stub) {
				// Inflation is asynchronous, so watchFace stays null until this runs.
				watchFace = (TicwearWatchFace) findViewById(R.id.watch_face);
			}
		});

		turnRoundSensor = new TurnRoundSensor(this);
		turnRoundSensor
				.setOnRollEnoughListener(new TurnRoundSensor.OnRollEnoughListener() {
					@Override
					public void onRollEnough() {
						// Vibrates for 500 ms as feedback, then opens weather details from this
						// activity's context.
						vibrator.vibrate(500);
						WeatherDetailActivity.start(WearStart.this);
					}
				});

		this.wakeLockPartial = this.powerManager.newWakeLock(1, "Partial");
		this.wakeLockFull = this.powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "Full");
		this.wakeLockFullWakeUp = this.powerManager
				.newWakeLock(
						PowerManager.FULL_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP, "FullWakeUp");
	}

	TicwearWatchFace watchFace;

	/**
	 * Rebuilds the watch face after a theme update broadcast; the broadcast is ignored if the
	 * layout has not inflated yet.
	 */
	final BroadcastReceiver mThemeUpdateSuccessReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (watchFace != null) {
				watchFace.reset();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("cn.dorrolor.clock.BROADCAST_WATCHFACE_UPDATE_SUCCESS");
		registerReceiver(mThemeUpdateSuccessReceiver, intentFilter);

		// 2000 is used as the speed threshold when nothing is stored; any negative value, such as
		// the -1 written after an app upgrade, leaves the sensor off.
		int shakeValue = sharedPreferenceUtils.getInt(
				"key_shake_sensitivity", 2000);
		if (shakeValue >= 0) {
			turnRoundSensor.setSpeedShresHold(shakeValue);
			turnRoundSensor.start();
		}

		brightScreen();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Wrapped because unregisterReceiver throws IllegalArgumentException for a receiver that
		// is not registered, and that must not stop the rest of onPause.
		try {
			unregisterReceiver(mThemeUpdateSuccessReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		turnRoundSensor.stop();
		this.releaseWakeLock();
	}

	private void brightScreen() {
		this.releaseWakeLock();
		// Defaults to 15000 ms when unset; -1 means no wake lock is taken at all.
		int screenOnDuration = sharedPreferenceUtils.getInt(
				"key_screen_on_duration", 15000);
		if (screenOnDuration != -1) {
			wakeLockFull(screenOnDuration);
		}
	}

	/**
	 * Releases whichever of the three locks is held; each release swallows its own exceptions, so
	 * one failure does not skip the others.
	 */
	private void releaseWakeLock() {
		this.wakeLockPartialEnd();
		this.wakeLockFullEnd();
		this.wakeLockFullWakeUpEnd();
	}

	private void wakeLockPartialEnd() {
		try {
			if (this.wakeLockPartial != null) {
				if (this.wakeLockPartial.isHeld()) {
					this.wakeLockPartial.release();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Releases first so a repeated call restarts the timeout; acquire(timeout) drops the lock on
	 * its own after that many ms. For example, 15000 keeps the screen on for 15 s after resume
	 * unless onPause releases the lock earlier.
	 */
	private void wakeLockFull(long timeout) {
		this.wakeLockFullEnd();
		try {
			if (this.wakeLockFull != null) {
				this.wakeLockFull.acquire(timeout);
			}
		} catch (Exception e) {
		}
	}

	private void wakeLockFullEnd() {
		try {
			if (this.wakeLockFull != null) {
				if (this.wakeLockFull.isHeld()) {
					this.wakeLockFull.release();
				}
			}
		} catch (Exception e) {
		}
	}

	private void wakeLockFullWakeUpEnd() {
		try {
			if (this.wakeLockFullWakeUp != null) {
				if (this.wakeLockFullWakeUp.isHeld()) {
					this.wakeLockFullWakeUp.release();
				}
			}
		} catch (Exception e) {
		}
	}

}
