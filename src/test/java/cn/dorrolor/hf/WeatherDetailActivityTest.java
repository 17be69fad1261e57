/*
 * Tests the watch's weather screen under Robolectric with WearApplication and a Backend rule whose
 * get returns the JSON for a backend path. With nothing cached, the screen closes with a toast. A
 * two-city WeatherList is then cached under weather_infos.cache and the last update time set ten
 * minutes back, so the screen shows the cached cards and also broadcasts a weather request to the
 * phone. Success and failure broadcasts then check the refreshed title and the error toast, while
 * the pager moves across cards and cities.
 */
package cn.dorrolor.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.wearable.view.GridViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.dto.WeatherList;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The watch's weather screen: a row of today, forecast and feel cards per city of the cached WeatherList. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearApplication.class)
public class WeatherDetailActivityTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Idles the main looper first so that posted updates have run before the view's text is read.
     */
    private static String text(WeatherDetailActivity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The colour of the AQI badge as drawn. */
    private static int aqiBadge(WeatherDetailActivity activity) {
        Bitmap badge = ((BitmapDrawable) activity.findViewById(R.id.weather_aqi).getBackground()).getBitmap();
        return badge.getPixel(badge.getWidth() / 2, badge.getHeight() / 2);
    }

    @Test
    public void citiesCardsUpdatesAndErrors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CacheUtils cacheUtils = new CacheUtils(app);

        // nothing cached yet: a toast, and the screen closes
        WeatherDetailActivity empty = Robolectric.buildActivity(WeatherDetailActivity.class).create().get();
        assertTrue(empty.isFinishing());
        assertEquals(app.getString(R.string.weather_info_not_found), ShadowToast.getTextOfLatestToast());

        // the WeatherList the phone caches, as the backend gives it for two cities
        String json = backend.get("/weather/v2/cities/query.koala?cityCodes=101010100,101020100");
        WeatherList weatherList = JSON.parseObject(json, WeatherList.class);
        // Saved under the name the screen reads from; the same name is the extra's key in the
        // success broadcast below.
        cacheUtils.saveObject(weatherList, "weather_infos.cache");
        // last asked 10 minutes ago: the watch asks the phone again and shows that it is updating
        new SharedPreferenceUtils(app).put("key_last_weather_info_update_time", System.currentTimeMillis() - 600000);

        // Full setup this time: with data in the cache, the screen stays open.
        WeatherDetailActivity activity = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast must be the weather request, under the wearable path prefix /dida.
        assertEquals("/dida/cn.dorrolor.wear.REQUEST_WEATHER_INFO", sent.get(sent.size() - 1).getAction());
        // Until the phone answers, the location slot shows the updating text instead of a city
        // name.
        assertEquals(app.getString(R.string.weather_updating), text(activity, R.id.weather_loc));
        // Beijing's today card shows 24℃ now, within a range of 15 to 27.
        assertEquals("24℃", text(activity, R.id.weather_temperature));
        assertEquals("15℃ ~ 27℃", text(activity, R.id.weather_temperature_arrange));
        assertEquals("85", text(activity, R.id.weather_aqi));
        // Kept to compare with Shanghai's badge later.
        int beijingAqi = aqiBadge(activity);
        assertEquals("30%", text(activity, R.id.weather_humidity));

        // the phone's answer arrives
        activity.sendBroadcast(new Intent("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS").putExtra("weather_infos.cache", weatherList));
        // After the success broadcast, the title shows the first city's name.
        assertEquals("Beijing", text(activity, R.id.weather_loc));

        GridViewPager pager = (GridViewPager) activity.findViewById(R.id.pager);
        // setCurrentItem takes the row, which is the city, then the column, which is the card;
        // column 1 is the forecast.
        pager.setCurrentItem(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout days = (LinearLayout) activity.findViewById(R.id.weather_card);
        // Four forecast days; the first day's high of 27 matches the top of today's range.
        assertEquals(4, days.getChildCount());
        assertEquals("27℃", ((TextView) days.getChildAt(0).findViewById(R.id.item_weather_forecast_high)).getText().toString());
        // Column 2 is the feel card, where temperature and pressure are shown with one decimal.
        pager.setCurrentItem(0, 2);
        assertEquals("25.0℃", text(activity, R.id.weather_feel_temperature));
        assertEquals("1012.0", text(activity, R.id.weather_pressure));

        // Row 1 is the second city, shown on its today card.
        pager.setCurrentItem(1, 0);
        assertEquals("Shanghai", text(activity, R.id.weather_loc));
        assertEquals("19℃", text(activity, R.id.weather_temperature));
        // another AQI level, another badge
        assertEquals("40", text(activity, R.id.weather_aqi));
        // Only the inequality is checked, so the test does not pin the badge colours themselves.
        assertNotEquals(beijingAqi, aqiBadge(activity));

        // a failed update: its message is shown
        activity.sendBroadcast(new Intent("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_FAIL").putExtra("key_error_msg", "no network"));
        // The toast is posted to the main looper, so the looper is idled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no network", ShadowToast.getTextOfLatestToast());
    }
}
