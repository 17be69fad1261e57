/*
 * Lets the user pick a weather city. Each change in the search box sends a WEATHER_CITY_QUERY
 * request that fills a suggestion list, and an empty box shows the hot-city grid instead. Both
 * lists use ChooseCityAdaper, which reports taps to onCityClicked. That method rejects a city
 * already in the passed-in weatherList and otherwise returns the city's name and code as the
 * activity result. showHotCityView and showCitySuggestionView keep the two views mutually
 * exclusive.
 */
package cn.dorrolor.hf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.adapter.ChooseCityAdaper;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.dto.WeatherCityList;
import cn.dorrolor.hf.dto.WeatherList;
import cn.dorrolor.hf.dto.WeatherToday;
import cn.dorrolor.hf.entity.weather.WeatherCitySuggestionTransform;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * 选择城市界面
 *
 */
public class ChooseCityActivity extends BaseActionBarActivity implements ChooseCityAdaper.OnActionListener {

    public static final String TAG = "FoxClock-ChooseCityActivity";

    // 显示热门城市
    private static final int STATE_SHOW_HOT_CITY_VIEW = 1;

    @Inject
    private Request request;

    // 热门城市的ViewGroup
    @InjectView(R.id.choose_city_hot_cities)
    private View vHotCityContainer;

    // 热门城市列表
    @InjectView(R.id.choose_city_hot_city_gv)
    private GridView gvHotCities;

    // 搜索的输入框
    @InjectView(R.id.choose_city_inputbox)
    private EditText etCity;

    // 城市联想列表
    @InjectView(R.id.choose_city_suggestion_lv)
    private ListView lvSuggestions;

    // 热门城市列表Adapter
    private ChooseCityAdaper adtHotCity;

    // 热门城市列表
    private List<WeatherCitySuggestionTransform> hotCities;

    // 联想提示列表Adapter
    private ChooseCityAdaper adtSuggestion;

    // 联想提示列表
    private List<WeatherCitySuggestionTransform> suggestions;

    @Inject
    private SharedPreferenceUtils sharedPreferenceUtils;

    // 当前手表正在显示的城市列表
    private WeatherList weatherList;

    // 当前选中的City代码
    private String currentCityCode;

    /**
     * 初始化并且启动Activity
     *
     * @param activity
     * @param bundle
     * @param requestCode
     */
    public static void startForResult(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, ChooseCityActivity.class);
        // onCreate reads a "weatherList" entry from its bundle, so callers include the current
        // list in the bundle passed here.
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * When a STATE_SHOW_HOT_CITY_VIEW message arrives, the handler refreshes the hot-city grid
     * through the activity it holds. Other codes go straight to the base handler.
     */
    private MyHandler<ChooseCityActivity> myHandler = new MyHandler<ChooseCityActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_SHOW_HOT_CITY_VIEW:
                    self.get().onHotCitiesloadComplete();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_city);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.choose_city);

        // The search callback clears and refills this same list and then notifies adtSuggestion,
        // so it must be created before the adapter is built over it.
        suggestions = new ArrayList<>();

        int gravity = Gravity.CENTER;
        // getSerializable returns null when the entry is absent; onCityClicked handles a null
        // list.
        weatherList = (WeatherList) bundle.getSerializable("weatherList");
        adtSuggestion = new ChooseCityAdaper(this, suggestions, currentCityCode);
        adtSuggestion.setOnActionListener(this);
        lvSuggestions.setAdapter(adtSuggestion);
        // Suggestions start hidden, so the hot-city container is the first view the user sees.
        lvSuggestions.setVisibility(View.GONE);
        // Must run before adtHotCity is built so the adapter receives a non-null list.
        initHotCities();
        adtHotCity = new ChooseCityAdaper(this, hotCities, currentCityCode);
        adtHotCity.setOnActionListener(this);
        adtHotCity.setGravity(gravity);
        gvHotCities.setAdapter(adtHotCity);

        etCity.requestFocus();
        etCity.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String content = etCity.getText().toString();
                // An empty box switches back to hot cities without sending a request. The
                // visibility checks avoid toggling views that are already in place.
                if (StringUtils.isEmpty(content)) {
                    // 搜索框的文本被清空的时候是需要显示热门城市View的
                    if (vHotCityContainer.getVisibility() != View.VISIBLE) {
                        showHotCityView();
                    }
                } else {
                    if (lvSuggestions.getVisibility() != View.VISIBLE) {
                        showCitySuggestionView();
                    }
                    // One request is sent per text change, keyed by the full current text. Typing
                    // "bei" sends three requests: "b", "be" and "bei".
                    Map<String, Object> params = new HashMap<>();
                    params.put("keyword", content);
                    request.get(ServiceMap.WEATHER_CITY_QUERY, params, new Response.Listener<WeatherCityList>() {
                        @Override
                        public void onResponse(WeatherCityList data) {
                            // Only a non-empty result replaces the list, so a keyword with no
                            // matches leaves the previous suggestions on screen.
                            if (null != data
                                    && !CollectionUtils.isEmpty(data.data)
                                    && !CollectionUtils.isEmpty(data.data)) {
                                suggestions.clear();
                                suggestions.addAll(data.data);
                                adtSuggestion.notifyDataSetChanged();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(BaseResult error) {

                        }
                    });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 初始化热门城市的数据
     */
    private void initHotCities() {
        // Reuses the existing list object by emptying it, so an adapter built over it stays tied
        // to the same instance.
        if (null == hotCities) {
            hotCities = new ArrayList<>();
        } else {
            hotCities.clear();
        }
    }

    /**
     * 显示热门城市界面
     */
    private void showHotCityView() {
        lvSuggestions.setVisibility(View.GONE);
        vHotCityContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 显示城市联想界面
     */
    private void showCitySuggestionView() {
        lvSuggestions.setVisibility(View.VISIBLE);
        vHotCityContainer.setVisibility(View.GONE);
    }

    /**
     * 热门城市都拿到了就执行这个方法
     */
    private void onHotCitiesloadComplete() {
        adtHotCity.notifyDataSetChanged();
    }


    @Override
    public void onCityClicked(int position, WeatherCitySuggestionTransform city) {
        // 如果当前选中的城市已经存在，弹出提示告知用户并且停止进行后续的动作
        if (weatherList != null && !CollectionUtils.isEmpty(weatherList.weathers)) {
            boolean isFound = false;
            for (WeatherToday.WeatherTodayData w : weatherList.weathers) {
                if (!StringUtils.isEmpty(w.cityCode) && w.cityCode.equals(city.cityCode())) {
                    isFound = true;
                    break;
                }
            }

            if (isFound) {
                toast(R.string.weather_city_already_exist);
                return;
            }
        }

        // The caller receives the choice with RESULT_OK under "key_city_name" and "key_city_code".
        // Leaving without a tap keeps the default canceled result.
        Intent data = new Intent();
        data.putExtra("key_city_name", city.city());
        data.putExtra("key_city_code", city.cityCode());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public String getPageName() {
        return "选择城市界面";
    }
}
