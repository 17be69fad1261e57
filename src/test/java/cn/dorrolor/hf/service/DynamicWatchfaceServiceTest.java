package cn.dorrolor.hf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.support.wearable.watchface.WatchFaceService;
import android.view.MotionEvent;

import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.UberActivity;
import cn.dorrolor.hf.WearApplication;
import cn.dorrolor.hf.WearStart;
import cn.dorrolor.hf.Screens;
import cn.dorrolor.hf.WeatherDetailActivity;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.dto.PhoneStateInfo;
import cn.dorrolor.hf.dto.ScreenOnInfo;
import cn.dorrolor.hf.dto.ShakeSensitiveValueDTO;
import cn.dorrolor.hf.dto.WeatherList;
import cn.dorrolor.hf.dto.WeatherToday;
import cn.dorrolor.hf.net.helper.WatchfaceFeature;
import cn.dorrolor.hf.watchface.TransportUtils;
import cn.dorrolor.hf.watchface.utils.Constance;

import com.alibaba.fastjson.JSON;

import com.android.internal.os.HandlerCaller;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.io.Serializable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The system watch face on the native engine's stand-in (libengin, built from stubs/native):
 * its states and taps, the steps it hands to the engine, and the turn of the wrist that opens
 * the weather, also from WearStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearApplication.class, shadows = DynamicWatchfaceServiceTest.EngineInput.class)
