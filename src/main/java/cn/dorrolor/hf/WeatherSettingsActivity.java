/*
 * Lets the user switch the weather plugin on or off, keep an optional located city, add or remove
 * other cities and pick an update interval. The city list is read from the weather_infos.cache
 * object in onCreate and held in weatherList while the screen is open. Each change to the list
 * goes through saveCities, which writes it back, redraws the rows and restarts the update alarm
 * while the plugin is on. Locating runs in steps: a switch asks for the location permission,
 * requestLocation starts the helper, the listener turns the found city name into a city code with
 * a network query, and queryLocatedCity stores it as the first entry marked isLocated. Switch
 * states and the interval index live in shared preferences.
 */
package cn.dorrolor.hf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.dto.WeatherCityList;
import cn.dorrolor.hf.dto.WeatherList;
import cn.dorrolor.hf.dto.WeatherToday;
import cn.dorrolor.hf.location.LocationHelper;
import cn.dorrolor.hf.location.LocationListener;
import cn.dorrolor.hf.location.LocationResult;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.utils.UIUtils;
import cn.dorrolor.hf.utils.WeatherUpdateManager;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import permissions.dispatcher.PermissionRequest;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * 天气插件设置界面：开启插件、定位当前城市、添加和删除城市、设置更新间隔
 */
public class WeatherSettingsActivity extends BaseActionBarActivity {

    public static final String TAG = "FoxClock-WeatherSettingsActivity";

    /**
     * Request code for the city chooser; onActivityResult adds a city only when a result arrives
     * with this code and RESULT_OK.
     */
    private static final int REQUEST_CODE_CHOOSE_CITY = 1;

    @InjectView(R.id.weather_settings_enable_plugin_text)
    private TextView tvEnablePlugin;
    @InjectView(R.id.weather_settings_enable_plugin)
    private SwitchCompat switchEnablePlugin;
    @InjectView(R.id.weather_settings_cards)
    private View cardWeatherCards;
    @InjectView(R.id.weather_settings_locating)
    private LinearLayout llWeatherLocating;
    @InjectView(R.id.weather_settings_locating_text)
    private TextView tvWeatherLocating;
    @InjectView(R.id.weather_settings_enable_locating)
    private SwitchCompat switchWeatherLocating;
    @InjectView(R.id.weather_settings_cities)
    private LinearLayout llWeatherCities;
    @InjectView(R.id.weather_settings_add_city)
    private Button btnAddCity;
    @InjectView(R.id.weather_settings_update_interval)
    private View vUpdateInterval;
    @InjectView(R.id.weather_settings_update_interval_text)
    private TextView tvUpdateInterval;

    /**
     * Played on the locating icon while a location request runs, and cleared by the listener when
     * the attempt ends.
     */
    @InjectResource(R.anim.circle)
    private Animation animCircle;

    @Inject
    private LocationHelper locationHelper;
    @Inject
    private CacheUtils cacheUtils;
    @Inject
    private Request request;
    @Inject
    private WeatherUpdateManager weatherUpdateManager;
    @Inject
    private SharedPreferenceUtils sharedPreferenceUtils;

    // 天气城市列表，第一个定位到的城市标记为isLocated
    private WeatherList weatherList;

