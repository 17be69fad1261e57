/*
 * Refreshes weather for the list of cities cached under "weather_infos.cache". It reports the
 * result as a success or failure broadcast, and also sends any failure to a wearable through a
 * Google API client. Each start checks the plugin preference and the cache. If locating is
 * enabled, it requests a location first; the listener turns the district into a city code through
 * WEATHER_CITY_QUERY, rewrites the located entry, and then calls query(). Otherwise it calls
 * query() directly. query() sends every cached city code in one request, merges the returned
 * entries back by city code, saves the list and sends it to the wearable. The client is built in
 * onCreate, connected on start, and disconnected in onDestroy.
 */
package cn.dorrolor.hf.service;

import android.content.Intent;
import android.os.IBinder;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.dto.WeatherCityList;
import cn.dorrolor.hf.dto.WeatherList;
import cn.dorrolor.hf.dto.WeatherToday;
import cn.dorrolor.hf.location.LocationHelper;
import cn.dorrolor.hf.location.LocationListener;
import cn.dorrolor.hf.location.LocationResult;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import roboguice.service.RoboService;

public class UpdateWeatherService extends RoboService {
	
	private static final String TAG = "FoxClock-UpdateWeatherService";
	@Inject
	private Request request;
	@Inject
	private CacheUtils cacheUtils;
	@Inject
	private SharedPreferenceUtils sharedPreferenceUtils;
	@Inject
	private LocationHelper locationHelper;
	private GoogleApiClient mGoogleApiClient;
	private WearableUtils wearableUtils;
	
	@Override
	public void onCreate() {
		super.onCreate();

		mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext()).addApi(Wearable.API).build();
		// The helper shares the client built on the line above, which must be connected before
		// wearable traffic can go through.
		this.wearableUtils = new WearableUtils(getApplicationContext(), mGoogleApiClient);