public class DynamicWatchfaceServiceTest {
    private Application app;
    private SharedPreferenceUtils preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = new SharedPreferenceUtils(app);
    }

    @After
    public void faceGone() {
        Constance.IS_WATCHFACE_VISIBLE = false;
        Constance.IS_IN_AMBIENT_MODE = false;
    }

    private WatchFaceService.Engine createEngine() {
        WatchFaceService.Engine engine = Robolectric.setupService(DynamicWatchfaceService.class).onCreateEngine();
        // what the system's attach gives an engine before its onCreate
        ReflectionHelpers.setField(engine, "mCaller", new HandlerCaller(app, Looper.getMainLooper(), msg -> { }, true));
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    /** A tap at the centre of the screen, as the system hands it to the face. */
    private static void tapCentre(WatchFaceService.Engine engine) {
        float x = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 2f;
        float y = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels / 2f;
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void ambient(WatchFaceService.Engine engine, boolean ambient) {
        Bundle extras = new Bundle();
        extras.putBoolean("ambient", ambient);
        engine.onCommand(WatchFaceService.ACTION_AMBIENT, 0, 0, 0, extras, false);
    }

    /** The class name of the next activity started, or null. */
    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void centreTapOpensUberOnlyWhileVisibleAwakeAndEnabled() {
        WatchFaceService.Engine engine = createEngine();
        engine.onVisibilityChanged(true);
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));

        tapCentre(engine);
        assertEquals(UberActivity.class.getName(), nextStarted());

        ambient(engine, true);
        broadcast(new Intent(Intent.ACTION_TIME_TICK));
        tapCentre(engine);
        assertNull(nextStarted());

        ambient(engine, false);
        preferences.put("key_is_enable_uber", false);
        broadcast(new Intent("cn.dorrolor.clock.BROADCAST_WATCHFACE_UPDATE_SUCCESS"));
        tapCentre(engine);
        assertNull(nextStarted());
    }

    /** The Ticwear step provider: row 1 holds steps and distance. */
    public static class StepsProvider extends ContentProvider {
        static int queries;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            queries++;
            MatrixCursor cursor = new MatrixCursor(new String[] {"steps", "distance"});
            cursor.addRow(new Object[] {1234, 900});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void stepsReachTheEngineWhileTheFaceCountsThem() {
        Uri steps = Uri.parse("content://com.mobvoi.ticwear.steps");
        Robolectric.setupContentProvider(StepsProvider.class, steps.getAuthority());
        StepsProvider.queries = 0;
        String channel = WearApplication.UMENG_CHANNEL;
        WearApplication.UMENG_CHANNEL = "ticwear";
        try {
            preferences.put("watchface_features", WatchfaceFeature.WEATHER.id + "," + WatchfaceFeature.STEP_COUNTER.id);

            createEngine();
            app.getContentResolver().notifyChange(steps, null);
            assertEquals(2, StepsProvider.queries);

            // a face without the step feature stops counting
            preferences.put("watchface_features", WatchfaceFeature.WEATHER.id);
            broadcast(new Intent("cn.dorrolor.clock.BROADCAST_WATCHFACE_UPDATE_SUCCESS"));
            app.getContentResolver().notifyChange(steps, null);
            assertEquals(2, StepsProvider.queries);
        } finally {
            WearApplication.UMENG_CHANNEL = channel;
        }
    }

    /**
     * What the face hands the native engine: TransportUtils' natives, recorded. The tests that load
     * the engine (UberActivityTest too) share this configuration, so that one sandbox loads it.
     */
    @Implements(TransportUtils.class)
    public static class EngineInput {
        static String weather;
        static String phoneState;

        @Implementation
        protected static void setWeatherInfo(String json) {
            weather = json;
        }

        @Implementation
        protected static void setPhoneStateInfo(String json) {
            phoneState = json;
        }
    }

    @Test
    public void weatherAndPhoneStateSentAfterTheFaceStartedReachTheEngine() throws Exception {
        EngineInput.weather = null;
        EngineInput.phoneState = null;
        createEngine();
        WeatherList weatherList = new WeatherList();
        weatherList.weathers.add(new WeatherToday.WeatherTodayData());
        weatherList.weathers.get(0).city = "Hangzhou";
        PhoneStateInfo phoneState = new PhoneStateInfo();
        phoneState.phoneStateData.missedCallCount = 3;
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        client.connect();
        new WearableUtils(app, client).sendSerializable(weatherList, WeatherList.TAG, null);
        new WearableUtils(app, client).sendSerializable(phoneState, PhoneStateInfo.TAG, null);
        Screens.await(() -> EngineInput.weather != null && EngineInput.phoneState != null);
        assertEquals("Hangzhou", JSON.parseObject(EngineInput.weather, WeatherToday.class).data.city);
        assertEquals(3, JSON.parseObject(EngineInput.phoneState, PhoneStateInfo.class).phoneStateData.missedCallCount);
    }

    /** Two accelerometer readings far apart, more than the sensor's 70 ms interval between them. */
    private void turnWrist() throws InterruptedException {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float v : new float[] {0, 100}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {v, v, v}).build());
            Thread.sleep(100);
        }
    }

    /** A setting sent as the phone's SettingsActivity sends it, once the watch has kept it. */
    private void fromPhone(Serializable setting, String key, int value) throws Exception {
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        client.connect();
        new WearableUtils(app, client).sendSerializable(setting, setting.getClass().getName(), null);
        Screens.await(() -> preferences.getInt(key, 0) == value);
    }

    @Test
    public void turningTheWristOpensWeatherAsThePhoneSettingsSay() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // a new install has the gesture off; the phone's settings turn it on, the screen-on lock off
        fromPhone(new ShakeSensitiveValueDTO(2000), "key_shake_sensitivity", 2000);
        fromPhone(new ScreenOnInfo(-1), "key_screen_on_duration", -1);

        ActivityController<WearStart> wearStart = Robolectric.buildActivity(WearStart.class).setup();
        turnWrist();
        assertEquals(WeatherDetailActivity.class.getName(), nextStarted());
        wearStart.pause();

        WatchFaceService.Engine face = createEngine();
        PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
        face.onVisibilityChanged(true);
        assertFalse(screenOn.isHeld());
        turnWrist();
        assertEquals(WeatherDetailActivity.class.getName(), nextStarted());
        face.onVisibilityChanged(false);

        fromPhone(new ShakeSensitiveValueDTO(-1), "key_shake_sensitivity", -1);
        fromPhone(new ScreenOnInfo(5000), "key_screen_on_duration", 5000);
        wearStart.resume();
        face.onVisibilityChanged(true);
        assertTrue(screenOn.isHeld());
        turnWrist();
        assertNull(nextStarted());
    }
}
