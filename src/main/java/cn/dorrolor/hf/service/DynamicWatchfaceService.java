/*
 * Runs a Cocos2d-x native engine as an animated watch face, drawing through a GL surface view that
 * borrows the watch face's own surface holder. onCreateEngine builds the shared shake sensor,
 * vibrator and power manager; the engine's onCreate then sets up the renderer, pushes the stored
 * watch face format and path, weather, phone state and ride data into the engine through
 * TransportUtils, and registers a receiver for later updates. Visibility and ambient changes pause
 * or resume GL and the sensor, open short render windows under wake locks, and re-request phone or
 * weather data once it is older than one or five minutes. Engine calls that must run on the GL
 * thread are queued with queueEvent.
 */
package cn.dorrolor.hf.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;
import android.view.SurfaceHolder;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.sensor.TurnRoundSensor;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.UberActivity;
import cn.dorrolor.hf.WearApplication;
import cn.dorrolor.hf.WeatherDetailActivity;
import cn.dorrolor.hf.dto.PhoneStateInfo;
import cn.dorrolor.hf.dto.WeatherToday;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.health.step.GoogleFitStepWorker;
import cn.dorrolor.hf.health.step.StepWorker;
import cn.dorrolor.hf.health.step.TicwearStepWorker;
import cn.dorrolor.hf.net.helper.WatchfaceFeature;
import cn.dorrolor.hf.watchface.TransportUtils;
import cn.dorrolor.hf.watchface.utils.Constance;
import cn.dorrolor.riders.uber.endpoints.models.requests.UberRequest;
import cn.dorrolor.riders.uber.endpoints.models.requests.UberStatus;