    /**
     * Opens this screen from any context without extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WeatherSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weather_settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.weather_plugin_settings);

        // When nothing is cached, readObject gives null and a new WeatherList is used, so the
        // lookups and loops below have a list to walk.
        weatherList = (WeatherList) cacheUtils.readObject("weather_infos.cache");
        if (weatherList == null) {
            weatherList = new WeatherList();
        }

        // The switches are set before their listeners are attached, so restoring the saved states
        // here writes no preferences, starts no alarm and asks for no permission.
        switchEnablePlugin.setChecked(sharedPreferenceUtils.getBoolean("key_enable_weather_plugin", false));
        switchWeatherLocating.setChecked(sharedPreferenceUtils.getBoolean("key_enable_weather_locating", true));
        showPluginState();
        showCities();
        showUpdateInterval();

        // Runs at the end of each location attempt: it stops the helper and the icon animation
        // first, then only error code 2000 with a non-null city goes on to the city-code query;
        // any other outcome shows the failure text.
        locationHelper.setLocationListener(new LocationListener() {
            @Override
            public void onLocationEnd(int errorCode, LocationResult result) {
                locationHelper.stopLocating();
                llWeatherLocating.findViewById(R.id.weather_settings_locating_icon).clearAnimation();
                if (errorCode == 2000 && result.getCity() != null) {
                    // The 市 character is stripped from the name before it is used as the search
                    // keyword.
                    queryLocatedCity(result.getCity().replace("市", ""));
                } else {
                    tvWeatherLocating.setText(R.string.weather_locating_fail);
                }
            }
        });

        // Turning the plugin on saves the flag, shows the cards, starts the update alarm and, if
        // locating is also on, goes through the permission check to locate; turning it off stops
        // the alarm.
        switchEnablePlugin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferenceUtils.put("key_enable_weather_plugin", isChecked);
                showPluginState();
                if (isChecked) {
                    weatherUpdateManager.startAlarm();
                    if (switchWeatherLocating.isChecked()) {
                        WeatherSettingsActivityPermissionsDispatcher.requestLocationWithCheck(WeatherSettingsActivity.this);
                    }
                } else {
                    weatherUpdateManager.stopAlarm();
                }
            }
        });
        // Turning locating on goes through the permission check and locates; turning it off
        // removes the isLocated entry, if there is one, and saves, so the locating row falls back
        // to its prompt text.
        switchWeatherLocating.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferenceUtils.put("key_enable_weather_locating", isChecked);
                if (isChecked) {
                    WeatherSettingsActivityPermissionsDispatcher.requestLocationWithCheck(WeatherSettingsActivity.this);
                } else {
                    // 不再定位时去掉定位到的城市
                    WeatherToday.WeatherTodayData located = findLocatedCity();
                    if (located != null) {
                        weatherList.weathers.remove(located);
                    }
                    saveCities();
                }
            }
        });
        // The current list goes to the city chooser as a serializable extra; the chosen city comes
        // back through onActivityResult.
        btnAddCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("weatherList", weatherList);
                ChooseCityActivity.startForResult(WeatherSettingsActivity.this, bundle, REQUEST_CODE_CHOOSE_CITY);
            }
        });
        vUpdateInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked item is the saved index, 2 by default; picking an item saves its
                // index, refreshes the label and, while the plugin is on, starts the alarm again.
                new AlertDialog.Builder(WeatherSettingsActivity.this)
                        .setTitle(R.string.weather_update_interval)
                        .setSingleChoiceItems(R.array.weather_update_intervals,
                                sharedPreferenceUtils.getInt("key_weather_update_interval_index", 2),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sharedPreferenceUtils.put("key_weather_update_interval_index", which);
                                        showUpdateInterval();
                                        if (switchEnablePlugin.isChecked()) {
                                            weatherUpdateManager.startAlarm();
                                        }
                                        dialog.dismiss();
                                    }
                                })
                        .show();
            }
        });
    }

    /**
     * 定位当前所在的城市（权限已经获得）
     */
    void requestLocation() {
        // The text and icon animation are set before the request starts, because the listener
        // clears the animation when the attempt ends.
        tvWeatherLocating.setText(R.string.weather_locating);
        llWeatherLocating.findViewById(R.id.weather_settings_locating_icon).startAnimation(animCircle);
        locationHelper.requestLocation();
    }

