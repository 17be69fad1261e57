/*
 * Drives the phone's weather settings screen end to end under Robolectric. Location permissions
 * and a fixed last known location are set up first. Then the test clicks the plug-in switch, the
 * city chooser, a row's remove button and the interval dialog, in that order. After each step it
 * checks three places that must agree: the next alarm on the shadowed AlarmManager, the
 * WeatherList cached under weather_infos.cache, and the views on the screen. The steps share one
 * activity and one cache, so their order matters: the remove step relies on the add step having
 * left exactly one row.
 */
package cn.dorrolor.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.hf.dto.WeatherList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The phone's weather plug-in settings: turn it on, locate, add and remove a city, the update interval. */
@RunWith(RobolectricTestRunner.class)
public class WeatherSettingsActivityTest {

    /**
     * JUnit rule of type Backend, applied around the test by the runner for its whole length.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Reads back the cities the screen has saved. The test polls this until it is not null,
     * because locating and saving complete after the click returns.
     */
    private static WeatherList cities(Context context) {
        return (WeatherList) new CacheUtils(context).readObject("weather_infos.cache");
    }

    @Test
    public void pluginLocatingCitiesAndInterval() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Both grants are needed before the screen is built, so that it may read the last known
        // location set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // A network fix at 31.2440 N, 121.5010 E with the current time, which the assertions below
        // expect to be shown as Shanghai.
        Location bund = new Location(LocationManager.NETWORK_PROVIDER);
        bund.setLatitude(31.2440);
        bund.setLongitude(121.5010);
        bund.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, bund);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        final WeatherSettingsActivity settings = Robolectric.buildActivity(WeatherSettingsActivity.class).setup().get();
        // on: the update alarm every 2 hours, and the city where the phone is comes first
        settings.findViewById(R.id.weather_settings_enable_plugin).performClick();
        // 7200000 ms is 2 × 60 × 60 × 1000, the two-hour interval scheduled when the plug-in is
        // turned on.
        assertEquals(7200000, shadowOf(alarms).getNextScheduledAlarm().interval);
        Screens.await(() -> cities(app) != null);
        assertEquals("Shanghai", cities(app).weathers.get(0).city);
        assertTrue(cities(app).weathers.get(0).isLocated);
        assertEquals("Shanghai", ((TextView) settings.findViewById(R.id.weather_settings_locating_text)).getText().toString());

        // add a city: search it in ChooseCityActivity and pick it
        settings.findViewById(R.id.weather_settings_add_city).performClick();
        // The same intent builds the chooser and later pairs the chooser's result with this
        // request in receiveResult.
        Intent choose = shadowOf(settings).getNextStartedActivityForResult().intent;
        final ChooseCityActivity chooser = Robolectric.buildActivity(ChooseCityActivity.class, choose).setup().get();
        ((EditText) chooser.findViewById(R.id.choose_city_inputbox)).setText("beijing");
        final ListView suggestions = (ListView) chooser.findViewById(R.id.choose_city_suggestion_lv);
        // Suggestions appear only after the text changes, so the list is polled before its first
        // row is clicked.
        Screens.await(() -> suggestions.getAdapter().getCount() > 0);
        suggestions.getAdapter().getView(0, null, suggestions).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(settings).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        WeatherList saved = cities(app);
        assertEquals(2, saved.weathers.size());
        // Index 1, because the located city keeps index 0.
        assertEquals("101010100", saved.weathers.get(1).cityCode);
        LinearLayout rows = (LinearLayout) settings.findViewById(R.id.weather_settings_cities);
        // The rows hold only added cities, so Beijing is child 0 here while it is entry 1 in the
        // cache. After removal, the cache still keeps the located city and the rows are empty.
        assertEquals("Beijing", ((TextView) rows.getChildAt(0).findViewById(R.id.item_weather_city_name)).getText().toString());

        // remove it again
        rows.getChildAt(0).findViewById(R.id.item_weather_city_remove).performClick();
        assertEquals(1, cities(app).weathers.size());
        assertEquals(0, rows.getChildCount());

        // every 30 minutes
        settings.findViewById(R.id.weather_settings_update_interval).performClick();
        // Item 0 of the interval dialog is 30 minutes, scheduled as 30 × 60 × 1000 = 1800000 ms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("30 minutes", ((TextView) settings.findViewById(R.id.weather_settings_update_interval_text)).getText().toString());
        assertEquals(1800000, shadowOf(alarms).getNextScheduledAlarm().interval);

        // off: no more updates
        settings.findViewById(R.id.weather_settings_enable_plugin).performClick();
        // Clicking the switch a second time turns the plug-in off, and no alarm is left scheduled.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
