package cn.dorrolor.hf.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.Screens;
import cn.dorrolor.hf.config.ActionUtils;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.dto.PhoneStateInfo;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Phone state for the watch: battery, missed calls and unread SMS, cached by PhoneStateSynService. */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateSynServiceTest {

    /** The phone's call log and SMS inbox: one table per authority, queried with the caller's selection. */
    public static class PhoneProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE call_log (type INTEGER, new INTEGER)");
            db.execSQL("CREATE TABLE sms (read INTEGER)");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] p, String selection, String[] args, String order) {
            return db.query(uri.getAuthority(), p, selection, args, null, null, order);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            db.insert(uri.getAuthority(), null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    private static void add(Context context, String uri, String key, int value, String key2, int value2) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        if (key2 != null) {
            values.put(key2, value2);
        }
        context.getContentResolver().insert(Uri.parse(uri), values);
    }

    @Test
    public void batteryMissedCallsAndUnreadSmsAreCached() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PhoneProvider.class, "call_log");
        Robolectric.setupContentProvider(PhoneProvider.class, "sms");
        add(context, "content://call_log/calls", "type", 3, "new", 1);   // missed, not seen
        add(context, "content://call_log/calls", "type", 3, "new", 0);   // missed, seen
        add(context, "content://call_log/calls", "type", 1, "new", 1);   // answered
        add(context, "content://sms/inbox", "read", 0, null, 0);
        add(context, "content://sms/inbox", "read", 1, null, 0);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 287));

        Robolectric.buildService(PhoneStateSynService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        PhoneStateInfo info = (PhoneStateInfo) new CacheUtils(context).readObject(PhoneStateInfo.class.getName());
        assertEquals(90, info.phoneBatteryData.battery);
        assertEquals(28, info.phoneBatteryData.temperature);
        assertEquals("Charging", info.phoneBatteryData.state);
        assertEquals(1, info.phoneStateData.missedCallCount);
        assertEquals(1, info.phoneStateData.unReadSmsCount);

        // A new missed call and SMS are counted again at once for the faces that read the preferences
        add(context, "content://call_log/calls", "type", 3, "new", 1);
        add(context, "content://sms/inbox", "read", 0, null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferenceUtils preferences = new SharedPreferenceUtils(context);
        assertEquals(2, preferences.getInt("key_missed_call"));
        assertEquals(2, preferences.getInt("key_unread_sms"));

        // the watch asks: it keeps what the phone answers, the counts as they stand now
        final boolean[] answered = {false};
        context.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { answered[0] = true; }
        }, new IntentFilter("cn.dorrolor.hf.BROADCAST_PHONE_STATE_SYN_SUCCESS"));
        GoogleApiClient watch = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        watch.connect();
        new WearableUtils(context, watch).sendMessage(ActionUtils.REQUEST_PHONE_BASE_INFO);
        Screens.await(() -> answered[0]);
        info = (PhoneStateInfo) new CacheUtils(context).readObject(PhoneStateInfo.TAG);
        assertEquals(2, info.phoneStateData.missedCallCount);
        assertEquals(2, info.phoneStateData.unReadSmsCount);
    }
}