import com.alibaba.fastjson.JSON;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class DynamicWatchfaceService extends WatchFaceService {
    /**
     * Set once the native library has loaded; every receiver branch except the time tick returns
     * early while it is false, so no TransportUtils call reaches the engine before then.
     */
    public static boolean isEnginReady = false;

    static {
        // Runs when the class is initialised, before any engine exists, so the native code is in
        // place before onCreate calls into Cocos2dxHelper.
        if (!isEnginReady) {
            System.loadLibrary("engin");
            isEnginReady = true;
        }
    }

    /**
     * These three flags are recomputed by initTransferState from the stored feature list. The
     * visibility and ambient handlers read them to decide whether a phone or weather refresh
     * request is worth sending.
     */
    private boolean needWeatherInfo = false;
    private boolean needPhoneInfo = false;
    private boolean needStepCounter = false;


    /**
     * Both are assigned in onCreateEngine before the engine is built, because the engine's
     * onCreate creates the wake locks from powerManager.
     */
    private PowerManager powerManager;
    private Vibrator vibrator;

    /**
     * Created in the engine's onCreate. The partial lock keeps the CPU up for a render burst, and
     * the full lock keeps the screen on for the user's chosen duration.
     */
    private PowerManager.WakeLock wakeLockPartial;
    private PowerManager.WakeLock wakeLockFull;

    /**
     * One watch face engine that owns the Cocos2d-x view and renderer, turns system broadcasts
     * into TransportUtils calls, and maps taps to either the ride screen or the engine.
     */
    protected class DynamicEngine extends Engine implements Cocos2dxHelper.Cocos2dxHelperListener {
        private DynamicGlSurfaceView mGlSurfaceView;
        private Cocos2dxRenderer mRenderer;
        private int[] mGLContextAttrs = null;

        /**
         * Read once in onCreate from the display metrics. The tap handler uses them to find the
         * centre hot spot and to flip y.
         */
        private int screenWidth;
        private int screenHeight;

        /**
         * Chosen in onCreate by platform. Its content observer is registered only while the
         * current watch face lists the step counter feature.
         */
        private StepWorker stepWorker;

        protected Context context;
        protected SharedPreferenceUtils sharedPreferenceUtils;
        private CacheUtils cacheUtils;

        //uber需要的信息，需要从传输那边延伸过来更新需要的值
        private String driverPhoto = "";

        private String driverName = "";
        private String plate = "";

        /**
         * A single receiver serves all five actions registered at the end of onCreate; each branch
         * is picked by comparing the intent's action.
         */
        private final BroadcastReceiver watchfaceChangedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A new watch face was installed. This re-reads the ride switch and the feature
                // needs, then switches the engine to the stored format. An unknown stored name
                // makes Enum.valueOf throw IllegalArgumentException.
                if ("cn.dorrolor.clock.BROADCAST_WATCHFACE_UPDATE_SUCCESS".equals(intent.getAction())) {
                    if (!isEnginReady) return;
                    Constance.IS_UBER_ENABLE = sharedPreferenceUtils.getBoolean("key_is_enable_uber", true);
                    initTransferState();
                    final String formatStr = sharedPreferenceUtils.getString("current_watch_face_format", WatchFaceFormat.NONE.toString());
                    final WatchFaceFormat f = Enum.valueOf(WatchFaceFormat.class, formatStr);
                    // Path lookup and the switch run on the GL thread so the native engine is
                    // touched from its own thread.
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            String watchfacePath = "";
                            if (f == WatchFaceFormat.DIDA)
                                watchfacePath = getExternalFilesDir("dida").getPath();
                            else if (f == WatchFaceFormat.WATCH_MAKER)
                                watchfacePath = getExternalFilesDir("watchmaker").getPath();
                            else if (f == WatchFaceFormat.FACER)
                                watchfacePath = getExternalFilesDir("facer").getPath();
                            // When the format is NONE or unmatched, no branch sets a path, so the
                            // built-in default name is passed to the engine.
                            if (StringUtils.isEmpty(watchfacePath)) watchfacePath = "watchface-default";
                            TransportUtils.setWatchfaceFormatAndPath(formatStr, watchfacePath);
                            TransportUtils.changeWatchface(formatStr);
                        }
                    });
                }
                else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    if (!isEnginReady) return;
                    //表盘电量变化
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    // Example: level 45 with scale 100 gives 45; level 90 with scale 200 also
                    // gives 45.
                    int battery = (level * 100) / scale;
                    int batteryStatus = intent.getIntExtra("status", 0);
                    // The battery extra is in tenths of a degree Celsius, and integer division
                    // truncates it, so 287 becomes 28.
                    int batteryTemperature = intent.getIntExtra("temperature", 0) / 10;
                    String words = "";
                    // The codes follow the BatteryManager status constants; any other value leaves
                    // words empty.
                    switch (batteryStatus) {
                        case 1:
                            words = "Unknown";
                            break;
                        case 2:
                            words = "Charging";
                            break;
                        case 3:
                            words = "Discharging";
                            break;
                        case 4:
                            words = "Not Charging";
                            break;
                        case 5:
                            words = "Full";
                            break;
                    }

                    TransportUtils.setWatchBattery(battery, batteryTemperature, words);
                    FLog.d("FoxClock-DynamicWatchfaceService", "当前的电量是：" + battery + ", 电池温度是：" + (batteryTemperature));
                }
                else if ("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS".equals(intent.getAction())) {
                    if (!isEnginReady) return;
                    passWeatherInfo();
                }
                else if ("cn.dorrolor.hf.BROADCAST_PHONE_STATE_SYN_SUCCESS".equals(intent.getAction())) {
                    if (!isEnginReady) return;
                    passPhoneStateInfo();
                }
                else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                    if (Constance.IS_WATCHFACE_VISIBLE && Constance.IS_IN_AMBIENT_MODE) {
                        renderFrame(1000, FPS2Long(10), true, false);
                    }
                }
            }

        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setWatchFaceStyle(new WatchFaceStyle.Builder(DynamicWatchfaceService.this)
                    .setAcceptsTapEvents(true)     //允许响应点击事件
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)//允许显示通知卡片的背景
                    .setShowSystemUiTime(false) //是否显示系统的时间
                    .setStatusBarGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL) // 系统状态图标顶部居中
                    .build()
            );
            // Both locks use the power manager from onCreateEngine and are only acquired with
            // timeouts in the helpers below.
            wakeLockPartial = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Partial");
            wakeLockFull = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Full");

            context = getApplicationContext();
            sharedPreferenceUtils = new SharedPreferenceUtils(context);
            cacheUtils = new CacheUtils(context);

            screenWidth = getResources().getDisplayMetrics().widthPixels;
            screenHeight = getResources().getDisplayMetrics().heightPixels;

            if (WearApplication.isTicwear()) {
                stepWorker = new TicwearStepWorker().with(context);
            } else {
                stepWorker = new GoogleFitStepWorker().with(context);
            }

            // The helper is initialised before the GL view is built. onCreateView reads
            // mGLContextAttrs, so the attributes must be fetched before it runs, or indexing them
            // would throw.
            Cocos2dxHelper.init(DynamicWatchfaceService.this, this);
            mGLContextAttrs = Cocos2dxActivity.getGLContextAttrs();
            mGlSurfaceView = onCreateView();
            mRenderer = new EnginRender();
            mRenderer.setScreenWidthAndHeight(screenWidth, screenWidth);
            mGlSurfaceView.setCocos2dxRenderer(mRenderer);

            // The initial state is pushed before the receiver is registered, so broadcasts only
            // update data that has already been set up.
            initWatchfaceInfos();

            IntentFilter filter = new IntentFilter("cn.dorrolor.clock.BROADCAST_WATCHFACE_UPDATE_SUCCESS");
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS");
            filter.addAction("cn.dorrolor.hf.BROADCAST_PHONE_STATE_SYN_SUCCESS");
            filter.addAction(Intent.ACTION_TIME_TICK);
            registerReceiver(watchfaceChangedReceiver, filter);
        }

        /**
         * Sends the engine its starting state in this order: ride switch, watch face path, feature
         * needs with their requests, cached weather and phone state, then any ride in progress.
         * For NONE no path is pushed here, unlike the update broadcast, which falls back to the
         * default.
         */
        private void initWatchfaceInfos() {
            Constance.IS_UBER_ENABLE = sharedPreferenceUtils.getBoolean("key_is_enable_uber", true);

            final String formatStr = sharedPreferenceUtils.getString("current_watch_face_format", WatchFaceFormat.NONE.toString());
            final WatchFaceFormat f = Enum.valueOf(WatchFaceFormat.class, formatStr);
            if (f == WatchFaceFormat.DIDA)
                TransportUtils.setWatchfaceFormatAndPath(formatStr, getExternalFilesDir("dida").getPath());
            else if (f == WatchFaceFormat.WATCH_MAKER)
                TransportUtils.setWatchfaceFormatAndPath(formatStr, getExternalFilesDir("watchmaker").getPath());
            else if (f == WatchFaceFormat.FACER)
                TransportUtils.setWatchfaceFormatAndPath(formatStr, getExternalFilesDir("facer").getPath());

            initTransferState();

            passWeatherInfo();
            passPhoneStateInfo();

            initUberInfos();
        }

        /** Hands the cached weather, if any, to the engine. */
        private void passWeatherInfo() {
            // Returns without calling the engine when nothing is cached under this key, so a
            // missing cache leaves the engine's previous weather in place.
            WeatherToday weather = (WeatherToday) cacheUtils.readObject("cn.dorrolor.hf.dto.WeatherToday");
            if(weather != null)
                TransportUtils.setWeatherInfo(JSON.toJSONString(weather));
        }

        /** Hands the cached phone state, if any, to the engine. */
        private void passPhoneStateInfo() {
            PhoneStateInfo phoneStateInfo = (PhoneStateInfo) cacheUtils.readObject("cn.dorrolor.hf.dto.PhoneStateInfo");
            if(phoneStateInfo != null)
                TransportUtils.setPhoneStateInfo(JSON.toJSONString(phoneStateInfo));
        }

        /**
         * Derives the three need flags by substring search of the stored feature string. Any
         * weather or PM2.5 id means weather is needed, and any of six phone ids means phone data
         * is needed. An empty or missing string clears all three.
         */
        private void initTransferState() {
            String features = sharedPreferenceUtils.getString("watchface_features");
            FLog.d("FoxClock-DynamicWatchfaceService", "当前表盘具有的特性是：" + features);
            if (!StringUtils.isEmpty(features)) {
                if (features.contains(WatchfaceFeature.WEATHER.id) || features.contains(WatchfaceFeature.PM25.id))
                    needWeatherInfo = true;
                else
                    needWeatherInfo = false;
                if (features.contains(WatchfaceFeature.PHONE_BATTERY_LEVEL.id) || features.contains(WatchfaceFeature.PHONE_BATTERY_TEMP.id) ||
                        features.contains(WatchfaceFeature.PHONE_CHARGING_STATUS.id) || features.contains(WatchfaceFeature.PHONE_WIFI.id) ||
                        features.contains(WatchfaceFeature.MISSED_CALLS.id) || features.contains(WatchfaceFeature.MISSED_SMS.id))
                    needPhoneInfo = true;
                else
                    needPhoneInfo = false;
                needStepCounter = features.contains(WatchfaceFeature.STEP_COUNTER.id);
            } else {
                needWeatherInfo = false;
                needPhoneInfo = false;
                needStepCounter = false;
            }

            // Each request records its send time. The visibility and ambient handlers compare
            // against that time, which throttles repeat requests.
            if (needWeatherInfo) {
                Intent weatherIntent = new Intent("/dida/cn.dorrolor.wear.REQUEST_WEATHER_INFO");
                DynamicWatchfaceService.this.sendBroadcast(weatherIntent);
                sharedPreferenceUtils.put("key_last_weather_info_update_time", System.currentTimeMillis());
            }
            if (needPhoneInfo) {
                Intent broadcast = new Intent("/dida/cn.dorrolor.wear.REQUEST_PHONE_BASE_INFO");
                DynamicWatchfaceService.this.sendBroadcast(broadcast);
                sharedPreferenceUtils.put("key_last_phone_info_update_time", System.currentTimeMillis());
            }
            // Registration follows the flag both ways, so switching to a face without step
            // counting stops observing.
            if (needStepCounter) {
                stepWorker.registerContentObserver();
            }else{
                stepWorker.unregisterContentObserver();
            }
        }

        /**
         * Rebuilds the driver name and plate from the stored ride order, then shows the ride state
         * that matches its status on the GL thread. With no stored order, nothing is sent to the
         * engine.
         */
        private void initUberInfos() {
            String uberJson = sharedPreferenceUtils.getString("key_uber_order_detail", "");
            if (!StringUtils.isEmpty(uberJson)) {
                UberRequest uberRequest = JSON.parseObject(uberJson, UberRequest.class);
                if (uberRequest != null) {
                    if (uberRequest.getDriver() != null)
                        driverName = uberRequest.getDriver().getName();
                    else
                        driverName = "";

                    if (uberRequest.getVehicle() != null)
                        plate = uberRequest.getVehicle().getLicensePlate();
                    else
                        plate = "";

                    // While a ride request is pending, the engine gets the seconds elapsed since
                    // it started. Example: started 90,000 ms ago gives 90. A missing start time
                    // defaults to now, which gives 0.
                    if (uberRequest.getStatus() == UberStatus.PROCESSING) {
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                long end = System.currentTimeMillis();
                                long start = sharedPreferenceUtils.getLong("key_ride_request_start_time", end);
                                TransportUtils.showUberRequestingView(((int) (end - start)) / 1000);
                            }
                        });
                    }
                    else if (uberRequest.getStatus() == UberStatus.ACCEPTED) {
                        // The raw name is read again from the stored order on every call, so
                        // formatting it here does not stack prefixes across calls.
                        driverName = getString(R.string.uber_driver_name_accept, driverName);
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                TransportUtils.showUberDetailView(driverPhoto, driverName, plate);
                            }
                        });
                    }
                    else if (uberRequest.getStatus() == UberStatus.ARRIVING) {
                        driverName = getString(R.string.uber_driver_name_arriving, driverName);
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                TransportUtils.showUberDetailView(driverPhoto, driverName, plate);
                            }
                        });
                    }
                    else
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                TransportUtils.hideUberView();
                            }
                        });
                }
            }
        }

        /**
         * Opens a short forced-render window. The limit is stored in milliseconds, and the frame
         * interval is floored at 67 ms: 30 FPS gives 33 ms, which becomes 67, while 10 FPS stays
         * at 100. It can also wake the CPU for 50 ms, prod the renderer, and keep the screen on.
         */
        private void renderFrame(long forceRenderLimit, long frameRate, boolean needWakeUp, boolean keepAwake) {
            Constance.FORCE_RENDER_TIME = forceRenderLimit;
            Constance.MAX_FRAME_RATE_FORCE_RENDER = Math.max(frameRate, 67);
            if (needWakeUp)
                wakeLockPartial(50);
            if (mRenderer != null)
                mRenderer.notifyMethod();
            if (keepAwake)
                brightScreen();
        }

        /**
         * Converts frames per second to a frame interval in milliseconds by integer division: 5
         * gives 200, 30 gives 33. Callers pass only positive constants.
         */
        private long FPS2Long(int FPS) {
            return 1000 / FPS;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            Constance.IS_WATCHFACE_VISIBLE = visible;
            // On becoming visible this renders, makes sure the wearable service runs, restarts the
            // shake sensor, resumes GL, and refreshes stale data. On hiding it stops the sensor
            // and pauses GL.
            if (visible) {
                renderFrame(500, FPS2Long(5), true, true);

                Intent intent = new Intent(getApplicationContext(), WearableService.class);
                startService(intent);

                // A negative sensitivity leaves the shake sensor off; 2000 is the default
                // threshold.
                int shakeValue = sharedPreferenceUtils.getInt("key_shake_sensitivity", 2000);
                if (shakeValue >= 0) {
                    turnRoundSensor.setSpeedShresHold(shakeValue);
                    turnRoundSensor.start();
                }

                mGlSurfaceView.onResume();
                Cocos2dxHelper.onResume();

                long now = System.currentTimeMillis();
                long last = sharedPreferenceUtils.getLong("key_last_phone_info_update_time", 0);
                long interval = now - last;
                // The phone data is re-requested only if it is needed and the last request is over
                // one minute old. A missing timestamp of 0 always counts as stale.
                if (needPhoneInfo && interval > 60 * 1000) {
                    Intent requestPhoneInfo = new Intent("/dida/cn.dorrolor.wear.REQUEST_PHONE_BASE_INFO");
                    DynamicWatchfaceService.this.sendBroadcast(requestPhoneInfo);
                    sharedPreferenceUtils.put("key_last_phone_info_update_time", now);
                }

                last = sharedPreferenceUtils.getLong("key_last_weather_info_update_time", 0);
                interval = now - last;
                // Weather uses a five-minute threshold, 300,000 ms, checked against its own
                // timestamp.
                if (needWeatherInfo && interval > 5 * 60 * 1000) {
                    Intent requestWeatherInfo = new Intent("/dida/cn.dorrolor.wear.REQUEST_WEATHER_INFO");
                    DynamicWatchfaceService.this.sendBroadcast(requestWeatherInfo);
                    sharedPreferenceUtils.put("key_last_weather_info_update_time", now);
                }

                // Re-applies the stored ride state so a change made while hidden shows up as soon
                // as the face is seen.
                initUberInfos();
            }
            else {
                turnRoundSensor.stop();
                mGlSurfaceView.onPause();
                Cocos2dxHelper.onPause();
            }
        }

        @Override
        public void onAmbientModeChanged(final boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            Constance.IS_IN_AMBIENT_MODE = inAmbientMode;
            // The engine learns of the mode change on the GL thread; the step worker is told
            // directly on this thread.
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                  public void run() {
                      TransportUtils.onAmbientModeChanged(inAmbientMode);
                  }
            });

            stepWorker.changeAmbientMode(inAmbientMode);
            // Entering ambient stops the shake sensor and renders for two seconds at the 67 ms
            // floor without the screen-on lock. Leaving ambient renders for one second with the
            // screen lock, then does the same sensor restart and stale-data refresh as becoming
            // visible.
            if (inAmbientMode) {
                turnRoundSensor.stop();
                renderFrame(2000, FPS2Long(30), true, false);
            }
            else {
                renderFrame(1000, FPS2Long(30), true, true);

                int shakeValue = sharedPreferenceUtils.getInt("key_shake_sensitivity", 2000);
                if (shakeValue >= 0) {
                    turnRoundSensor.setSpeedShresHold(shakeValue);
                    turnRoundSensor.start();
                }

                long now = System.currentTimeMillis();
                long last = sharedPreferenceUtils.getLong("key_last_phone_info_update_time", 0);
                long interval = now - last;
                if (needPhoneInfo && interval > 60 * 1000) {
                    Intent requestPhoneInfo = new Intent("/dida/cn.dorrolor.wear.REQUEST_PHONE_BASE_INFO");
                    DynamicWatchfaceService.this.sendBroadcast(requestPhoneInfo);
                    sharedPreferenceUtils.put("key_last_phone_info_update_time", now);
                }

                last = sharedPreferenceUtils.getLong("key_last_weather_info_update_time", 0);
                interval = now - last;
                if (needWeatherInfo && interval > 5 * 60 * 1000) {
                    Intent requestWeatherInfo = new Intent("/dida/cn.dorrolor.wear.REQUEST_WEATHER_INFO");
                    DynamicWatchfaceService.this.sendBroadcast(requestWeatherInfo);
                    sharedPreferenceUtils.put("key_last_weather_info_update_time", now);
                }

                initUberInfos();
            }
        }

        //=========================Power Management Start===========================
        private void brightScreen() {
            // A stored value of -1 skips the screen-on lock; otherwise the value is the lock
            // timeout in milliseconds, 15 s by default.
            int screenOnDuration = sharedPreferenceUtils.getInt("key_screen_on_duration", 15000);
            if (screenOnDuration != -1)
                wakeLockFull(screenOnDuration);
        }

        /**
         * Releases any held partial lock first, so each call starts a fresh timeout instead of
         * stacking holds. Exceptions from the lock are swallowed.
         */
        private void wakeLockPartial(long time) {
            wakeLockPartialEnd();
            try {
                if (wakeLockPartial != null)
                    wakeLockPartial.acquire(time);
            } catch (Exception e) {
            }
        }

        private void wakeLockPartialEnd() {
            try {
                if ((wakeLockPartial != null) && wakeLockPartial.isHeld())
                    wakeLockPartial.release();
            } catch (Exception e) {
            }
        }

        /**
         * Same release-then-acquire pattern for the screen-on lock, so a new call replaces the
         * remaining time.
         */
        private void wakeLockFull(long time) {
            wakeLockFullEnd();
            try {
                if (wakeLockFull != null)
                    wakeLockFull.acquire(time);
            } catch (Exception e) {
            }
        }

        private void wakeLockFullEnd() {
            try {
                if ((wakeLockFull != null) && wakeLockFull.isHeld())
                    wakeLockFull.release();
            } catch (Exception e) {
            }
        }
        //============================Power Management End===================================

        @Override
        public void onDestroy() {
            // Tears down the GL view before ending the Cocos2d-x helper, then drops the receiver
            // and the step observer.
            super.onDestroy();
            mGlSurfaceView.onDestroy();
            Cocos2dxHelper.end();
            Cocos2dxHelper.terminateProcess();

            try {
                unregisterReceiver(watchfaceChangedReceiver);
            } catch (Exception e) {
                //防止 未注册先解注册导致的崩溃
            }

            // Unregistering here covers the case where the last watch face needed steps, since
            // initTransferState only unregisters on a feature change.
            stepWorker.unregisterContentObserver();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
        }

        /**
         * Builds the GL view with the engine's context attributes and an OpenGL ES 2 context. A
         * positive fourth attribute makes the surface use a translucent pixel format.
         */
        public DynamicGlSurfaceView onCreateView() {
            final DynamicGlSurfaceView glSurfaceView = new DynamicGlSurfaceView(DynamicWatchfaceService.this);

            if (mGLContextAttrs[3] > 0) glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

            glSurfaceView.setEGLConfigChooser(new Cocos2dxActivity.Cocos2dxEGLConfigChooser(mGLContextAttrs));
            glSurfaceView.setEGLContextClientVersion(2);
            return glSurfaceView;
        }

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            // Taps are handled only while the face is visible and interactive; in ambient or
            // hidden states they are dropped.
            if (Constance.IS_WATCHFACE_VISIBLE && (!Constance.IS_IN_AMBIENT_MODE)) {
                switch(tapType) {
                    case WatchFaceService.TAP_TYPE_TAP:
                        // A 64-pixel square around the screen centre opens the ride screen when
                        // that feature is on. On a 400-pixel screen, that means x and y strictly
                        // between 168 and 232.
                        if (Constance.IS_UBER_ENABLE && x > (screenWidth / 2 - 32) && x < (screenWidth / 2 + 32) && y > (screenHeight / 2 - 32) && y < (screenHeight / 2 + 32)) {
                            UberActivity.startFromWatchface(context);
                        }
                        else {
                            // The engine gets y measured from the bottom edge: a tap at y = 50 on
                            // a 400-pixel-high screen arrives as 350.
                            TransportUtils.onWatchfaceClicked(x, screenHeight - y);
                        }
                        break;

                    case WatchFaceService.TAP_TYPE_TOUCH:
                        break;

                    case WatchFaceService.TAP_TYPE_TOUCH_CANCEL:
                        break;

                    default:
                        super.onTapCommand(tapType, x, y, eventTime);
                        break;
                }
            }
        }

        /**
         * A Cocos2d-x GL view that draws into the watch face surface instead of a window of its
         * own.
         */
        public class DynamicGlSurfaceView extends Cocos2dxGLSurfaceView {

            public DynamicGlSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                // Returning the engine's holder is what routes GL output onto the watch face
                // surface.
                return DynamicEngine.this.getSurfaceHolder();
            }

            public void onDestroy() {
                // Calls the view's detach handling directly so its GL rendering is shut down when
                // the engine is destroyed.
                super.onDetachedFromWindow();
            }

        }

        /**
         * Delays engine initialisation until the surface size is known, instead of running it when
         * the surface is created.
         */
        public class EnginRender extends Cocos2dxRenderer {

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {

            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                // The real surface size replaces the one set in onCreate before the base creation
                // logic runs, which receives null arguments.
                this.setScreenWidthAndHeight(width, height);
                super.onSurfaceCreated(null, null);
            }
        }
    }

    /**
     * Created in onCreateEngine and shared with the engine, which starts and stops it on
     * visibility and ambient changes.
     */
    private TurnRoundSensor turnRoundSensor;

    @Override
    public Engine onCreateEngine() {
        turnRoundSensor = new TurnRoundSensor(getApplicationContext());
        // A large enough wrist roll gives a 200 ms vibration and opens the weather detail screen.
        // The new-task flag is needed because the start comes from a service context.
        turnRoundSensor.setOnRollEnoughListener(new TurnRoundSensor.OnRollEnoughListener() {
            @Override
            public void onRollEnough() {
                vibrator.vibrate(200);
                Intent intent = new Intent(getApplicationContext(), WeatherDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Assigned before the engine is returned, since the engine's onCreate depends on
        // powerManager and the roll listener depends on vibrator.
        vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        return new DynamicEngine();
    }
}
