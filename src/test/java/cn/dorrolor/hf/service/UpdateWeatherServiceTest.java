package cn.dorrolor.hf.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.dorrolor.hf.Backend;
import cn.dorrolor.hf.Screens;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.connect.impl.JsonSendable;
import cn.dorrolor.hf.dto.WeatherList;
import cn.dorrolor.hf.dto.WeatherToday;
import cn.dorrolor.hf.receiver.BootReceiver;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone's weather update: the saved cities' weather from the backend, cached and sent to the watch. */
@RunWith(RobolectricTestRunner.class)
public class UpdateWeatherServiceTest {

    @Rule
    public final Backend backend = new Backend();

    private static WeatherToday.WeatherTodayData city(String name, String code) {
        WeatherToday.WeatherTodayData city = new WeatherToday.WeatherTodayData();
        city.city = name;
        city.cityCode = code;
        return city;
    }

    private static Intent lastBroadcast(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void citiesWeatherIsCachedAndSentToTheWatchAndAFailureIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the watch's side of the link
        final List<DataMap> items = new ArrayList<DataMap>();
        final List<String> messages = new ArrayList<String>();
        GoogleApiClient watch = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        watch.connect();
        Wearable.DataApi.addListener(watch, new DataApi.DataListener() {
            @Override
            public void onDataChanged(DataEventBuffer dataEvents) {
                for (DataEvent event : dataEvents) {
                    items.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
                }
            }
        });
        Wearable.MessageApi.addListener(watch, new MessageApi.MessageListener() {
            @Override
            public void onMessageReceived(MessageEvent event) {
                messages.add(event.getPath() + " " + new String(event.getData()));
            }
        });

        // two cities chosen in the settings, the plug-in on, no locating
        SharedPreferenceUtils preferences = new SharedPreferenceUtils(app);
        preferences.put("key_enable_weather_plugin", true);
        preferences.put("key_enable_weather_locating", false);
        WeatherList cities = new WeatherList();
        cities.weathers.add(city("Beijing", "101010100"));
        cities.weathers.add(city("Shanghai", "101020100"));
        CacheUtils cacheUtils = new CacheUtils(app);
        cacheUtils.saveObject(cities, "weather_infos.cache");

        // after boot the update alarm is set (it starts this service) and phone state is collected
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PendingIntent update = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals(UpdateWeatherService.class.getName(), shadowOf(update).getSavedIntent().getComponent().getClassName());
        assertEquals(PhoneStateSynService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Robolectric.buildService(UpdateWeatherService.class).create().startCommand(0, 1);
        Screens.await(() -> !items.isEmpty());

        WeatherList cached = (WeatherList) cacheUtils.readObject("weather_infos.cache");
        assertEquals(2, cached.weathers.size());
        assertEquals(24, cached.weathers.get(0).temperature);
        assertEquals(85, cached.weathers.get(0).aqi.aqi);
        assertEquals(4, cached.weathers.get(0).dayWeathers.size());
        assertEquals("Shanghai", cached.weathers.get(1).city);
        assertEquals(19, cached.weathers.get(1).temperature);
        assertEquals("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS", lastBroadcast(app).getAction());
        assertEquals(1, items.size());
        assertEquals(WeatherList.TAG, items.get(0).getString("/dida/data/json/tag"));
        WeatherList sent = JSON.parseObject(JsonSendable.parseFromAsset(items.get(0).getAsset("/dida/data/json/content"), watch), WeatherList.class);
        assertEquals(19, sent.weathers.get(1).temperature);

        // the plug-in turned off: the error goes to the watch and out under key_error_msg
        preferences.put("key_enable_weather_plugin", false);
        Robolectric.buildService(UpdateWeatherService.class).create().startCommand(0, 2);
        Screens.await(() -> !messages.isEmpty());
        String error = app.getString(R.string.fail_to_update_weather_for_plugin_disable);
        Intent fail = lastBroadcast(app);
        assertEquals("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_FAIL", fail.getAction());
        assertEquals(error, fail.getStringExtra("key_error_msg"));
        assertEquals("/dida/cn.dorrolor.wear.RESPONSE_WEATHER_INFO " + error, messages.get(0));
    }
}
