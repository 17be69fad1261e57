/*
 * Schedules and cancels a repeating wake-up alarm that starts UpdateWeatherService. The
 * constructor builds a single PendingIntent that both startAlarm and stopAlarm use, so cancel
 * matches exactly what was scheduled.
 */
package cn.dorrolor.hf.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.service.UpdateWeatherService;

import com.google.inject.Inject;

/**
 * 天气更新管理器
 */
public class WeatherUpdateManager {
	public static final String TAG = "FoxClock-WeatherUpdateManager";
	@Inject
	private SharedPreferenceUtils sharedPreferenceUtils;
	@Inject
	private AlarmManager alarmManager;
	private PendingIntent pi;
	private Context context;

	/**
	 * 注入上下文，并创建启动天气更新服务的PendingIntent
	 */
	@Inject
	public WeatherUpdateManager(Context context) {
		this.context = context;
		Intent intent = new Intent(context, UpdateWeatherService.class);
		// Request code 0 with an equal intent gives matching PendingIntents, so another instance's
		// stopAlarm cancels this alarm.
		pi = PendingIntent.getService(context, 0, intent, 0);
	}

	/**
	 * 开启定时更新天气的定时器
	 */
	public void startAlarm() {
		long triggerAtTime = System.currentTimeMillis();
		// The default index is 2. An index outside the resource array throws
		// ArrayIndexOutOfBoundsException.
		int weatherUpdateIntervalIndex = sharedPreferenceUtils.getInt("key_weather_update_interval_index", 2);
		int weatherUpdateIntervalMillion;
		int[] updateIntervalMillions;
		// The debug interval array is used while logging is enabled.
		if (FLog.isEnable) {
			updateIntervalMillions = context.getResources().getIntArray(R.array.weather_update_intervals_ms_debug);
		} else {
			updateIntervalMillions = context.getResources().getIntArray(R.array.weather_update_intervals_ms);
		}
		weatherUpdateIntervalMillion = updateIntervalMillions[weatherUpdateIntervalIndex];
		// 从当前时间开始立即触发，之后按间隔重复
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, weatherUpdateIntervalMillion, pi);
		FLog.d(TAG, "打开天气更新的定时器，时间间隔是：" + weatherUpdateIntervalMillion);
	}

	/**
	 * 停止定时更新天气的定时器
	 */
	public void stopAlarm() {
		alarmManager.cancel(pi);
	}
}