    /**
     * 告知用户为什么需要定位权限
     */
    void showLocationApplyDes(final PermissionRequest request) {
        // Receives the pending permission request so the rationale dialog can let the user go on
        // with it or cancel it.
        UIUtils.showPermissionRationaleDialog(this, R.string.weather_location_apply_title,
                R.string.weather_location_apply_des, request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to the permission dispatcher, which decides whether
        // requestLocation runs.
        WeatherSettingsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * 查询定位到的城市的代码，作为列表中第一个城市
     */
    private void queryLocatedCity(String cityName) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", cityName);
        request.get(ServiceMap.WEATHER_CITY_QUERY, params, new Response.Listener<WeatherCityList>() {
            @Override
            public void onResponse(WeatherCityList response) {
                // A null response or an empty match list counts as a failed locate and leaves the
                // list unchanged.
                if (response == null || CollectionUtils.isEmpty(response.data)) {
                    tvWeatherLocating.setText(R.string.weather_locating_fail);
                    return;
                }
                // Only the first match is used. An existing located entry is updated in place, so
                // repeated locates keep a single isLocated entry; otherwise a new one is inserted
                // at index 0.
                WeatherCityList.WeatherCity city = response.data.get(0);
                WeatherToday.WeatherTodayData located = findLocatedCity();
                if (located == null) {
                    located = new WeatherToday.WeatherTodayData();
                    located.isLocated = true;
                    weatherList.weathers.add(0, located);
                }
                // The city name is taken from the query result, not from the location, so the row
                // shows the service's spelling.
                located.city = city.city;
                located.cityCode = city.id;
                saveCities();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(BaseResult result) {
                tvWeatherLocating.setText(R.string.weather_locating_fail);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen city is appended with isLocated left false, so showCities lists it as a
        // removable row after any located entry.
        if (requestCode == REQUEST_CODE_CHOOSE_CITY && resultCode == RESULT_OK) {
            WeatherToday.WeatherTodayData weather = new WeatherToday.WeatherTodayData();
            weather.city = data.getStringExtra("key_city_name");
            weather.cityCode = data.getStringExtra("key_city_code");
            weatherList.weathers.add(weather);
            saveCities();
        }
    }

    /**
     * Linear scan returning the first entry flagged isLocated, or null when there is none, such as
     * after locating was switched off.
     */
    private WeatherToday.WeatherTodayData findLocatedCity() {
        for (WeatherToday.WeatherTodayData data : weatherList.weathers) {
            if (data.isLocated) {
                return data;
            }
        }
        return null;
    }

    /**
     * 保存城市列表，并立即更新天气
     */
    private void saveCities() {
        // Order matters for the display: the list is written, then the rows are redrawn from
        // weatherList, then the alarm is restarted only while the plugin switch is on.
        cacheUtils.saveObject(weatherList, "weather_infos.cache");
        showCities();
        if (switchEnablePlugin.isChecked()) {
            weatherUpdateManager.startAlarm();
        }
    }

    private void showPluginState() {
        boolean isEnable = switchEnablePlugin.isChecked();
        tvEnablePlugin.setText(isEnable ? R.string.weather_plugin_on : R.string.weather_plugin_off);
        // The settings cards are hidden entirely while the plugin is off.
        cardWeatherCards.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }

    /**
     * 定位到的城市显示在定位一栏，其他城市各占一行，可以删除
     */
    private void showCities() {
        // The located city fills the locating row rather than a list row; without one the row
        // shows its prompt text.
        WeatherToday.WeatherTodayData located = findLocatedCity();
        if (located != null) {
            tvWeatherLocating.setText(located.city);
        } else {
            tvWeatherLocating.setText(R.string.weather_locating_here);
        }
        // Rows are rebuilt from scratch on each call, so rows of removed cities disappear.
        llWeatherCities.removeAllViews();
        for (final WeatherToday.WeatherTodayData weather : weatherList.weathers) {
            if (weather.isLocated) {
                continue;
            }
            View item = getLayoutInflater().inflate(R.layout.item_weather_city, llWeatherCities, false);
            ((TextView) item.findViewById(R.id.item_weather_city_name)).setText(weather.city);
            // Each remove button keeps its own entry, removes it from the list and saves, which
            // rebuilds every row.
            item.findViewById(R.id.item_weather_city_remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weatherList.weathers.remove(weather);
                    saveCities();
                }
            });
            llWeatherCities.addView(item);
        }
    }

    private void showUpdateInterval() {
        String[] intervals = getResources().getStringArray(R.array.weather_update_intervals);
        // The saved index picks the label from the same array the dialog lists; with no saved
        // value, index 2, the third entry, is shown.
        tvUpdateInterval.setText(intervals[sharedPreferenceUtils.getInt("key_weather_update_interval_index", 2)]);
    }

    @Override
    public String getPageName() {
        // Page name reported for this screen in place of the class name the base class would
        // return.
        return "天气插件设置界面";
    }
}
