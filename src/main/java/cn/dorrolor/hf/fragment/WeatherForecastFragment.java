/*
 * Shows a row of up to four daily forecast items, each with a day label, a condition icon,
 * optional condition text and high and low temperatures, built from the weather object passed in
 * the fragment arguments. updateWeatherInfo clears the card and adds one view per day from
 * createWeather, which picks labels and icons one way for the English build and another way
 * otherwise. The row is first built in onCreateContentView, and while the fragment is resumed a
 * receiver rebuilds it whenever the update-success broadcast arrives.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.WearApplication;
import cn.dorrolor.hf.base.BaseCardFragment;
import cn.dorrolor.hf.dto.WeatherToday;
import cn.dorrolor.hf.weather.utils.WeatherUtils;

import java.util.Calendar;

public class WeatherForecastFragment extends BaseCardFragment {

    private LinearLayout llCard;
    private String[] weeks;
    private CacheUtils cacheUtils;
    /**
     * This is a scratch calendar that each createWeather call resets; it keeps no state between
     * items.
     */
    private Calendar c;
    private WeatherToday.WeatherTodayData weather;
    private WeatherUtils weatherUtils;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS".equals(intent.getAction())) {
                updateWeatherInfo();
            }
        }
    };

    public static WeatherForecastFragment newInstance(WeatherToday.WeatherTodayData weather) {
        WeatherForecastFragment fragment = new WeatherForecastFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("weather", weather);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weatherUtils = WeatherUtils.getInstance(getActivity());
        cacheUtils = new CacheUtils(getActivity());
        weeks = getActivity().getResources().getStringArray(R.array.weeks_short);
        weather = (WeatherToday.WeatherTodayData) getArguments().get("weather");
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_weather_forecast, container, false);
        setContentPadding(0, 0, 0, 0);
        llCard = (LinearLayout) root.findViewById(R.id.weather_card);
        updateWeatherInfo();
        return root;
    }

    private View createWeather(WeatherToday.DayWeather day) {
        LinearLayout llRoot = (LinearLayout) activity.getLayoutInflater()
            .inflate(R.layout.item_weather_forecast, null);
        // The item is inflated without a parent, so it gets no layout params from its XML and new
        // ones are made. Width 0 with weight 1 makes the items share the card width equally, so
        // four items each take a quarter.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llRoot.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        params.weight = 1;
        llRoot.setLayoutParams(params);

        TextView tvWeek = (TextView) llRoot.findViewById(R.id.item_weather_forecast_week);
        ImageView ivConditionIcon =
            (ImageView) llRoot.findViewById(R.id.item_weather_forecast_condition_icon);
        TextView tvConditionText =
            (TextView) llRoot.findViewById(R.id.item_weather_forecast_condition_text);
        TextView tvHigh = (TextView) llRoot.findViewById(R.id.item_weather_forecast_high);
        TextView tvLow = (TextView) llRoot.findViewById(R.id.item_weather_forecast_low);

        // Today's year, the length of that year and today's day of year are read before the
        // calendar is moved to the forecast date.
        c = Calendar.getInstance();
        int todayYear = c.get(Calendar.YEAR);
        int daysInTodayYear = c.getActualMaximum(Calendar.DAY_OF_YEAR);
        int today = c.get(Calendar.DAY_OF_YEAR);
        c.setTime(day.dateMilliscond);
        int date = c.get(Calendar.DAY_OF_YEAR);
        // Keep the day difference right when the forecast crosses into the next year
        if (c.get(Calendar.YEAR) > todayYear) {
            // For example, on 31 December of a 365-day year today is 365. A forecast for 2 January
            // reads 2 and becomes 367, and the difference of 2 selects the day-after-tomorrow
            // label.
            date += daysInTodayYear;
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week is 0 to 6, with Sunday at
        // index 0 of the weeks array.
        int week = c.get(Calendar.DAY_OF_WEEK) - 1;

        if (WearApplication.isEnglishVersion()) {
            tvWeek.setText(weeks[week]);
            // The English build looks the icon up by data-source name and condition code and hides
            // the condition text.
            ivConditionIcon.setImageResource(
                weatherUtils.getWeatherIcon("HeFeng", day.conditionCode));
            tvConditionText.setVisibility(View.GONE);
        } else {
            // Differences of 0, 1 and 2 get relative labels; any other difference, a past day
            // included, falls back to the short weekday name.
            if (date - today == 0) {
                tvWeek.setText(R.string.today);
            } else if (date - today == 1) {
                tvWeek.setText(R.string.tomorrow);
            } else if (date - today == 2) {
                tvWeek.setText(R.string.day_after_tomorrow);
            } else {
                tvWeek.setText(weeks[week]);
            }

            String condition = day.condition;
            // Only the part before the first "转" chooses the icon; without that character the
            // whole condition is used.
            int index = condition.indexOf("转");
            if (index >= 0) {
                condition = condition.substring(0, index);
            }

            ivConditionIcon.setImageResource(
                weatherUtils.getWeatherIcon(condition));
            // The full condition, not the cut one, is split over two lines. Four or more
            // characters break after the second, so a five-character text becomes two then three;
            // three characters break after the first, and shorter text stays on one line.
            if (day.condition.length() >= 4) {
                condition = day.condition.substring(0, 2) + "\n" + day.condition.substring(2);
            } else if (day.condition.length() == 3) {
                condition = day.condition.substring(0, 1) + "\n" + day.condition.substring(1);
            } else {
                condition = day.condition;
            }
            tvConditionText.setVisibility(View.VISIBLE);
            tvConditionText.setText(condition);
        }

        tvHigh.setText(activity.getString(R.string.weather_temperature, day.tempHigh));
        tvLow.setText(activity.getString(R.string.weather_temperature, day.tempLow));
        return llRoot;
    }

    private void updateWeatherInfo() {
        // Clearing first stops repeated broadcasts from appending a second set of items.
        llCard.removeAllViews();
        if (weather != null && !CollectionUtils.isEmpty(weather.dayWeathers)) {
            // At most four days are shown, and a shorter list shows all of its days, so a list of
            // two shows two.
            int count = Math.min(weather.dayWeathers.size(), 4);
            for (int i = 0; i < count; i++) {
                WeatherToday.DayWeather day = weather.dayWeathers.get(i);
                llCard.addView(createWeather(day));
            }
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
