/*
 * Keeps one cached PhoneStateInfo object up to date with the phone's status. Each start command
 * copies the missed-call and unread-SMS counts from shared preferences into it. A battery receiver
 * registered in onCreate writes level, temperature and charging state into the same object. Both
 * paths read the object under its class-name key, create a new one if none is cached, replace only
 * their own section, and save it back. The receiver is unregistered in onDestroy, and the service
 * cannot be bound.
 */
package cn.dorrolor.hf.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;

import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.dto.PhoneStateInfo;
import cn.dorrolor.hf.utils.PhoneStateManager;

import com.google.inject.Inject;

import roboguice.service.RoboService;

public class PhoneStateSynService extends RoboService {

	private static final String TAG = "FoxClock-PhoneStateSynService";
	@Inject
	private CacheUtils cacheUtils;
	@Inject
	private SharedPreferenceUtils sharedPreferenceUtils;
	@Inject
	private PhoneStateManager phoneStateManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// onCreate runs on the main thread, so this Handler posts to the main looper; the manager
		// receives it before any onStartCommand calls invokeAll.
		this.phoneStateManager.setHandler(new Handler());
		
		IntentFilter batteryfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		// battery state at once, not only on the next change.
		this.registerReceiver(eventReceiver, batteryfilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.phoneStateManager.invokeAll();
		
		int missedCallCount = this.sharedPreferenceUtils.getInt("key_missed_call");
		int unreadSmsCount = this.sharedPreferenceUtils.getInt("key_unread_sms");
		
		// Read-modify-write under the class-name key: a missing or unreadable cache entry starts
		// from a fresh PhoneStateInfo instead of failing.
		PhoneStateInfo phoneStateInfo = (PhoneStateInfo) this.cacheUtils.readObject(PhoneStateInfo.class.getName());
		if(phoneStateInfo == null)
			phoneStateInfo = new PhoneStateInfo();
		
		// Only the phone-state section is replaced, and the whole object is saved back, so battery
		// data written by the receiver survives.
		PhoneStateInfo.PhoneStateData phoneStateData = phoneStateInfo.initPhoneStateData();
		phoneStateData.missedCallCount = missedCallCount;
		phoneStateData.unReadSmsCount = unreadSmsCount;
		phoneStateInfo.phoneStateData = phoneStateData;
		this.cacheUtils.saveObject(phoneStateInfo, PhoneStateInfo.class.getName());
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		try {
			// Unregistering a receiver that is not registered throws; exceptions are ignored so
			// that super.onDestroy still runs.
			this.unregisterReceiver(eventReceiver);
		} catch(Exception exe) {
		}
		
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes this a started-only service; clients cannot bind to it.
		return null;
	}

	private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				
				// Converts to a percentage with integer division, for example level 45 and scale
				// 50 give 90; the defaults (0 and 100) give 0.
				int battery = (level * 100) / scale;
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
				// EXTRA_TEMPERATURE is in tenths of a degree Celsius; integer division truncates,
				// so 287 becomes 28.
				int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
				FLog.d(TAG, "当前手机的电量是：" + battery + ", 电池温度是：" + temperature);
				
				PhoneStateInfo phoneStateInfo = (PhoneStateInfo) cacheUtils.readObject(PhoneStateInfo.class.getName());
				if(phoneStateInfo == null)
					phoneStateInfo = new PhoneStateInfo();
				
				PhoneStateInfo.PhoneBatteryData phoneBatteryData = phoneStateInfo.initPhoneBatteryData();
				phoneBatteryData.battery = battery;
				phoneBatteryData.temperature = temperature;
				
				// A status outside the five listed constants leaves the state as an empty string.
				String batteryStatus = "";
				switch (status) {
					case BatteryManager.BATTERY_STATUS_UNKNOWN:
						batteryStatus = "Unknown";
						break;
					case BatteryManager.BATTERY_STATUS_CHARGING:
						batteryStatus = "Charging";
						break;
					case BatteryManager.BATTERY_STATUS_DISCHARGING:
						batteryStatus = "Discharging";
						break;
					case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
						batteryStatus = "Not Charging";
						break;
					case BatteryManager.BATTERY_STATUS_FULL:
						batteryStatus = "Full";
						break;
				}
				
				phoneBatteryData.state = batteryStatus;
				phoneStateInfo.phoneBatteryData = phoneBatteryData;
				cacheUtils.saveObject(phoneStateInfo, PhoneStateInfo.class.getName());
			}
		}
	};
	
}