		this.locationHelper.setLocationListener(new LocationListener() {
			@Override
			public void onLocationEnd(int errorCode, LocationResult result) {
				switch(errorCode) {
				// With code -2000, the weather is still refreshed using the city codes already
				// cached, without a new location.
				case -2000:
					query();
					break;
				case 2000:
					String currentCityName = result.getDistrict();
					// An empty district leaves locating running and starts no query, so only a
					// later callback can continue the update.
					if(!StringUtils.isEmpty(currentCityName)) {
						locationHelper.stopLocating();
						queryCityCodeForWeather(currentCityName);
					}
					break;
				}
			}
		});
	}

	private void queryCityCodeForWeather(String currentCityName) {
		// Removes every occurrence of the characters 市, 区 and 县, not only a trailing one, before
		// the name is used as the search keyword.
		currentCityName = currentCityName.replace("市", "").replace("区", "").replace("县", "");
		FLog.d(TAG, "要查询的城市的名字是：" + currentCityName);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("keyword", currentCityName);
		request.get(ServiceMap.WEATHER_CITY_QUERY, params, new Response.Listener<WeatherCityList>() {
			@Override
			public void onResponse(WeatherCityList response) {
				// Only the first matching city in the response is used.
				if(response != null && !CollectionUtils.isEmpty(response.data) && response.data.get(0) != null) {
					WeatherList cacheWeatherList = (WeatherList) cacheUtils.readObject("weather_infos.cache");
					if(cacheWeatherList != null && !CollectionUtils.isEmpty(cacheWeatherList.weathers)) {
						WeatherCityList.WeatherCity weatherCity = response.data.get(0);
						for(WeatherToday.WeatherTodayData data : cacheWeatherList.weathers) {
							// Every cached entry flagged as located gets the new city name and
							// code.
							if(data.isLocated) {
								data.city = weatherCity.city;
								data.cityCode = weatherCity.id;
							}
						}
					}
					cacheUtils.saveObject(cacheWeatherList, "weather_infos.cache");
				}
				// query() runs whether or not a city matched, and the error path below also falls
				// back to it, so one location attempt always ends in a weather query.
				query();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(BaseResult result) {
				//尝试使用当前已有的信息对天气进行查询！
				query();		
			}
		});
	}

	/**
	 * Returns the first entry flagged as located, or null when the list is null, empty or has no
	 * located entry.
	 */
	private WeatherToday.WeatherTodayData findLocatedCity(WeatherList weatherList) {
		if(weatherList != null && !CollectionUtils.isEmpty(weatherList.weathers)) {
			for(WeatherToday.WeatherTodayData data : weatherList.weathers) {
				if(data.isLocated)
					return data;
			}
		}
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The plugin counts as disabled unless the preference is explicitly set to true.
		boolean isWeatherPluginEnable = this.sharedPreferenceUtils.getBoolean("key_enable_weather_plugin", false);
		if(!isWeatherPluginEnable) {//如果插件没有开启，就不对天气进行更新
			String errMsg = getString(R.string.fail_to_update_weather_for_plugin_disable);
			sendBroadcast(false, errMsg);
			// getBytes() encodes the message with the platform default charset.
			wearableUtils.sendMessage("/dida/cn.dorrolor.wear.RESPONSE_WEATHER_INFO", errMsg.getBytes());
			return super.onStartCommand(intent, flags, startId);
		}
		
		if(!mGoogleApiClient.isConnected()) {
			// connect() returns immediately, and the connection completes asynchronously.
			mGoogleApiClient.connect();
		}
		
		// The existence check and the later content check report the same error; one covers a
		// missing cache file, the other covers a list that is null or empty.
		if(!this.cacheUtils.isExistDataCache("weather_infos.cache")) {
			String errMsg = getString(R.string.fail_to_find_cities_for_weather_update);
			sendBroadcast(false, errMsg);
			wearableUtils.sendMessage("/dida/cn.dorrolor.wear.RESPONSE_WEATHER_INFO", errMsg.getBytes());
			return super.onStartCommand(intent, flags, startId);
		}
		
		WeatherList weatherList = (WeatherList) this.cacheUtils.readObject("weather_infos.cache");
		if(weatherList == null || CollectionUtils.isEmpty(weatherList.weathers)) {
			String errMsg = getString(R.string.fail_to_find_cities_for_weather_update);
			sendBroadcast(false, errMsg);
			wearableUtils.sendMessage("/dida/cn.dorrolor.wear.RESPONSE_WEATHER_INFO", errMsg.getBytes());
			return super.onStartCommand(intent, flags, startId);
		}
		
		// Locating is on by default when the preference has never been set.
		boolean isEnableLocatingCity = this.sharedPreferenceUtils.getBoolean("key_enable_weather_locating", true);
		if(isEnableLocatingCity) {
			this.locationHelper.requestLocation();
		} else {
			query();
		}
		// Returns as soon as the asynchronous work has started; the outcome is reported only
		// through the callbacks.
		return super.onStartCommand(intent, flags, startId);
	}

	private void query() {
		WeatherList weatherList = (WeatherList) this.cacheUtils.readObject("weather_infos.cache");
		if(weatherList == null || CollectionUtils.isEmpty(weatherList.weathers)) {
			String errMsg = getString(R.string.fail_to_find_cities_for_weather_update);
			sendBroadcast(false, errMsg);
			wearableUtils.sendMessage("/dida/cn.dorrolor.wear.RESPONSE_WEATHER_INFO", errMsg.getBytes());
			return;
		}
		
		// Builds a comma-separated list: codes A and B give ",A,B", and substring(1) turns that
		// into "A,B".
		StringBuilder cityCodesStr = new StringBuilder();
		for(WeatherToday.WeatherTodayData weather : weatherList.weathers) {
			cityCodesStr.append(",").append(weather.cityCode);
		}
		String cityCodes = "";
		if(cityCodesStr.length() > 0) {
			cityCodes = cityCodesStr.substring(1);
		}
		if(StringUtils.isEmpty(cityCodes)) {
			String errMsg = getString(R.string.fail_to_find_cities_for_weather_update);
			sendBroadcast(false, errMsg);
			wearableUtils.sendMessage("/dida/cn.dorrolor.wear.RESPONSE_WEATHER_INFO", errMsg.getBytes());
			return;
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cityCodes", cityCodes);
		
		request.get(ServiceMap.WEATHER_CITIES_QUERY, params, new Response.Listener<WeatherList>() {
			@Override
			public void onResponse(WeatherList weatherLists) {
				if(!CollectionUtils.isEmpty(weatherLists.weathers)) {
					for(WeatherToday.WeatherTodayData weather : weatherLists.weathers) {
						if(!CollectionUtils.isEmpty(weatherList.weathers)) {
							int idx = -1;
							for(int i = 0; i < weatherList.weathers.size(); i ++) {
								WeatherToday.WeatherTodayData data = weatherList.weathers.get(i);
								// Matches by city code and copies the local located flag onto the
								// server entry, so the replacement keeps it; returned entries with
								// no matching cached code are dropped.
								if(data.cityCode.equals(weather.cityCode)) {
									idx = i;
									weather.isLocated = data.isLocated;
									break;
								}
							}
							if(idx != -1) {
								weatherList.weathers.set(idx, weather);
							}
						}
					}
					// The list is saved and sent to the wearable only when the response contains
					// at least one weather entry.
					cacheUtils.saveObject(weatherList, "weather_infos.cache");
					wearableUtils.sendSerializable(weatherList, WeatherList.TAG, null);
					sendSuccessBroadcast();
				} else {
					String errMsg = getString(R.string.fail_to_find_any_weathers);
					sendBroadcast(false, errMsg);
					wearableUtils.sendMessage("/dida/cn.dorrolor.wear.RESPONSE_WEATHER_INFO", errMsg.getBytes());
					return;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(BaseResult result) {
				String errMsg = getString(R.string.fail_to_start_weather_updating);
				sendBroadcast(false, errMsg);
				wearableUtils.sendMessage("/dida/cn.dorrolor.wear.RESPONSE_WEATHER_INFO", errMsg.getBytes());
			}
		});
	}

	public void sendSuccessBroadcast() {
		sendBroadcast(true, "");
	}

	private void sendBroadcast(boolean isSent, String errMsg) {
		// Success and failure use separate actions; only the failure intent carries
		// key_error_msg.
		Intent intent = new Intent(isSent ? "cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS" : "cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_FAIL");
		if(!isSent) {
			intent.putExtra("key_error_msg", errMsg);
		}
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		// Disconnects the client created in onCreate, whether or not a connect() was ever issued.
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
