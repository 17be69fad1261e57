/*
 * Shows a card with the feels-like temperature, visibility, wind, rainfall and pressure, taken
 * from the weather object passed in the fragment arguments. newInstance stores that object under
 * the "weather" key, onCreate reads it back, and onCreateContentView finds the text views and
 * fills them. While the fragment is resumed, a receiver listens for the update-success broadcast
 * and refills the same views from the held object.
 */
package cn.dorrolor.hf.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorrolor.hf.R;
import cn.dorrolor.hf.base.BaseCardFragment;
import cn.dorrolor.hf.dto.WeatherToday;
import cn.dorrolor.hf.weather.utils.WeatherUtils;

public class WeatherFeelFragment extends BaseCardFragment {

    private TextView tvFeelTemperature;
    private TextView tvVisibility;
    private TextView tvWindSpeed;
    private TextView tvRainCapacity;
    private TextView tvPressure;

    private WeatherToday.WeatherTodayData weather;
    private WeatherUtils weatherUtils;

    /**
     * It is registered only between onResume and onPause, so it fires only after
     * onCreateContentView has found the views.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS".equals(intent.getAction())) {
                updateWeatherInfo();
            }
        }
    };

    public static WeatherFeelFragment newInstance(WeatherToday.WeatherTodayData weather) {
        WeatherFeelFragment fragment = new WeatherFeelFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("weather", weather);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weatherUtils = WeatherUtils.getInstance(getActivity());
        // Precondition: the fragment is built through newInstance, which sets the "weather"
        // argument read here.
        weather = (WeatherToday.WeatherTodayData) getArguments().get("weather");
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_weather_feel, container, false);
        setContentPadding(0, 0, 0, 0);
        tvFeelTemperature = (TextView) root.findViewById(R.id.weather_feel_temperature);
        tvVisibility = (TextView) root.findViewById(R.id.weather_visibility);
        tvWindSpeed = (TextView) root.findViewById(R.id.weather_wind_speed);
        tvRainCapacity = (TextView) root.findViewById(R.id.weather_rain_capacity);
        tvPressure = (TextView) root.findViewById(R.id.weather_pressure);
        // This runs after all five text views are assigned, because updateWeatherInfo writes to
        // each of them.
        updateWeatherInfo();
        return root;
    }

    private void updateWeatherInfo() {
        // With no weather or no accuCc block nothing is written, including the wind and rain
        // values that come from weather itself, so the views keep their current text.
        if (weather != null && weather.accuCc != null) {
            WeatherToday.TodayAccuCc accuCc = weather.accuCc;
            tvFeelTemperature.setText(accuCc.realFeelTemperature + "℃");
            tvVisibility.setText(accuCc.visibility + "km");
            // Wind speed goes through a formatted string resource with weather.ws as its argument,
            // while the other fields append a fixed unit.
            tvWindSpeed.setText(getString(R.string.weather_wind_sc, weather.ws));
            tvRainCapacity.setText(weather.rainCapacity + "mm");
            tvPressure.setText(String.valueOf(accuCc.pressure));
        }
    }

    @Override public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS");
        activity.registerReceiver(receiver, filter);
    }

    @Override public void onPause() {
        activity.unregisterReceiver(receiver);
        super.onPause();
    }
}
