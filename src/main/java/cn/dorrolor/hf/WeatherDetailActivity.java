/*
 * Shows cached weather as pages in a GridViewPager with a dot indicator, and asks for fresh data
 * when the last refresh is older than five minutes. onCreate reads the WeatherList from the cache
 * file and closes with a toast when there is nothing to show; otherwise it may broadcast a refresh
 * request and then builds the adapter. While the activity is resumed, a receiver takes the success
 * or failure broadcast: success swaps in the new list and rebuilds the adapter, and failure shows
 * the error message. needShowUpdateWeatherView is true from the refresh request until either
 * result arrives.
 */
package cn.dorrolor.hf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.adapter.WeatherDetailAdapter;
import cn.dorrolor.hf.base.BaseFragmentActivity;
import cn.dorrolor.hf.dto.WeatherList;

import org.cocos2dx.lib.Cocos2dxHelper;

public class WeatherDetailActivity extends BaseFragmentActivity {

	public boolean needShowUpdateWeatherView = false;
	private CacheUtils cacheUtils;
	private GridViewPager pager;
	private WeatherDetailAdapter weatherDetailAdapter;
	private WeatherList weatherList;
	private SharedPreferenceUtils sharedPreferenceUtils;

	/**
	 * Entry point using the Cocos2dx helper's context: it vibrates for 35 ms and adds
	 * FLAG_ACTIVITY_NEW_TASK, which is needed to start an activity from a context that may not be
	 * an activity.
	 */
	public static void start() {
		Context context = Cocos2dxHelper.getContext();
		Vibrator myVibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		myVibrator.vibrate(35);
		Intent intent = new Intent(context, WeatherDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Called with an activity context, such as WearStart, so no new-task flag is added.
	 */
	public static void start(final Context context) {
		Intent intent = new Intent(context, WeatherDetailActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cacheUtils = new CacheUtils(this);
		sharedPreferenceUtils = new SharedPreferenceUtils(this);
		weatherList = (WeatherList) cacheUtils
				.readObject("weather_infos.cache");
		// A null list or an empty weathers list finishes the activity before any layout is set, so
		// pager and adapter stay null.
		if (weatherList == null || CollectionUtils.isEmpty(weatherList.weathers)) {
			toast(R.string.weather_info_not_found);
			this.finish();
		} else {
			long currentTime = System.currentTimeMillis();
			// Defaulting to currentTime makes the first open with no stored time give a difference
			// of 0, so no refresh is requested. Example: stored 1,000,000 and now 1,360,000 give
			// 360,000 > 300,000, so a request is broadcast and the time is saved.
			long lastWeatherInfoUpdateTime = sharedPreferenceUtils.getLong(
					"key_last_weather_info_update_time", currentTime);

			// 如果获取天气时间大于5分钟
			if (currentTime - lastWeatherInfoUpdateTime > 300000) {
				needShowUpdateWeatherView = true;
				sendBroadcast(new Intent(
						"/dida/cn.dorrolor.wear.REQUEST_WEATHER_INFO"));
				// The time is saved when the request is sent, not on success, so after a failed
				// refresh the next request waits until the activity is opened more than five
				// minutes later.
				sharedPreferenceUtils.put(
						"key_last_weather_info_update_time",
						currentTime);
			}

			setContentView(R.layout.activity_weather_detail);

			pager = (GridViewPager) findViewById(R.id.pager);
			weatherDetailAdapter = new WeatherDetailAdapter(this,
					getSupportFragmentManager(), weatherList);
			pager.setAdapter(weatherDetailAdapter);

			DotsPageIndicator dotsPageIndicator = (DotsPageIndicator) findViewById(R.id.page_indicator);
			dotsPageIndicator.setPager(pager);
		}
	}

	/**
	 * Creates a new adapter over the current weatherList instead of updating the old one, so the
	 * pager is rebuilt from the new data.
	 */
	public void updateWeatherInfo() {
		weatherDetailAdapter = new WeatherDetailAdapter(this,
				getSupportFragmentManager(), weatherList);
		pager.setAdapter(weatherDetailAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS");
		intentFilter
				.addAction("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_FAIL");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, so broadcasts are handled only while the
		// activity is in the foreground.
		unregisterReceiver(receiver);
		super.onPause();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS".equals(intent
					.getAction())) {
				needShowUpdateWeatherView = false;
				WeatherList wl = (WeatherList) intent
						.getSerializableExtra("weather_infos.cache");
				// A success broadcast without a WeatherList extra keeps the current pages.
				if (wl != null) {
					weatherList = wl;
					updateWeatherInfo();
				}
			} else if ("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_FAIL"
					.equals(intent.getAction())) {
				needShowUpdateWeatherView = false;
				// No extras or no message gives an empty string, and then no toast is shown.
				String msg = intent.getExtras() == null ? ""
						: intent.getExtras().getString("key_error_msg",
								"");
				if (!StringUtils.isEmpty(msg)) {
					toast(msg);
				}
			}
		}
	};

}
