/*
 * Shows today's weather, with location, condition icon, temperature and range, air-quality index
 * and humidity, taken from the weather object passed in the fragment arguments. The layout comes
 * from a WatchViewStub, so the views are found only once its inner layout is inflated, and that
 * callback then draws the data. While the fragment is resumed, a receiver redraws on the
 * update-success and update-fail broadcasts. The location line shows either the city or an
 * updating message, depending on a flag on the host activity.
 */
package cn.dorrolor.hf.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorrolor.hf.R;
import cn.dorrolor.hf.WeatherDetailActivity;
import cn.dorrolor.hf.base.BaseFragment;
import cn.dorrolor.hf.dto.WeatherToday;
import cn.dorrolor.hf.weather.utils.WeatherUtils;

public class WeatherTodayFragment extends BaseFragment {

    private TextView tvLocation;
    private ImageView ivConditionIcon;
    private TextView tvTemperature;
    private TextView tvTemperatureArrange;
    private TextView tvAQI;
    private TextView tvHumidity;

    /**
     * This is the root container of the inflated layout; the font manager applies its font change
     * to this group.
     */
    private ViewGroup vgContainer;

    private WeatherUtils weatherUtils;

    private WeatherToday.WeatherTodayData weather;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS".equals(intent.getAction())
                || "cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_FAIL".equals(intent.getAction())) {
                showWeatherInfo();
            }
        }
    };

    public static WeatherTodayFragment newInstance(WeatherToday.WeatherTodayData weather) {
        WeatherTodayFragment fragment = new WeatherTodayFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("weather", weather);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weatherUtils = WeatherUtils.getInstance(getActivity());
        weather = (WeatherToday.WeatherTodayData) getArguments().get("weather");
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        final WatchViewStub root =
            (WatchViewStub) inflater.inflate(R.layout.fragment_weather_today, container, false);
        // WatchViewStub inflates its real layout later, so the view lookups cannot run straight
        // after inflate; every view field stays null until this callback fires.
        root.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override public void onLayoutInflated(WatchViewStub watchViewStub) {
                vgContainer = (ViewGroup) root.findViewById(R.id.weather_bg);
                getFontManager().change(vgContainer);
                tvLocation = (TextView) root.findViewById(R.id.weather_loc);
                ivConditionIcon = (ImageView) root.findViewById(R.id.weather_condition_icon);
                tvTemperature = (TextView) root.findViewById(R.id.weather_temperature);
                tvTemperatureArrange =
                    (TextView) root.findViewById(R.id.weather_temperature_arrange);
                tvAQI = (TextView) root.findViewById(R.id.weather_aqi);
                tvHumidity = (TextView) root.findViewById(R.id.weather_humidity);
                getFontManager().change(vgContainer);
                showWeatherInfo();
            }
        });

        return root;
    }

    public void showWeatherInfo() {
        // Returns early while the stub layout is not yet inflated, which can happen when a
        // broadcast arrives before the callback.
        if (tvLocation == null
            || tvTemperature == null
            || ivConditionIcon == null
            || tvTemperatureArrange == null
            || tvAQI == null
            || tvHumidity == null) {
            return;
        }

        if (weather == null) {
            return;
        }
        // Precondition: the host must be a WeatherDetailActivity, whose needShowUpdateWeatherView
        // flag chooses between the updating text and the city name.
        WeatherDetailActivity activity = (WeatherDetailActivity) getActivity();
        // When isLocated is false, the compound drawables of the location text are removed.
        if (!weather.isLocated) {
            tvLocation.setCompoundDrawables(null, null, null, null);
        }
        if (activity.needShowUpdateWeatherView) {
            tvLocation.setText(R.string.weather_updating);
        } else {
            tvLocation.setText(weather.city);
        }
        tvTemperature.setText(getString(R.string.weather_temperature, weather.temperature));
        String tempArrange = getString(R.string.weather_temperature_arrange, weather.temperatureLow,
            weather.temperatureHigh);
        tvTemperatureArrange.setText(tempArrange);
        // Without AQI data the AQI view keeps its previous text and background.
        if (weather.aqi != null) {
            tvAQI.setText(String.valueOf(weather.aqi.aqi));
            tvAQI.setBackgroundResource(weatherUtils.getAQIBg(weather.aqi.aqi));
        }
        tvHumidity.setText(weather.sd + "%");

        // The icon is chosen from both the data source and the condition code, and it is set as
        // the view's background, not its image.
        ivConditionIcon.setBackgroundResource(weatherUtils.getWeatherLineIcon(weather.dataSource, weather.conditionCode));
    }

    @Override public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS");
        filter.addAction("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_FAIL");
        filter.addAction("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATING");
        activity.registerReceiver(receiver, filter);
    }

    @Override public void onPause() {
        activity.unregisterReceiver(receiver);
        super.onPause();
    }
}
