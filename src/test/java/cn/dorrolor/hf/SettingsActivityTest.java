/*
 * Drives the phone's settings screen and checks each setting three ways: the stored preference,
 * the Data Layer item sent to the watch, and what a newly built settings screen reads back. A Data
 * API listener registered before each test collects every DataMap sent. awaitOnWatch picks the
 * first map with a given tag, removes it and rebuilds the JSON from its asset. The second test
 * switches on log collection so the database export row can be reached.
 */
package cn.dorrolor.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.connect.impl.JsonSendable;
import cn.dorrolor.hf.watchface.utils.Constance;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gc.materialdesign.views.Slider;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Phone settings: each item stores its value, reads it back and sends what the watch needs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Connected in the test's application context; the same client is used to read each map's JSON
     * asset back.
     */
    private GoogleApiClient watch;
    /**
     * Filled by the listener callback and scanned by awaitOnWatch; consumed maps are removed from
     * it.
     */
    private final List<DataMap> received = new ArrayList<>();

    @Before
    public void listenOnTheWatch() {
        watch = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        watch.connect();
        Wearable.DataApi.addListener(watch, new DataApi.DataListener() {
            @Override
            public void onDataChanged(DataEventBuffer events) {
                for (DataEvent event : events) {
                    received.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
                }
            }
        });
    }

    /** The JSON object the watch got under tag, waiting for the send thread. */
    private JSONObject awaitOnWatch(String tag) throws Exception {
        // One-element array so the lambda can assign the match; the ternary keeps the first map
        // whose tag matches and ignores later ones.
        DataMap[] item = {null};
        Screens.await(() -> {
            for (DataMap sent : received) {
                item[0] = item[0] == null && tag.equals(sent.getString("/dida/data/json/tag")) ? sent : item[0];
            }
            return item[0] != null;
        });
        // Removing the consumed map lets two sends under the same tag, such as the threshold 1250
        // and then -1, each be awaited on its own.
        received.remove(item[0]);
        // The JSON text travels as an asset rather than inline in the map, so it is read back
        // through the connected client.
        return JSON.parseObject(JsonSendable.parseFromAsset(item[0].getAsset("/dida/data/json/content"), watch));
    }

    @Test
    public void changedSettingsAreKeptAndSentToTheWatch() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferenceUtils prefs = new SharedPreferenceUtils(settings);

        // keep sent faces on the watch
        SwitchCompat persist = (SwitchCompat) settings.findViewById(R.id.settings_auto_persist_to_watch_checkbox);
        // Fresh preferences start unchecked; checking stores the persist flag and also clears the
        // flag that asks to show the persist dialog.
        assertFalse(persist.isChecked());
        persist.setChecked(true);
        assertTrue(prefs.getBoolean("key_persist_to_watch", false));
        assertFalse(prefs.getBoolean("key_need_to_show_persist_to_watch_dialog", true));

        // screen-on time: kept only once the watch has it
        settings.findViewById(R.id.settings_screen_on_duration).performClick();
        AlertDialog durations = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 3 is the 30-second entry: the watch receives 30000 ms and the stored index becomes
        // 3.
        shadowOf(durations.getListView()).performItemClick(3);
        assertEquals(30000, awaitOnWatch("cn.dorrolor.hf.dto.ScreenOnInfo").getIntValue("duration"));
        // The index is stored only after the send, not on the click, so it is awaited before being
        // asserted.
        Screens.await(() -> prefs.getInt("key_current_screen_on_index", 0) == 3);
        assertEquals(3, prefs.getInt("key_current_screen_on_index", 0));
        assertEquals(settings.getString(R.string.send_screen_on_duration_success, "30 seconds"), ShadowToast.getTextOfLatestToast());

        // shake sensitivity: the slider runs from 500 up, the level picked is the watch's threshold, the row names it
        TextView shakeLevel = (TextView) settings.findViewById(R.id.settings_watch_shake_sensitive_detail);
        assertEquals("Normal", shakeLevel.getText().toString());
        settings.findViewById(R.id.settings_watch_shake_sensitive).performClick();
        AlertDialog shake = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Slider) shake.findViewById(R.id.slider)).setValue(1250 - 500);
        shake.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posted before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1250, prefs.getInt("key_watch_shake_sensitive_value", 0));
        assertEquals(1250, awaitOnWatch("cn.dorrolor.hf.dto.ShakeSensitiveValueDTO").getIntValue("shakeLimit"));
        // The second key is set only later, so it is awaited; at 1250 the row changes from Normal
        // to Sensitive.
        Screens.await(() -> prefs.getInt("key_shake_sensitivity", 0) == 1250);
        assertEquals("Sensitive", shakeLevel.getText().toString());

        // shake off: the box hides and the watch is told -1
        SwitchCompat shakeSwitch = (SwitchCompat) settings.findViewById(R.id.settings_watch_shake_checkbox);
        shakeSwitch.setChecked(false);
        assertFalse(prefs.getBoolean("key_watch_shake_enable", true));
        // Same DTO tag as the threshold send; that map was removed earlier, so this wait finds the
        // new -1 send.
        assertEquals(-1, awaitOnWatch("cn.dorrolor.hf.dto.ShakeSensitiveValueDTO").getIntValue("shakeLimit"));

        // clean caches
        CacheUtils caches = new CacheUtils(settings);
        // A cache file is written first so the clean step has something to delete; reading it
        // afterwards must give null.
        caches.saveObject("index", "watch_face_index.cache");
        settings.findViewById(R.id.settings_clean_caches).performClick();
        assertNull(caches.readObject("watch_face_index.cache"));
        assertEquals(settings.getString(R.string.clean_caches_success), ShadowToast.getTextOfLatestToast());

        // read back by a new settings screen
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.settings_auto_persist_to_watch_checkbox)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.settings_watch_shake_checkbox)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.settings_watch_shake_sensitive_box).getVisibility());
        assertEquals(settings.getString(R.string.settings_screen_on_duration_detail, "30 seconds"),
                ((TextView) again.findViewById(R.id.settings_screen_on_duration_detail)).getText().toString());
        // the export rows show only while log collection is on
        assertEquals(View.GONE, again.findViewById(R.id.settings_export_watchface_db).getVisibility());
    }

    @Test
    public void logCollectionExportsTheDatabases() {
        // The flag is static and outlives the test, so the finally block resets it; otherwise the
        // other test's check that the export row is hidden would fail.
        Constance.IS_ENABLE_LOG_COLLECTION = true;
        try {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            // Export target in the external files directory; it must not exist while the database
            // is missing.
            File exported = new File(settings.getExternalFilesDir("/"), "db_watch_face.db");
            settings.findViewById(R.id.settings_export_watchface_db).performClick();
            assertEquals("数据库不存在。", ShadowToast.getTextOfLatestToast());
            assertFalse(exported.exists());

            // Creating the database file makes the second click copy it; the export must match the
            // source's length and not be empty.
            settings.openOrCreateDatabase("db_watch_face.db", 0, null).close();
            settings.findViewById(R.id.settings_export_watchface_db).performClick();
            assertEquals(settings.getDatabasePath("db_watch_face.db").length(), exported.length());
            assertTrue(exported.length() > 0);
        } finally {
            Constance.IS_ENABLE_LOG_COLLECTION = false;
        }
    }
}
