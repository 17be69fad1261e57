/*
 * Renders a layered watch face described by a watch.json file on external storage, filling each
 * layer's properties with live time, battery, weather and notification values. A background thread
 * parses the JSON into a DidaWidget, preloads images and fonts into shared caches, then sets
 * isInitComplete; drawWatchFace checks that flag before drawing the layers in list order.
 * Per-frame values come from onTimeUpdate, which caches calendar fields, and from a broadcast
 * receiver that updates battery state and re-reads cached weather and badge counts. The inner
 * ScriptParser replaces {token} placeholders with those values and passes strings that look like
 * arithmetic to an attached Lua state for evaluation. The shared-preference helper and the Lua
 * state must be set before a reset or a formula needs them.
 */
package cn.dorrolor.hf.watchface.engin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextPaint;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.json.JsonUtils;
import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.foxutils.tool.MathUtils;
import cn.dorrolor.foxutils.tool.RegexUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.config.ThemeConfig;
import cn.dorrolor.hf.dto.WeatherToday;
import cn.dorrolor.hf.entity.DidaWidget;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.entity.helper.Display;
import cn.dorrolor.hf.entity.helper.ShapeType;
import cn.dorrolor.hf.entity.helper.TextRotation;
import cn.dorrolor.hf.entity.helper.Transform;
import cn.dorrolor.hf.utils.DeviceUtils;
import cn.dorrolor.hf.weather.utils.WeatherUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.keplerproject.luajava.LuaState;

public class DidaEngin extends BasicWatchfaceEngin {

    private static final String TAG = "FoxClock-DidaEngin";
    /**
     * Side length of the design coordinate space. Layer positions, sizes and radii are written for
     * a 512-unit face and scaled by mMultiplyFactor = canvas width / 512, e.g. 0.75 on a 384-pixel
     * canvas.
     */
    public static final float ROUND_SIZE = 512.0f;
    /**
     * Same 512 value as the round size, so both branches in drawWatchFace yield the same scale.
     */
    public static final float SQUARE_SIZE = 512.0f;
    /**
     * Matched against a text ring's content to select the numeric range form, such as "1-12",
     * which drawTextRing expands to every integer between the two numbers inclusive.
     */
    public static final String RING_TYPE_PATTERN = "\\d+\\-\\d+$";
    /**
     * Decides whether a resolved string is handed to Lua: text with an arithmetic or comparison
     * operator between other characters, a digit followed by ++ or --, or a math. call such as
     * math.sin(...).
     */
    public static final String FORMULA_PATTERN = "(.+(\\+|\\-|\\*|/|%|\\^|>|<|>=|<=|==).+)|(\\d\\+\\+)|(\\d\\-\\-)|(math\\..+)";
    /**
     * Frame interval in milliseconds reported by getInteractiveUpdateMs. 167 gives about six
     * frames a second; disableSmoothRotateMode raises it to 1000 for one frame a second.
     */
    private int INTERACTIVE_UPDATE_RATE_MS = 167;
    /**
     * Lua interpreter that ScriptParser.parseAll uses to evaluate formula strings. Only
     * setLuaEngin assigns it, so it must be set before any property matching FORMULA_PATTERN is
     * drawn.
     */
    private LuaState luaEngin;
    /**
     * Set on the first frame drawn after loading, once scale and center are computed; destroy
     * clears it so the next such frame recomputes them.
     */
    private boolean isInit = false;
    /**
     * Directory holding watch.json, resolved in createEngin under the app's external files area
     * when not already set.
     */
    private File rootDir;
    private SharedPreferenceUtils sharedPreferenceUtils;
    /**
     * Latest weather snapshot read from the cache. While it is null, weather tokens fall back to
     * placeholders such as "NaN", "0" or empty text.
     */
    private WeatherToday weather;
    /**
     * Parsed face description whose layers are drawn in list order. It is null before the first
     * successful parse and after destroy, and then drawWatchFace returns without drawing.
     */
    private DidaWidget widget;
    private CacheUtils cacheUtils;
    /**
     * Watch battery percentage computed by the receiver from level and scale; it reads 100 until
     * the first battery broadcast arrives.
     */
    private int battery = 100;
    private int batteryStatus;
    /**
     * Battery temperature in whole degrees Celsius. The broadcast value is in tenths, so 315
     * becomes 31 by integer division.
     */
    private int batteryTemperature;
    /**
     * Phone-side battery values read by the pbl, pblp, pbtc and related tokens.
     */
    private int phoneBattery = 100;
    private int phoneBatteryStatus;
    private int phoneBatteryTemperature;
    /**
     * Guards resetEngin against starting a second reset thread while doReset is marked as running.
     */
    private boolean isIniting = false;
    /**
     * Tells drawWatchFace whether the layers and resources are ready. It is false during a reset
     * or a resource reload, and drawWatchFace then paints plain black instead of the layers.
     */
    private boolean isInitComplete = false;
    /**
     * Screen shape from onApplyWindowInsets, exposed to faces through the around token and
     * consulted when picking the scale base.
     */
    private boolean isRound = true;
    /**
     * Ambient low-bit state. It drives the BRIGHT_ONLY and DIMMED_ONLY display filters, turns off
     * anti-aliasing and selects dim text colors.
     */
    private boolean mLowPower = false;
    private Context context;
    /**
     * Paints shared by every layer. Each draw method resets them first, so the color, typeface or
     * size of the previous layer does not carry over.
     */
    private Paint mPaint;
    private TextPaint textPaint;
    private WeatherUtils weatherUtils;
    /**
     * Calendar snapshot refreshed by onTimeUpdate. ScriptParser also queries it directly for days
     * in month, week numbers and the time zone.
     */
    private Calendar currentTime;
    /**
     * Decoded images keyed by image path or built-in icon name. drawImage looks up resolved paths
     * here and loads a missing entry on demand through replaceImage.
     */
    private WeakHashMap<String, Drawable> drawableMap;
    /**
     * Typefaces keyed by font file name under dida/fonts, filled by loadRes and replaceFont.
     */
    private WeakHashMap<String, Typeface> typefaceMap;
    /**
     * Metrics of the text paint, captured after typeface and size are set; calcTextY and the ring
     * layout read them.
     */
    private Paint.FontMetrics fontMetrics;
    private ScriptParser scriptParser;
    /**
     * Calendar fields cached by onTimeUpdate and read by ScriptParser.parse. Month is 1-12, week
     * is 0-6 with Sunday as 0, mHour is 0-23, mHour12 is 0-11 and mMillionSeconds holds
     * milliseconds 0-999.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mDayInYear;
    private int mWeek;
    private int mHour;
    private int mHour12;
    private int mMinute;
    private int mSecond;
    private int mMillionSeconds;
    /**
     * Pixels per design unit, the canvas width divided by 512. Every layer position, size and
     * radius is multiplied by it.
     */
    private float mMultiplyFactor;
    /**
     * Canvas center in pixels. Layer x and y values are offsets from this point, with positive y
     * pointing down.
     */
    protected int centerX;
    protected int centerY;
    /**
     * Badge counts from shared preferences. A value of -1 means nothing has been stored yet, and
     * the psmsuc and pmispc tokens pass it through unchanged.
     */
    protected int missedCallCount = -1;
    protected int unreadSmsCount = -1;
    private int phoneWifi;
    private boolean phoneWifiConnected;
    /**
     * Receives battery changes and the app's weather-update and phone-sync broadcasts.
     * registePhoneStateRecever registers it, and flush calls that during each reset.
     */
    private BroadcastReceiver mWatchFaceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Scales the raw level to a percentage with integer math, e.g. level 37 of scale
                // 50 gives 74.
                battery = (level * 100 / scale);
                batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius; dividing by 10 truncates, so
                // 298 becomes 29.
                batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                FLog.d(TAG, "当前的电量是：" + battery + ", 电池温度是：" + batteryTemperature);
            } else if ("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS".equals(intent.getAction())) {
                // Re-reads the cached weather object; no data from the intent itself is used here.
                flushWeatherInfo();
            } else if ("cn.dorrolor.hf.BROADCAST_PHONE_STATE_SYN_SUCCESS".equals(intent.getAction())) {
                // Reloads the missed-call and unread-message counts from shared preferences.
                flushBadgeInfo();
            }
        }
    };

    /**
     * Only stores the context and helpers; nothing is loaded until createEngin runs.
     */
    public DidaEngin(Context context) {
        this.context = context;
        this.currentTime = Calendar.getInstance();
        this.cacheUtils = new CacheUtils(context);
    }

    /**
     * Builds the parser and paints, then starts an asynchronous reset. A root directory set
     * earlier is kept. Clearing both init flags first lets resetEngin start a new loading thread.
     */
    @Override
    public void createEngin() {
        if (rootDir == null) {
            rootDir = context.getExternalFilesDir("dida");
        }
        weatherUtils = WeatherUtils.getInstance(context);
        isIniting = false;
        isInitComplete = false;
        scriptParser = new ScriptParser();
        mPaint = new Paint();
        textPaint = new TextPaint();
        resetEngin();
    }

    /**
     * Loads the face on a separate thread, so file reading and bitmap decoding stay off the
     * drawing thread. The call does nothing while a previous doReset is still marked as running.
     */
    @Override
    public void resetEngin() {
        if (!isIniting) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doReset();
                }
            }).start();
        }
    }

    /**
     * Runs the load sequence in order: parse watch.json, load resources for the parsed layers,
     * register the receiver and refresh weather and badges, then mark the engine ready and
     * broadcast completion. loadRes must follow parsing because it walks widget.layers.
     * isInitComplete is set last so drawWatchFace draws the layers only after their images and
     * fonts are loaded.
     */
    private void doReset() {
        isInitComplete = false;
        isIniting = true;
        if (mPaint == null) {
            mPaint = new Paint();
        }
        // When the file is missing or empty, nothing is parsed and any previously parsed widget
        // stays in place.
        File jsonFile = new File(rootDir, "watch.json");
        String json = "";
        if (jsonFile != null && jsonFile.exists()) {
            json = JsonUtils.readJsonFrom(jsonFile);
        }
        if (!StringUtils.isEmpty(json)) {
            FLog.d(TAG, "json: " + json);
            initFaceWidgetObject(json);
        }
        //加载资源
        loadRes();
        // flush reads badge counts through sharedPreferenceUtils, so that helper must already be
        // set when the reset thread gets here.
        flush();
        flushWeatherInfo();
        // Until this point drawWatchFace shows plain black instead of the layers.
        isInitComplete = true;
        isIniting = false;
        // Tells other components that the face is ready to draw.
        Intent intent = new Intent("cn.dorrolor.hf.BROADCAST_WATCHFACE_ENGIN_INIT_COMPLETE");
        context.sendBroadcast(intent);
    }

    /**
     * Rebuilds both caches for the current widget. Static image layers and text-layer fonts come
     * first, then the built-in weather and battery image sets that the widget enables. Nothing
     * happens when there is no widget or it has no layers, and earlier caches then stay untouched.
     */
    private void loadRes() {
        if (widget != null && !CollectionUtils.isEmpty(widget.layers)) {
            // Maps are created on first use and cleared on later reloads, so entries from a
            // previously loaded face do not remain.
            if (drawableMap == null) {
                drawableMap = new WeakHashMap<>();
            } else {
                drawableMap.clear();
            }
            if (typefaceMap == null) {
                typefaceMap = new WeakHashMap<>();
            } else {
                typefaceMap.clear();
            }
            for (DidaWidget.Layer layer : widget.layers) {
                if (layer == null) {
                    continue;
                }
                if (layer instanceof DidaWidget.Image) {
                    DidaWidget.Image image = (DidaWidget.Image) layer;
                    // Paths containing braces are templates such as {wci}, whose file name is
                    // known only at draw time. They are skipped here and resolved and loaded
                    // lazily by drawImage.
                    if (!image.path.contains("{") && !image.path.contains("}")) {
                        drawableMap.put(image.path, loadResource(image.path, null));
                    }
                } else if (layer instanceof DidaWidget.Text) {
                    DidaWidget.Text text = (DidaWidget.Text) layer;
                    // The literal text "null" counts as a missing font. A font file that does not
                    // exist is skipped, and the layer keeps the default typeface.
                    if (!StringUtils.isEmpty(text.font) && !"null".equals(text.font)) {
                        File typeFaceFile = new File(context.getExternalFilesDir("dida/fonts"), text.font);
                        if (typeFaceFile.exists()) {
                            typefaceMap.put(text.font, Typeface.createFromFile(typeFaceFile));
                        }
                    }
                }
            }
            //加载内置资源
            if (widget.isEnableWeatherIcons) {
                // Each built-in icon name is loaded from dida/images when present, otherwise from
                // the bundled drawable at the same index. The name and ID arrays must list entries
                // in matching order, and the ID array must be at least as long.
                for (int i = 0; i < ThemeConfig.WEATHER_ICONS.length; i++) {
                    Drawable drawable = loadResource(ThemeConfig.WEATHER_ICONS[i], context.getResources().getDrawable(ThemeConfig.DEFAULT_WEATHER_ICON_IDS[i]));
                    drawableMap.put(ThemeConfig.WEATHER_ICONS[i], drawable);
                }
            }
            if (widget.isEnableWeatherNightIcons) {
                for (int i = 0; i < ThemeConfig.WEATHER_NIGHT_ICONS.length; i++) {
                    // Night icons fall back to the day icon IDs at the same index, so a missing
                    // night image shows the bundled day artwork.
                    Drawable drawable = loadResource(ThemeConfig.WEATHER_NIGHT_ICONS[i], context.getResources().getDrawable(ThemeConfig.DEFAULT_WEATHER_ICON_IDS[i]));
                    drawableMap.put(ThemeConfig.WEATHER_NIGHT_ICONS[i], drawable);
                }
            }
            // Background sets use the background ID arrays; night backgrounds likewise fall back
            // to the day background IDs.
            if (widget.isEnableWeatherBgs) {
                for (int i = 0; i < ThemeConfig.WEATHER_BGS.length; i++) {
                    Drawable drawable = loadResource(ThemeConfig.WEATHER_BGS[i], context.getResources().getDrawable(ThemeConfig.DEFAULT_WEATHER_BG_IDS[i]));
                    drawableMap.put(ThemeConfig.WEATHER_BGS[i], drawable);
                }
            }
            if (widget.isEnableWeatherNightBgs) {
                for (int i = 0; i < ThemeConfig.WEATHER_NIGHT_BGS.length; i++) {
                    Drawable drawable = loadResource(ThemeConfig.WEATHER_NIGHT_BGS[i], context.getResources().getDrawable(ThemeConfig.DEFAULT_WEATHER_BG_IDS[i]));
                    drawableMap.put(ThemeConfig.WEATHER_NIGHT_BGS[i], drawable);
                }
            }
            // Watch and phone battery icon sets share one fallback ID array.
            if (widget.isEnableWatchBattery) {
                for (int i = 0; i < ThemeConfig.WATCH_BATTERY_ICONS.length; i++) {
                    Drawable drawable = loadResource(ThemeConfig.WATCH_BATTERY_ICONS[i], context.getResources().getDrawable(ThemeConfig.DEFAULT_BATTERY_ICON_IDS[i]));
                    drawableMap.put(ThemeConfig.WATCH_BATTERY_ICONS[i], drawable);
                }
            }
            if (widget.isEnablePhoneBattery) {
                for (int i = 0; i < ThemeConfig.PHONE_BATTERY_ICONS.length; i++) {
                    Drawable drawable = loadResource(ThemeConfig.PHONE_BATTERY_ICONS[i], context.getResources().getDrawable(ThemeConfig.DEFAULT_BATTERY_ICON_IDS[i]));
                    drawableMap.put(ThemeConfig.PHONE_BATTERY_ICONS[i], drawable);
                }
            }
        }
    }

    /**
     * Decodes the named file from dida/images as a 32-bit ARGB bitmap and wraps it for drawing.
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and
     * then the supplied fallback is returned; that fallback may itself be null.
     */
    private Drawable loadResource(String name, Drawable drawable) {
        File file = new File(context.getExternalFilesDir("dida/images"), name);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap bmp = BitmapFactory.decodeFile(file.getPath(), options);
        return bmp != null ? new BitmapDrawable(context.getResources(), bmp) : drawable;
    }

    /**
     * Builds a fresh DidaWidget from the JSON text. It copies the background color and six enable
     * flags, then converts each element of layers into the layer class named by its type field.
     * Elements with an unknown type are skipped; the rest keep their JSON order, which becomes
     * their drawing order.
     */
    private void initFaceWidgetObject(String json) {
        widget = new DidaWidget();
        JSONObject jobj = JSONArray.parseObject(json);
        widget.bgColor = jobj.getString("bgColor");
        // getBoolean yields null for an absent key, so a missing flag counts as false instead of
        // failing when unboxed.
        widget.isEnableWeatherIcons = jobj.getBoolean("isEnableWeatherIcons") != null && jobj.getBoolean("isEnableWeatherIcons");
        widget.isEnableWeatherNightIcons = jobj.getBoolean("isEnableWeatherNightIcons") != null && jobj.getBoolean("isEnableWeatherNightIcons");
        widget.isEnableWeatherBgs = jobj.getBoolean("isEnableWeatherBgs") != null && jobj.getBoolean("isEnableWeatherBgs");
        widget.isEnableWeatherNightBgs = jobj.getBoolean("isEnableWeatherNightBgs") != null && jobj.getBoolean("isEnableWeatherNightBgs");
        widget.isEnableWatchBattery = jobj.getBoolean("isEnableWatchBattery") != null && jobj.getBoolean("isEnableWatchBattery");
        widget.isEnablePhoneBattery = jobj.getBoolean("isEnablePhoneBattery") != null && jobj.getBoolean("isEnablePhoneBattery");
        JSONArray array = jobj.getJSONArray("layers");
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                // Each element of layers must be a JSON object; fastjson maps its fields by name
                // onto the chosen layer class.
                JSONObject obj = (JSONObject) array.get(i);
                String type = obj.getString("type");
                if ("image".equals(type)) {
                    widget.layers.add(JSON.toJavaObject(obj, DidaWidget.Image.class));
                } else if ("text".equals(type)) {
                    widget.layers.add(JSON.toJavaObject(obj, DidaWidget.Text.class));
                } else if ("curved_text".equals(type)) {
                    widget.layers.add(JSONObject.toJavaObject(obj, DidaWidget.CurvedText.class));
                } else if ("text_ring".equals(type)) {
                    widget.layers.add(JSONObject.toJavaObject(obj, DidaWidget.TextRing.class));
                } else if ("shape".equals(type)) {
                    widget.layers.add(JSONObject.toJavaObject(obj, DidaWidget.Shape.class));
                } else if ("markers".equals(type)) {
                    widget.layers.add(JSONObject.toJavaObject(obj, DidaWidget.Markers.class));
                }
            }
        }
    }

    /**
     * Records the built-in format in preferences, deletes the whole dida directory with its images
     * and fonts, and broadcasts that the face changed. sharedPreferenceUtils must already be set.
     */
    private void  resetToDefaultWatch() {
        //恢复默认表盘
        sharedPreferenceUtils.put("current_watch_face_format", WatchFaceFormat.DIDA);
        FileUtils.deleteDir(context.getExternalFilesDir("dida"));
        Intent intent = new Intent("cn.dorrolor.clock.BROADCAST_WATCHFACE_UPDATE_SUCCESS");
        context.sendBroadcast(intent);
    }

    /**
     * Must be called before the reset thread reaches flushBadgeInfo, which reads badge counts
     * through this helper.
     */
    @Override
    public void setSharedPreferenceUtils(SharedPreferenceUtils sharedPreferenceUtils) {
        this.sharedPreferenceUtils = sharedPreferenceUtils;
    }

    /**
     * Caches each calendar field once per tick, so every token resolved in a frame sees the same
     * instant. Calendar.MONTH is zero-based, hence the +1. Calendar.HOUR gives 0-11, so both noon
     * and midnight store 0 in mHour12.
     */
    @Override
    public void onTimeUpdate() {
        currentTime = Calendar.getInstance();
        mYear = currentTime.get(Calendar.YEAR);
        mMonth = currentTime.get(Calendar.MONTH) + 1;
        mDay = currentTime.get(Calendar.DAY_OF_MONTH);
        mDayInYear = currentTime.get(Calendar.DAY_OF_YEAR);
        mWeek = currentTime.get(Calendar.DAY_OF_WEEK) - 1;
        // Day of the week (0-6, Sunday first day of the week)
        mHour = currentTime.get(Calendar.HOUR_OF_DAY);
        mHour12 = currentTime.get(Calendar.HOUR);
        mMinute = currentTime.get(Calendar.MINUTE);
        mSecond = currentTime.get(Calendar.SECOND);
        mMillionSeconds = currentTime.get(Calendar.MILLISECOND);
    }

    /**
     * Only replaces the calendar so its time zone is current; the cached hour and minute fields
     * change at the next onTimeUpdate.
     */
    @Override
    public void onTimeZoneChanged() {
        currentTime = Calendar.getInstance();
    }

    /**
     * Paints the background, then each layer in list order, so later layers cover earlier ones.
     * Nothing is painted while there is no widget or it has no layers. While loading is
     * incomplete, the canvas is filled black instead of the layers.
     */
    @Override
    public void drawWatchFace(Canvas canvas, Rect bounds) {
        if (widget == null || CollectionUtils.isEmpty(widget.layers)) {
            return;
        }
        if (!StringUtils.isEmpty(widget.bgColor)) {
            // Color.parseColor throws IllegalArgumentException for text it cannot read, so bgColor
            // must be a form such as #RRGGBB or #AARRGGBB.
            canvas.drawColor(Color.parseColor(widget.bgColor));
        } else {
            canvas.drawColor(Color.BLACK);
        }
        if (isInitComplete) {
            // Scale and center are computed once, from the first frame drawn after loading; they
            // are recomputed only after destroy clears isInit. E.g. a 454-pixel canvas gives 454 /
            // 512 ≈ 0.887.
            if (!isInit) {
                if (isRound) {
                    mMultiplyFactor = canvas.getWidth() / ROUND_SIZE;
                } else {
                    mMultiplyFactor = canvas.getWidth() / SQUARE_SIZE;
                }
                // The center comes from the size of the bounds, not their offset; for bounds 0,0
                // to 454,454 both coordinates are 227.
                centerX = (bounds.right - bounds.left) / 2;
                centerY = (bounds.bottom - bounds.top) / 2;
                isInit = true;
            }

            // A layer goes to the first branch whose class it is an instance of, so this test
            // order decides the handler if one layer class extends another. Curved-text layers
            // produce nothing.
            for (DidaWidget.Layer layer : widget.layers) {
                if (layer instanceof DidaWidget.CurvedText) {
                    //curved text is not drawn
                } else if (layer instanceof DidaWidget.TextRing) {
                    drawTextRing(canvas, bounds, (DidaWidget.TextRing) layer);
                } else if (layer instanceof DidaWidget.Markers) {
                    drawMarkers(canvas, bounds, (DidaWidget.Markers) layer);
                } else if (layer instanceof DidaWidget.Image) {
                    drawImage(canvas, bounds, (DidaWidget.Image) layer);
                } else if (layer instanceof DidaWidget.Text) {
                    drawText(canvas, bounds, (DidaWidget.Text) layer);
                } else if (layer instanceof DidaWidget.Shape) {
                    drawShape(canvas, bounds, (DidaWidget.Shape) layer);
                }
            }
        } else {
            canvas.drawColor(Color.BLACK);
        }
    }

    /**
     * Draws one image centered on its offset point. It resolves the path template, finds or loads
     * the bitmap, sizes it in design units, and applies skew, alpha, tint and rotation around the
     * image's own center. It returns early for an empty path, a display mode that excludes the
     * current power state, or a path whose file cannot be loaded.
     */
    private void drawImage(Canvas c, Rect bounds, DidaWidget.Image image) {
        if (image == null || StringUtils.isEmpty(image.path)) {
            return;
        }
        // NEVER hides the layer, BRIGHT_ONLY shows it only in interactive mode and DIMMED_ONLY
        // only in low-power mode; the other draw methods apply the same filter.
        if (image.display == Display.NEVER) {
            return;
        }
        if (image.display == Display.BRIGHT_ONLY && mLowPower) {
            return;
        }
        if (image.display == Display.DIMMED_ONLY && !mLowPower) {
            return;
        }
        // Substitutes tokens in the path, e.g. "{wci}" becomes the current weather icon name,
        // which is also a drawableMap key when weather icons are enabled.
        String path = scriptParser.parseAll(image.path);
        Drawable drawable = drawableMap.get(path);
        if (drawable == null) {
            // A missing entry is loaded from dida/images. replaceImage stores even a null result,
            // and in that case this frame skips the layer.
            replaceImage(path);
            drawable = drawableMap.get(path);
            if (drawable == null) {
                return;
            }
        }
        // Width and height are in design units, e.g. 100 × 0.9 gives 90 pixels. The bounds set
        // below are then -45..45, which centers the image on the translated origin.
        int w = (int) (image.width * mMultiplyFactor);
        int h = (int) (image.height * mMultiplyFactor);
        float x = scriptParser.parseFloat(scriptParser.parseAll(image.x), 0);
        x = x * mMultiplyFactor;
        float y = scriptParser.parseFloat(scriptParser.parseAll(image.y), 0);
        y = y * mMultiplyFactor;

        // The save/restore pair keeps this layer's translate, skew and rotation from affecting
        // later layers. Canvas calls pre-concatenate, so the image is rotated first, then skewed,
        // then moved to its point.
        c.save();
        c.translate(centerX + x, centerY + y);
        drawable.setBounds(-w / 2, -h / 2, w / 2, h / 2);
        if (image.skew_x != 0 || image.skew_y != 0) {
            c.skew(image.skew_x, image.skew_y);
        }
        String alphaStr;
        // Alpha goes through the parser only when it looks like a formula; a plain number such as
        // "128" is used as is. Anything that does not parse as an integer, including a fractional
        // formula result, leaves full opacity 255.
        if (!StringUtils.isEmpty(image.alpha) && RegexUtils.compare(image.alpha, FORMULA_PATTERN)) {
            alphaStr = scriptParser.parseAll(image.alpha);
        } else {
            alphaStr = image.alpha;
        }
        int alpha = 255;
        if (!StringUtils.isEmpty(alphaStr)) {
            try {
                alpha = Integer.parseInt(alphaStr);
            } catch (NumberFormatException e) {
            }
        }
        // The drawable object is reused across frames, so alpha and color filter are set on every
        // draw instead of only when they differ from the defaults.
        drawable.setAlpha(alpha);
        // Any color other than empty or the exact lowercase "#ffffff" tints by multiplying
        // channels, e.g. #ff0000 keeps only the red channel of the image. Clearing in the other
        // case removes a tint left from an earlier frame.
        if (!StringUtils.isEmpty(image.color) && !"#ffffff".equals(image.color)) {
            drawable.setColorFilter(Color.parseColor(image.color), PorterDuff.Mode.MULTIPLY);
        } else {
            drawable.clearColorFilter();
        }
        // A literal "0" skips parsing and rotation. Any other value, including a token such as
        // {drs}, is resolved to degrees of clockwise rotation around the image center.
        if (!("0").equals(image.rotation)) {
            float degrees = scriptParser.parseFloat(scriptParser.parseAll(image.rotation), 0);
            c.rotate(degrees, 0, 0);
        }
        drawable.draw(c);
        c.restore();
    }

    /**
     * Draws a single line of text centered horizontally and vertically on its offset point.
     * Content, position and rotation are resolved through the parser on each frame. Size is
     * multiplied by mMultiplyFactor without the sp conversion that text rings use.
     */
    private void drawText(Canvas c, Rect bounds, DidaWidget.Text text) {
        if (text == null || StringUtils.isEmpty(text.content)) {
            return;
        }
        if (text.display == Display.NEVER) {
            return;
        }
        if (text.display == Display.BRIGHT_ONLY && mLowPower) {
            return;
        }
        if (text.display == Display.DIMMED_ONLY && !mLowPower) {
            return;
        }
        // Reset clears the typeface, color and size left on the shared paint by the previous
        // layer.
        textPaint.reset();
        textPaint.setAntiAlias(!mLowPower);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // saveCount marks the state before this layer; the restoreToCount below pops both this
        // save and the optional alpha layer in one call.
        int saveCount = c.save();
        String content = scriptParser.parseAll(text.content);
        if (!StringUtils.isEmpty(text.content)) {
            textPaint.setTextSize(text.textSize * mMultiplyFactor);
            // Skew is applied before the translate, so the skew also shifts the text's position
            // relative to the face center, not only the glyph shapes.
            c.skew(text.skew_x, text.skew_y);
            String alphaStr;
            if (!StringUtils.isEmpty(text.alpha) && RegexUtils.compare(text.alpha, FORMULA_PATTERN)) {
                alphaStr = scriptParser.parseAll(text.alpha);
            } else {
                alphaStr = text.alpha;
            }
            int alpha = 255;
            if (!StringUtils.isEmpty(alphaStr)) {
                try {
                    alpha = Integer.parseInt(alphaStr);
                } catch (NumberFormatException e) {
                }
            }
            // Partial alpha uses an offscreen layer covering the bounds, which the final
            // restoreToCount composites at that opacity; e.g. alpha 128 draws the text at about
            // half opacity.
            if (alpha != 255) {
                c.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, alpha, Canvas.ALL_SAVE_FLAG);
            }
            if (!StringUtils.isEmpty(text.font)) {
                Typeface typeface = typefaceMap.get(text.font);
                if (typeface != null) {
                    textPaint.setTypeface(typeface);
                }
            }
            // Case transforms apply to the resolved text, so substituted values such as month or
            // weekday names are affected too.
            if (text.transform == Transform.LOWER_CASE) {
                content = content.toLowerCase();
            } else if (text.transform == Transform.UPPER_CASE) {
                content = content.toUpperCase();
            }
            // In low power the dim color is used when one is given. Otherwise the normal color
            // applies, or the paint's default black after reset when no color is set.
            if (mLowPower && !StringUtils.isEmpty(text.color_dim)) {
                textPaint.setColor(Color.parseColor(text.color_dim));
            } else if (!StringUtils.isEmpty(text.color)) {
                textPaint.setColor(Color.parseColor(text.color));
            }
            float l = scriptParser.parseFloat(scriptParser.parseAll(text.x), 0);
            float t = scriptParser.parseFloat(scriptParser.parseAll(text.y), 0);
            // Metrics are read after the typeface and size are set, because calcTextY depends on
            // both.
            fontMetrics = textPaint.getFontMetrics();
            // Moving the origin to the text's point lets the rotation below turn the text around
            // its own center.
            c.translate(centerX + (mMultiplyFactor * l), centerY + (mMultiplyFactor * t));
            if (!("0").equals(text.rotation)) {
                float degrees = scriptParser.parseFloat(scriptParser.parseAll(text.rotation), 0);
                c.rotate(degrees, 0, 0);
            }
            // x stays 0 because CENTER alignment already centers the string on the origin.
            float x = 0.0F;
            float y = calcTextY();
            c.drawText(content, x, y, textPaint);
            c.restoreToCount(saveCount);
        }
    }

    /**
     * Lays out a sequence of labels, such as clock numerals, evenly around a circle of the given
     * radius centered on the layer's offset. content names the sequence instead of holding text: a
     * number range such as "1-12", or one of the fixed names I-XII, Mo-Su, Mon-Sun and Jan-Dec.
     * step draws every step-th label and widens the angle to match. ROTATE turns each label to
     * follow the ring, and UPRIGHT keeps labels level.
     */
    private void drawTextRing(Canvas c, Rect bounds, DidaWidget.TextRing textRing) {
        if (textRing == null || StringUtils.isEmpty(textRing.content)) {
            return;
        }
        if (textRing.display == Display.NEVER) {
            return;
        }
        if (textRing.display == Display.BRIGHT_ONLY && mLowPower) {
            return;
        }
        if (textRing.display == Display.DIMMED_ONLY && !mLowPower) {
            return;
        }
        textPaint.reset();
        textPaint.setAntiAlias(!mLowPower);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Ring text size is converted with MathUtils.sp2px before scaling, unlike plain text
        // layers.
        textPaint.setTextSize(MathUtils.sp2px(context, textRing.textSize) * mMultiplyFactor);
        int saveCount = c.save();
        // As with plain text, the skew is applied before the translate, so it also moves the
        // ring's center.
        c.skew(textRing.skew_x, textRing.skew_y);
        String alphaStr;
        if (!StringUtils.isEmpty(textRing.alpha) && RegexUtils.compare(textRing.alpha, FORMULA_PATTERN)) {
            alphaStr = scriptParser.parseAll(textRing.alpha);
        } else {
            alphaStr = textRing.alpha;
        }
        int alpha = 255;
        if (!StringUtils.isEmpty(alphaStr)) {
            try {
                alpha = Integer.parseInt(alphaStr);
            } catch (NumberFormatException e) {
            }
        }
        if (alpha != 255) {
            c.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, alpha, Canvas.ALL_SAVE_FLAG);
        }
        if (!StringUtils.isEmpty(textRing.font)) {
            Typeface typeface = typefaceMap.get(textRing.font);
            if (typeface != null) {
                textPaint.setTypeface(typeface);
            }
        }
        // The content is not passed through the parser; it is read only as a range or sequence
        // name.
        String content = textRing.content;
        if (textRing.transform == Transform.LOWER_CASE) {
            content = content.toLowerCase();
        } else if (textRing.transform == Transform.UPPER_CASE) {
            content = content.toUpperCase();
        }
        if (mLowPower && !StringUtils.isEmpty(textRing.color_dim)) {
            textPaint.setColor(Color.parseColor(textRing.color_dim));
        } else if (!StringUtils.isEmpty(textRing.color)) {
            textPaint.setColor(Color.parseColor(textRing.color));
        }
        // This extra save is undone by the single restoreToCount at the end, together with the
        // earlier save.
        c.save();
        float x = scriptParser.parseFloat(scriptParser.parseAll(textRing.x), 0);
        x = x * mMultiplyFactor;
        float y = scriptParser.parseFloat(scriptParser.parseAll(textRing.y), 0);
        y = y * mMultiplyFactor;
        c.translate(centerX + x, centerY + y);
        // Splitting on "-" must give exactly two parts, so "1-12" and "Jan-Dec" qualify. Text
        // without a dash, or with two dashes such as "1-2-3", draws nothing.
        String[] numStrs = content.split("-");
        List<String> numHideStrs =null;
        // hideText is a comma-separated list of labels to blank, e.g. "3,6,9,12" on a 1-12 ring
        // leaves those positions empty while the remaining labels keep their spacing.
        if (!StringUtils.isEmpty(textRing.hideText)) {
            numHideStrs = Arrays.asList(textRing.hideText.split(","));
        }
        if(!CollectionUtils.isEmpty(numStrs) && numStrs.length == 2) {
            List<String> textToDraw = new ArrayList<>();
            if (RegexUtils.compare(content, RING_TYPE_PATTERN)) {
                // A bound that fails to parse becomes 0. The loop adds each integer from start to
                // end inclusive, and adds nothing when start is greater than end.
                int start = 0;
                try {
                    start = Integer.parseInt(numStrs[0]);
                } catch (NumberFormatException e) {}
                int end = 0;
                try {
                    end = Integer.parseInt(numStrs[1]);
                } catch (NumberFormatException e) {}
                for (int i = start; i <= end; i++) {
                    textToDraw.add(String.valueOf(i));
                }
            } else if ("I-XII".equals(content)) {
                textToDraw.add("I");
                textToDraw.add("II");
                textToDraw.add("III");
                textToDraw.add("IV");
                textToDraw.add("V");
                textToDraw.add("VI");
                textToDraw.add("VII");
                textToDraw.add("VIII");
                textToDraw.add("IX");
                textToDraw.add("X");
                textToDraw.add("XI");
                textToDraw.add("XII");
            } else if ("Mo-Su".equals(content)) {
                textToDraw.add("Mo");
                textToDraw.add("Tu");
                textToDraw.add("We");
                textToDraw.add("Th");
                textToDraw.add("Fr");
                textToDraw.add("Sa");
                textToDraw.add("Su");
            } else if ("Mon-Sun".equals(content)) {
                // Mon-Sun starts on Monday, taking indices 1-6 and then 0, because WEEKS_EN is
                // Sunday-first.
                textToDraw.add(scriptParser.WEEKS_EN[1]);
                textToDraw.add(scriptParser.WEEKS_EN[2]);
                textToDraw.add(scriptParser.WEEKS_EN[3]);
                textToDraw.add(scriptParser.WEEKS_EN[4]);
                textToDraw.add(scriptParser.WEEKS_EN[5]);
                textToDraw.add(scriptParser.WEEKS_EN[6]);
                textToDraw.add(scriptParser.WEEKS_EN[0]);
            } else if ("Jan-Dec".equals(content)) {
                textToDraw.add(scriptParser.MONTH_EN[0]);
                textToDraw.add(scriptParser.MONTH_EN[1]);
                textToDraw.add(scriptParser.MONTH_EN[2]);
                textToDraw.add(scriptParser.MONTH_EN[3]);
                textToDraw.add(scriptParser.MONTH_EN[4]);
                textToDraw.add(scriptParser.MONTH_EN[5]);
                textToDraw.add(scriptParser.MONTH_EN[6]);
                textToDraw.add(scriptParser.MONTH_EN[7]);
                textToDraw.add(scriptParser.MONTH_EN[8]);
                textToDraw.add(scriptParser.MONTH_EN[9]);
                textToDraw.add(scriptParser.MONTH_EN[10]);
                textToDraw.add(scriptParser.MONTH_EN[11]);
            }
            if(!CollectionUtils.isEmpty(textToDraw)) {
                // Only the span between the two angles is used; equal angles mean a full circle.
                int totalDegrees = textRing.endAngel - textRing.startAngel;
                if(totalDegrees == 0) {
                    totalDegrees = 360;
                }
                // Angle between drawn labels in whole degrees: step × span / label count. E.g. 12
                // labels, step 1 and span 360 give 30; step 3 gives 90, with labels 3, 6, 9 and 12
                // drawn.
                int degree = (textRing.step * totalDegrees / textToDraw.size());
                fontMetrics = textPaint.getFontMetrics();
                // In ROTATE mode the canvas is turned once before the first label, so the k-th
                // drawn label sits at k × degree from 12 o'clock; for 1-12 that puts 1 at 30° and
                // 12 at the top.
                if(textRing.textRotation == TextRotation.ROTATE){
                    c.rotate(degree, 0, 0);
                }
                float r = textRing.radius * mMultiplyFactor;
                for(int i = 0; i < textToDraw.size(); i++) {
                    // Only every step-th item is drawn, counting from 1: with step 2, items 2, 4,
                    // 6 and so on.
                    if(((i + 1) % textRing.step) == 0) {
                        String text = textToDraw.get(i);
                        // Hidden labels become empty strings but still advance the rotation, so
                        // the spacing of the others is unchanged.
                        if(!CollectionUtils.isEmpty(numHideStrs) && numHideStrs.contains(text)) {
                            text = "";
                        }
                        // ascent is negative, so h is negative for typical fonts, and subtracting
                        // h / 2 moves the baseline down by half the glyph height to center the
                        // text on the radius. E.g. ascent -28 and descent 7 give h = -21 and a
                        // 10.5-pixel shift.
                        float h = fontMetrics.descent + fontMetrics.ascent;
                        if(textRing.textRotation == TextRotation.ROTATE){
                            //暂时只做正方向的文字旋转
                            c.drawText(text, 0, (-r - h / 2), textPaint);
                            // Each drawn label turns the canvas one more step for the next label;
                            // the final restoreToCount undoes all these rotations.
                            c.rotate(degree, 0, 0);
                        }else if(textRing.textRotation == TextRotation.UPRIGHT) {
                            double cos;
                            double sin;
                            float px;
                            float py;
                            //position on the ring, clockwise from 12 o'clock
                            float d = (float) Math.toRadians(-((i + 1) * degree / textRing.step + 180) % 360);
                            sin = Math.sin(d);
                            cos = Math.cos(d);
                            px = (float) (r * sin);
                            py = (float) (r * cos);
                            // Labels stay level because the canvas is not rotated here; the point
                            // gets the same half-height baseline offset as in ROTATE mode.
                            c.drawText(text, px, py - h / 2, textPaint);
                        }
                    }
                }
            }
        }
        c.restoreToCount(saveCount);
    }

    /**
     * Draws tick marks around a ring. A plain layer draws count evenly spaced marks of one size.
     * With isHM it draws a 60-mark ring where every fifth mark uses the hour size and main color
     * and the rest use the minute size and color. Each mark is drawn at the top of the ring, then
     * the canvas turns one spacing before the next.
     */
    private void drawMarkers(Canvas c, Rect bounds, DidaWidget.Markers markers) {
        // A plain marker layer needs a positive count; an HM layer ignores count.
        if (markers == null || (!markers.isHM && markers.count <= 0)) {
            return;
        }
        if (markers.display == Display.NEVER) {
            return;
        }
        if (markers.display == Display.BRIGHT_ONLY && mLowPower) {
            return;
        }
        if (markers.display == Display.DIMMED_ONLY && !mLowPower) {
            return;
        }
        mPaint.reset();
        mPaint.setAntiAlias(!mLowPower);
        int saveCount = c.save();
        String alphaStr;
        if (!StringUtils.isEmpty(markers.alpha) && RegexUtils.compare(markers.alpha, FORMULA_PATTERN)) {
            alphaStr = scriptParser.parseAll(markers.alpha);
        } else {
            alphaStr = markers.alpha;
        }
        int alpha = 255;
        if (!StringUtils.isEmpty(alphaStr)) {
            try {
                alpha = Integer.parseInt(alphaStr);
            } catch (NumberFormatException e) {
            }
        }
        if (alpha != 255) {
            c.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, alpha, Canvas.ALL_SAVE_FLAG);
        }
        // Paint style stays at the default fill after reset, so the stroke width does not change
        // these filled shapes.
        mPaint.setStrokeWidth(4);
        if (!StringUtils.isEmpty(markers.color)) {
            mPaint.setColor(Color.parseColor(markers.color));
        }
        float x = scriptParser.parseFloat(scriptParser.parseAll(markers.x), 0);
        float y = scriptParser.parseFloat(scriptParser.parseAll(markers.y), 0);
        c.translate(centerX + (mMultiplyFactor * x), centerY + (mMultiplyFactor * y));
        if (!("0").equals(markers.rotation)) {
            float degrees = scriptParser.parseFloat(scriptParser.parseAll(markers.rotation), 0);
            c.rotate(degrees, 0, 0);
        }
        // Spacing in whole degrees is 360 / count, e.g. 12 marks give 30; the HM ring uses 6 for
        // its 60 marks.
        int degree = !markers.isHM ? (360 / markers.count) : 6;
        int count = !markers.isHM ? markers.count : 60;
        int w, h, mw, mh, hw, hh;
        hw = !markers.isHM ? markers.width : markers.getHourMakerWidth();
        hh = !markers.isHM ? markers.height : markers.getHourMakerHeight();
        mw = !markers.isHM ? markers.width : markers.getMinuteMakerWidth();
        mh = !markers.isHM ? markers.height : markers.getMinuteMakerHeight();
        for (int i = 0; i < count; i++) {
            if (markers.isHM) {
                // 60 / 12 is 5, so marks 0, 5, 10 and so on are hour marks, starting with the one
                // at 12 o'clock.
                if (i % (60 / 12) == 0) {
                    w = hw;
                    h = hh;
                    // The color is set on every mark because the shared paint alternates between
                    // hour and minute colors along the ring.
                    if (!StringUtils.isEmpty(markers.color)) {
                        mPaint.setColor(Color.parseColor(markers.color));
                    }
                } else {
                    w = mw;
                    h = mh;
                    if (!StringUtils.isEmpty(markers.minuteColor)) {
                        mPaint.setColor(Color.parseColor(markers.minuteColor));
                    }
                }
            } else {
                w = hw;
                h = hh;
            }
            // Each mark spans from the radius inward by h units toward the center, with width w
            // centered on the vertical axis. w / 2 uses integer division, so a width of 5 gives
            // half-widths of 2 and a 4-unit mark. E.g. radius 240 and h 20 give a bar from y =
            // -240 to -220 before scaling.
            if (markers.shapeType == ShapeType.SQUARE) {
                c.drawRect(-((w / 2) * mMultiplyFactor), -(markers.radius * mMultiplyFactor), ((w / 2) * mMultiplyFactor), (h - markers.radius) * mMultiplyFactor, mPaint);
            } else if (markers.shapeType == ShapeType.CIRCLE) {
                RectF oval = new RectF(-((w / 2) * mMultiplyFactor), -(markers.radius * mMultiplyFactor), ((w / 2) * mMultiplyFactor), (h - markers.radius) * mMultiplyFactor);
                c.drawOval(oval, mPaint);
            } else if (markers.shapeType == ShapeType.TRIANGLE) {
                // The triangle has its base on the ring and its apex pointing toward the center.
                Path path = new Path();
                path.moveTo(-((w / 2) * mMultiplyFactor), -(markers.radius * mMultiplyFactor));
                path.lineTo(((w / 2) * mMultiplyFactor), -(markers.radius * mMultiplyFactor));
                path.lineTo(0 * mMultiplyFactor, (h - markers.radius) * mMultiplyFactor);
                path.close();
                c.drawPath(path, mPaint);
            }
            // Rotations accumulate, turning the next mark by one spacing; restoreToCount undoes
            // the total.
            c.rotate(degree, 0, 0);
        }
        c.restoreToCount(saveCount);
    }

    /**
     * Draws one filled square, oval or triangle of the given width and height, centered on the
     * layer's offset and rotated about its own center. Display filtering, alpha and color follow
     * the same handling as markers.
     */
    private void drawShape(Canvas c, Rect bounds, DidaWidget.Shape shape) {
        if (shape == null) {
            return;
        }
        if (shape.display == Display.NEVER) {
            return;
        }
        if (shape.display == Display.BRIGHT_ONLY && mLowPower) {
            return;
        }
        if (shape.display == Display.DIMMED_ONLY && !mLowPower) {
            return;
        }
        mPaint.reset();
        mPaint.setAntiAlias(!mLowPower);
        int saveCount = c.save();
        String alphaStr;
        if (!StringUtils.isEmpty(shape.alpha) && RegexUtils.compare(shape.alpha, FORMULA_PATTERN)) {
            alphaStr = scriptParser.parseAll(shape.alpha);
        } else {
            alphaStr = shape.alpha;
        }
        int alpha = 255;
        if (!StringUtils.isEmpty(alphaStr)) {
            try {
                alpha = Integer.parseInt(alphaStr);
            } catch (NumberFormatException e) {
            }
        }
        if (alpha != 255) {
            c.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, alpha, Canvas.ALL_SAVE_FLAG);
        }
        mPaint.setStrokeWidth(4);
        if (!StringUtils.isEmpty(shape.color)) {
            mPaint.setColor(Color.parseColor(shape.color));
        }
        float x = scriptParser.parseFloat(scriptParser.parseAll(shape.x), 0);
        float y = scriptParser.parseFloat(scriptParser.parseAll(shape.y), 0);
        c.translate(centerX + (mMultiplyFactor * x), centerY + (mMultiplyFactor * y));
        if (!("0").equals(shape.rotation)) {
            float degrees = scriptParser.parseFloat(scriptParser.parseAll(shape.rotation), 0);
            c.rotate(degrees, 0, 0);
        }
        if (shape.shapeType == ShapeType.SQUARE) {
            c.drawRect(-((shape.width / 2) * mMultiplyFactor), -((shape.height / 2) * mMultiplyFactor), ((shape.width / 2) * mMultiplyFactor), ((shape.height / 2) * mMultiplyFactor), mPaint);
        } else if (shape.shapeType == ShapeType.CIRCLE) {
            RectF rect = new RectF(-((shape.width / 2) * mMultiplyFactor), -((shape.height / 2) * mMultiplyFactor), ((shape.width / 2) * mMultiplyFactor), ((shape.height / 2) * mMultiplyFactor));
            c.drawOval(rect, mPaint);
        } else if (shape.shapeType == ShapeType.TRIANGLE) {
            // The triangle points up, with its base along the bottom edge and its apex at the top
            // center.
            Path path = new Path();
            path.moveTo(-((shape.width / 2) * mMultiplyFactor), ((shape.height / 2) * mMultiplyFactor));
            path.lineTo(0, -((shape.height / 2) * mMultiplyFactor));
            path.lineTo(((shape.width / 2) * mMultiplyFactor), ((shape.height / 2) * mMultiplyFactor));
            path.close();
            c.drawPath(path, mPaint);
        }
        c.restoreToCount(saveCount);
    }

    /**
     * Baseline offset that centers text vertically on the origin: half the font box height, minus
     * top. E.g. top -30 and bottom 8 give (-8 - 30) / 2 + 30 = 11, so the box runs from -19 to 19.
     */
    private float calcTextY() {
        return ((-fontMetrics.bottom + fontMetrics.top) / 2) - fontMetrics.top;
    }

    /**
     * Switches between ambient and interactive drawing; the next frame applies the new display
     * filters, anti-aliasing and colors.
     */
    @Override
    public void onLowBitAmbientMode(boolean isLowPower) {
        this.mLowPower = isLowPower;
    }

    /**
     * Callers reading getInteractiveUpdateMs now get a one-second interval; resetSmoothRotateMode
     * restores 167 ms.
     */
    @Override
    public void disableSmoothRotateMode() {
        INTERACTIVE_UPDATE_RATE_MS = 1000;
    }

    @Override
    public void resetSmoothRotateMode() {
        INTERACTIVE_UPDATE_RATE_MS = 167;
    }

    /**
     * Reads the cached weather object stored under the WeatherToday class name. If the cache
     * yields null, the weather tokens use their fallback text.
     */
    @Override
    public void flushWeatherInfo() {
        weather = (WeatherToday) cacheUtils.readObject("cn.dorrolor.hf.dto.WeatherToday");
    }

    @Override
    public int getInteractiveUpdateMs() {
        return INTERACTIVE_UPDATE_RATE_MS;
    }

    /**
     * Registers for battery changes and the app's weather and phone-sync broadcasts.
     * ACTION_BATTERY_CHANGED is sticky, so the current battery state is delivered right after
     * registration. Failures are printed and otherwise ignored.
     */
    @Override
    public void registePhoneStateRecever() {
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter1.addAction("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS");
        filter1.addAction("cn.dorrolor.hf.BROADCAST_PHONE_STATE_SYN_SUCCESS");
        try {
            context.registerReceiver(mWatchFaceReceiver, filter1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException; it is
     * caught and logged so teardown can continue.
     */
    @Override
    public void unregistePhoneStateRecever() {
        try {
            context.unregisterReceiver(mWatchFaceReceiver);
        } catch (Exception e) {
            e.printStackTrace();
            FLog.d(TAG, "解除广播失败");
        }
    }

    /**
     * Refresh run at the end of each reset: registers the receiver, then reloads weather and badge
     * counts from their stores.
     */
    @Override
    public void flush() {
        registePhoneStateRecever();
        flushWeatherInfo();
        flushBadgeInfo();
    }

    /**
     * Missing keys read as -1, the "not yet synced" value shown by the badge tokens.
     */
    public void flushBadgeInfo() {
        missedCallCount = sharedPreferenceUtils.getInt("key_missed_call", -1);
        unreadSmsCount = sharedPreferenceUtils.getInt("key_unread_sms", -1);
    }

    /**
     * Stores the screen shape. It is read when the scale is computed on the first frame after
     * loading, so it should be set before that frame.
     */
    @Override
    public void onApplyWindowInsets(boolean isRound) {
        this.isRound = isRound;
    }

    @Override
    public void setLuaEngin(LuaState luaEngin) {
        this.luaEngin = luaEngin;
    }

    @Override
    public DidaWidget getDidaWidget() {
        return this.widget;
    }

    /**
     * Loads the named file from dida/images and caches it under the same key, overwriting any
     * earlier entry; a failed decode stores null.
     */
    @Override
    public void replaceImage(String path) {
        Drawable drawable = loadResource(path, null);
        drawableMap.put(path, drawable);
    }

    /**
     * Loads or replaces a typeface from dida/fonts; a missing file leaves the map unchanged.
     */
    @Override
    public void replaceFont(String path) {
        File typeFaceFile = new File(context.getExternalFilesDir("dida/fonts"), path);
        if (typeFaceFile.exists()) {
            Typeface typeface = Typeface.createFromFile(typeFaceFile);
            typefaceMap.put(path, typeface);
        }
    }

    /**
     * Reloads images and fonts on a separate thread without re-reading watch.json. isInitComplete
     * is cleared first, so frames drawn meanwhile show black instead of a partly cleared cache.
     */
    @Override
    public void reloadResources() {
        isInitComplete = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadRes();
                isInitComplete = true;
            }
        }).start();
    }

    @Override
    public ScriptParser getScriptParser() {
        return scriptParser;
    }

    /**
     * Hands every cached typeface and drawable to release, empties both caches and drops the
     * widget and weather, so drawWatchFace returns early until a new reset loads a face. isInit is
     * cleared so scale and center are recomputed on the next first frame.
     */
    @Override
    public void destroy() {
        if (typefaceMap != null && typefaceMap.size() > 0) {
            for (String key : typefaceMap.keySet()) {
                release(typefaceMap.get(key));
            }
            typefaceMap.clear();
        }
        if (drawableMap != null && drawableMap.size() > 0) {
            for (String key : drawableMap.keySet()) {
                release(drawableMap.get(key));
            }
            drawableMap.clear();
        }
        weather = null;
        widget = null;
        fontMetrics = null;
        isInit = false;
        isIniting = false;
        isInitComplete = false;
        System.gc();
    }

    /**
     * Resolves placeholder tokens in layer properties. parseAll replaces each {token} with the
     * value from parse, then evaluates the result with Lua if it looks like a formula. parse maps
     * one token name to text using the engine's cached time, battery, weather and badge fields. As
     * an inner class it reads those fields directly, so values reflect the latest onTimeUpdate and
     * broadcasts.
     */
    public class ScriptParser {

        /**
         * Token names parse recognizes. A name not listed here is returned unchanged, and a listed
         * name without a branch of its own yields "0".
         */
        private ArrayList<String> patternList;
        private Matcher m;
        private Pattern p;

        public ScriptParser() {
            this.patternList = new ArrayList<>();
            // Matches a token of word characters in braces, e.g. {dh24z}; group 1 is the bare
            // name.
            this.p = Pattern.compile("\\{(\\w+)\\}");
            this.m = null;
            //date, day
            patternList.add("dd");
            patternList.add("ddz");
            patternList.add("ddy");
            patternList.add("ddwch");
            patternList.add("ddwchz");
            patternList.add("ddw2");
            patternList.add("ddw");
            patternList.add("ddww");
            patternList.add("ddw0");
            patternList.add("ddim");
            //date, month
            patternList.add("dn");
            patternList.add("dnn");
            patternList.add("dnnn");
            patternList.add("dnnnn");
            //date, year
            patternList.add("dy");
            patternList.add("dyy");
            //date, week
            patternList.add("dwm");
            patternList.add("dw");
            //time, hour
            patternList.add("dh");
            patternList.add("dh11");
            patternList.add("dh24");
            patternList.add("dh23");
            patternList.add("dht");
            patternList.add("dh24t");
            patternList.add("dhz");
            patternList.add("dh11z");
            patternList.add("dh24z");
            patternList.add("dh23z");
            //time, minute
            patternList.add("dm");
            patternList.add("dmz");
            //time, visual
            patternList.add("dhtt");
            patternList.add("dhto");
            patternList.add("dh11tt");
            patternList.add("dh11to");
            patternList.add("dh24tt");
            patternList.add("dh24to");
            patternList.add("dh23tt");
            patternList.add("dh23to");
            patternList.add("dmt");
            patternList.add("dmo");
            patternList.add("dmtt");
            patternList.add("dmot");
            //time, second
            patternList.add("ds");
            patternList.add("dsz");
            patternList.add("dss");
            patternList.add("dssz");
            patternList.add("dsps");
            //time, timezone
            patternList.add("da");
            patternList.add("dz");
            patternList.add("dtp");
            //time, pointer
            patternList.add("drh");
            patternList.add("drh24");
            patternList.add("drh0");
            patternList.add("drm");
            patternList.add("drs");
            patternList.add("drss");
            patternList.add("drms");
            //battery, watch
            patternList.add("bl");
            patternList.add("blp");
            patternList.add("btc");
            patternList.add("btf");
            patternList.add("btcd");
            patternList.add("btfd");
            patternList.add("bc");
            patternList.add("blbg");
            //battery, phone
            patternList.add("pbl");
            patternList.add("pblp");
            patternList.add("pbtc");
            patternList.add("pbtf");
            patternList.add("pbtcd");
            patternList.add("pbtfd");
            patternList.add("pbc");
            //phone wifi status
            patternList.add("pws");
            patternList.add("pwc");
            //badge sms unread count, missed call unread count
            patternList.add("psmsuc");
            patternList.add("pmispc");
            //device name, manufacturer, round screen
            patternList.add("aname");
            patternList.add("aman");
            patternList.add("awname");
            patternList.add("around");
            patternList.add("swh");
            patternList.add("swm");
            patternList.add("sws");
            patternList.add("swss");
            patternList.add("swsss");
            patternList.add("swsst");
            patternList.add("swr");
            patternList.add("swrm");
            patternList.add("swrs");
            patternList.add("swrss");
            //weather
            patternList.add("wl");
            patternList.add("wt");
            //temperature
            patternList.add("wth");
            patternList.add("wtl");
            patternList.add("wtd");
            patternList.add("wthd");
            patternList.add("wtld");
            patternList.add("wm");
            patternList.add("wct");
            patternList.add("wci");
            patternList.add("wcbg");
            patternList.add("wh");
            patternList.add("whp");
            patternList.add("wp");
            //wind
            patternList.add("wws");
            patternList.add("wwd");
            patternList.add("wwdb");
            patternList.add("wwdbb");
            patternList.add("wcl");
            patternList.add("wr");
            patternList.add("wsr");
            patternList.add("wss");
            patternList.add("wsrp");
            patternList.add("wssp");
            patternList.add("wmp");
            patternList.add("wml");
            patternList.add("wlu");
            //predicted for day0
            patternList.add("wf0dt");
            patternList.add("wf0dth");
            patternList.add("wf0dtl");
            patternList.add("wf0dct");
            patternList.add("wf0dci");
            //predicted for day1
            patternList.add("wf1dt");
            patternList.add("wf1dth");
            patternList.add("wf1dtl");
            patternList.add("wf1dct");
            patternList.add("wf1dci");
            //predicted for day2
            patternList.add("wf2dt");
            patternList.add("wf2dth");
            patternList.add("wf2dtl");
            patternList.add("wf2dct");
            patternList.add("wf2dci");
            //predicted for day3
            patternList.add("wf3dt");
            patternList.add("wf3dth");
            patternList.add("wf3dtl");
            patternList.add("wf3dct");
            patternList.add("wf3dci");
            //predicted for day4
            patternList.add("wf4dt");
            patternList.add("wf4dth");
            patternList.add("wf4dtl");
            patternList.add("wf4dct");
            patternList.add("wf4dci");
            //predicted for day5
            patternList.add("wf5dt");
            patternList.add("wf5dth");
            patternList.add("wf5dtl");
            patternList.add("wf5dct");
            patternList.add("wf5dci");
            //aqi status
            patternList.add("aqi");
            patternList.add("pm25");
            patternList.add("pm10");
            patternList.add("so2");
            patternList.add("no2");
        }

        /**
         * Returns defaultValue for empty or non-integer text instead of throwing.
         */
        public int parseInteger(String text, int defaultValue) {
            int value = defaultValue;
            if (!StringUtils.isEmpty(text)) {
                try {
                    value = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                }
            }
            return value;
        }

        /**
         * Returns defaultValue for empty or non-numeric text, e.g. parseFloat("12.5", 0) gives
         * 12.5 and parseFloat("abc", 0) gives 0.
         */
        public float parseFloat(String text, float defaultValue) {
            float value = defaultValue;
            if (!StringUtils.isEmpty(text)) {
                try {
                    value = Float.parseFloat(text);
                } catch (NumberFormatException e) {
                }
            }
            return value;
        }

        /**
         * Works in two stages and needs non-null text. First each {token} found is replaced
         * everywhere in the working copy by its parsed value. Then, if the result matches
         * FORMULA_PATTERN, Lua runs "varResult = <text>" and the global's string value becomes the
         * result. E.g. at 3:30:00, "{drh}+90" becomes "105.0+90" and then Lua's sum. If Lua
         * reports an error, the substituted text is returned as is.
         */
        public String parseAll(String text) {
            String str = text;
            m = p.matcher(text);
            while (m.find()) {
                String origin = m.group(1);
                String result = parse(origin);
                str = str.replaceAll("\\{" + origin + "\\}", result);
            }
            if (!StringUtils.isEmpty(str) && RegexUtils.compare(str, FORMULA_PATTERN)) {
                // The stack top is recorded and restored so that pushing varResult leaves nothing
                // behind on the shared Lua stack between calls.
                int top = luaEngin.getTop();
                // LdoString returns 0 on success; after a syntax or runtime error the substituted
                // text is kept and the global is not read.
                if (luaEngin.LdoString("varResult = " + str) == 0) {
                    luaEngin.getGlobal("varResult");
                    str = luaEngin.toString(-1);
                }
                luaEngin.setTop(top);
            }
            return str;
        }

        /**
         * Maps one token name to its current value as text. A leading minus is removed for the
         * lookup and put back on the result, e.g. "-dd" on the 5th gives "-5".
         */
        public String parse(String origin) {
            boolean isNegative = origin.startsWith("-");
            String words = origin;
            if (isNegative) {
                words = words.substring(1);
            }
            if (patternList.contains(words)) {
                if ("dd".equals(words)) {
                    words = String.valueOf(mDay);
                } else if ("ddz".equals(words)) {
                    // The z suffix pads to two digits, e.g. day 5 becomes "05"; the same rule
                    // applies to month, hour, minute and second below.
                    if (mDay < 10) {
                        words = String.valueOf("0" + mDay);
                    } else {
                        words = String.valueOf(mDay);
                    }
                } else if ("ddy".equals(words)) {
                    words = String.valueOf(mDayInYear);
                } else if ("ddwch".equals(words)) {
                    // The week arrays are Sunday-first and indexed by mWeek 0-6.
                    words = WEEKS1[mWeek];
                } else if ("ddwchz".equals(words)) {
                    words = WEEKS2[mWeek];
                } else if ("ddw2".equals(words)) {
                    words = WEEKS_EN3[mWeek];
                } else if ("ddw".equals(words)) {
                    words = WEEKS_EN[mWeek];
                } else if ("ddww".equals(words)) {
                    words = WEEKS_EN2[mWeek];
                } else if ("ddw0".equals(words)) {
                    words = String.valueOf(mWeek);
                } else if ("ddim".equals(words)) {
                    // Days in the current month, taken from the calendar, e.g. 30 for a 30-day
                    // month.
                    words = String.valueOf(currentTime.getActualMaximum(Calendar.DAY_OF_MONTH));
                } else if ("dn".equals(words)) {
                    words = String.valueOf(mMonth);
                } else if ("dnn".equals(words)) {
                    if (mMonth < 10) {
                        words = String.valueOf("0" + mMonth);
                    } else {
                        words = String.valueOf(mMonth);
                    }
                } else if ("dnnn".equals(words)) {
                    // MONTH_EN is zero-based, so month 3 maps to index 2, "Mar"; dnnn and dnnnn
                    // both give the three-letter name.
                    if (mMonth > 0) {
                        words = String.valueOf(MONTH_EN[mMonth - 1]);
                    } else {
                        words = MONTH_EN[0];
                    }
                } else if ("dnnnn".equals(words)) {
                    if (mMonth > 0) {
                        words = String.valueOf(MONTH_EN[mMonth - 1]);
                    } else {
                        words = MONTH_EN[0];
                    }
                } else if ("dy".equals(words)) {
                    if (mYear > 0) {
                        // Keeps the digits after the first two, giving the two-digit year for a
                        // four-digit year.
                        words = String.valueOf(mYear).substring(2);
                    } else {
                        words = "00";
                    }
                } else if ("dyy".equals(words)) {
                    words = String.valueOf(mYear);
                } else if ("dwm".equals(words)) {
                    words = String.valueOf(currentTime.get(Calendar.WEEK_OF_MONTH));
                } else if ("dw".equals(words)) {
                    words = String.valueOf(currentTime.get(Calendar.WEEK_OF_YEAR));
                } else if ("dh".equals(words)) {
                    // dh is the 12-hour clock 1-12. Calendar.HOUR reports 0 at noon and midnight,
                    // which is shown as 12; dh11 keeps the raw 0-11.
                    if (mHour12 == 0) {
                        words = String.valueOf(12);
                    } else {
                        words = String.valueOf(mHour12);
                    }
                } else if ("dh11".equals(words)) {
                    words = String.valueOf(mHour12);
                } else if ("dh24".equals(words)) {
                    words = String.valueOf(mHour);
                } else if ("dh23".equals(words)) {
                    words = String.valueOf(mHour);
                } else if ("dht".equals(words)) {
                    // HOUR_EN starts at ONE, so the hour is shifted down by one with wrap. mHour12
                    // 0 gives index 11, TWELVE, and 3 gives THREE. dh24t likewise maps 0 to TWENTY
                    // FOUR and 13 to THIRTEEN.
                    words = HOUR_EN[(mHour12 + 11) % 12];
                } else if ("dh24t".equals(words)) {
                    words = HOUR_EN[(mHour + 23) % 24];
                } else if ("dhz".equals(words)) {
                    int time;
                    if (mHour12 == 0) {
                        time = 12;
                    } else {
                        time = mHour12;
                    }
                    if (time < 10) {
                        words = String.valueOf("0" + time);
                    } else {
                        words = String.valueOf(time);
                    }
                } else if ("dh11z".equals(words)) {
                    if (mHour12 < 10) {
                        words = String.valueOf("0" + mHour12);
                    } else {
                        words = String.valueOf(mHour12);
                    }
                } else if ("dh24z".equals(words)) {
                    if (mHour < 10) {
                        words = String.valueOf("0" + mHour);
                    } else {
                        words = String.valueOf(mHour);
                    }
                } else if ("dh23z".equals(words)) {
                    if (mHour < 10) {
                        words = String.valueOf("0" + mHour);
                    } else {
                        words = String.valueOf(mHour);
                    }
                } else if ("dm".equals(words)) {
                    words = String.valueOf(mMinute);
                } else if ("dmz".equals(words)) {
                    if (mMinute < 10) {
                        words = String.valueOf("0" + mMinute);
                    } else {
                        words = String.valueOf(mMinute);
                    }
                } else if ("dhtt".equals(words)) {
                    int time;
                    if (mHour12 == 0) {
                        time = 12;
                    } else {
                        time = mHour12;
                    }
                    // Tens and ones digits for separate digit images: hour 12 gives "1" and "2",
                    // and hour 7 gives "0" and "7".
                    words = String.valueOf(time / 10);
                } else if ("dhto".equals(words)) {
                    int time;
                    if (mHour12 == 0) {
                        time = 12;
                    } else {
                        time = mHour12;
                    }
                    words = String.valueOf(time % 10);
                } else if ("dh11tt".equals(words)) {
                    words = String.valueOf(mHour12 / 10);
                } else if ("dh11to".equals(words)) {
                    words = String.valueOf(mHour12 % 10);
                } else if ("dh24tt".equals(words)) {
                    words = String.valueOf(mHour / 10);
                } else if ("dh24to".equals(words)) {
                    words = String.valueOf(mHour % 10);
                } else if ("dh23tt".equals(words)) {
                    words = String.valueOf(mHour / 10);
                } else if ("dh23to".equals(words)) {
                    words = String.valueOf(mHour % 10);
                } else if ("dmt".equals(words)) {
                    words = String.valueOf(mMinute / 10);
                } else if ("dmo".equals(words)) {
                    words = String.valueOf(mMinute % 10);
                } else if ("dmtt".equals(words)) {
                    // Tens of the minute as a word, empty below ten: minute 45 gives FORTY.
                    int m = mMinute / 10;
                    if (m > 0) {
                        words = MINUTE_EN_TENS[m - 1];
                    } else {
                        words = "";
                    }
                } else if ("dmot".equals(words)) {
                    // Ones of the minute as a word, empty at zero: minute 45 gives Five.
                    int n = mMinute % 10;
                    if (n > 0) {
                        words = MINUTE_EN_ONES[n - 1];
                    } else {
                        words = "";
                    }
                } else if ("ds".equals(words)) {
                    words = String.valueOf(mSecond);
                } else if ("dsz".equals(words)) {
                    if (mSecond < 10) {
                        words = String.valueOf("0" + mSecond);
                    } else {
                        words = String.valueOf(mSecond);
                    }
                } else if ("dss".equals(words)) {
                    words = String.valueOf(mMillionSeconds);
                } else if ("dssz".equals(words)) {
                    // Pads milliseconds to three digits: 7 becomes "007" and 45 becomes "045".
                    if (mMillionSeconds < 10) {
                        words = String.valueOf("00" + mMillionSeconds);
                    } else if (mMillionSeconds < 100) {
                        words = String.valueOf("0" + mMillionSeconds);
                    } else {
                        words = String.valueOf(mMillionSeconds);
                    }
                } else if ("dsps".equals(words)) {
                    // Milliseconds into the current minute: 12 s 345 ms gives 12345.
                    words = String.valueOf(mSecond * 1000 + mMillionSeconds);
                } else if ("da".equals(words)) {
                    // AM for hours 0-11, PM for 12-23.
                    if (mHour < 12) {
                        words = "AM";
                    } else {
                        words = "PM";
                    }
                } else if ("dz".equals(words)) {
                    words = currentTime.getTimeZone().getID();
                } else if ("dtp".equals(words)) {
                    // Fraction of the day elapsed: 06:00:00 gives 21600 / 86400 = 0.25.
                    words = String.valueOf(((mHour * 3600) + (mMinute * 60) + mSecond) / 86400.0f);
                } else if ("drh".equals(words)) {
                    // Hand angles are in degrees clockwise from 12. The hour hand turns 30° per
                    // hour with minutes and seconds mixed in: 3:30:00 gives 3.5 × 30 = 105.0.
                    words = String.valueOf((mHour12 + mMinute / 60.0f + mSecond / 3600.0f) * 30);
                } else if ("drh24".equals(words)) {
                    // 24-hour dial at 15° per hour: 18:00 gives 270.0.
                    words = String.valueOf((mHour + mMinute / 60.0f + mSecond / 3600.0f) * 15);
                } else if ("drh0".equals(words)) {
                    // Hour hand snapped to the whole hour, with no minute offset.
                    words = String.valueOf(mHour12 * 30);
                } else if ("drm".equals(words)) {
                    // Minute hand at 6° per minute, with seconds mixed in: 30 min 15 s gives 30.25
                    // × 6 = 181.5.
                    words = String.valueOf((mMinute + mSecond / 60.0f) * 6);
                } else if ("drs".equals(words)) {
                    words = String.valueOf(mSecond * 6);
                } else if ("drss".equals(words)) {
                    // Smooth second hand including milliseconds: 10 s 500 ms gives 63.0.
                    words = String.valueOf(mSecond * 6 + (mMillionSeconds * 6 / 1000.0f));
                } else if ("drms".equals(words)) {
                    // One full turn per second: 500 ms gives 180.0.
                    words = String.valueOf(mMillionSeconds * 0.36f);
                } else if ("bl".equals(words)) {
                    words = String.valueOf(battery);
                } else if ("blp".equals(words)) {
                    words = String.valueOf(battery + "%");
                } else if ("btc".equals(words)) {
                    words = String.valueOf(batteryTemperature);
                } else if ("btf".equals(words)) {
                    // Celsius to Fahrenheit: 30 gives 86.0.
                    words = String.valueOf((batteryTemperature * 1.8) + 32);
                } else if ("btcd".equals(words)) {
                    // The d-suffixed variants append the degree unit: 30 gives "30°C".
                    words = String.valueOf(batteryTemperature + CELSIUS);
                } else if ("btfd".equals(words)) {
                    words = String.valueOf((batteryTemperature * 1.8) + 32 + FAHRENHEIT);
                } else if ("bc".equals(words)) {
                    // Maps the BatteryManager status code to an English word.
                    switch (batteryStatus) {
                        case BatteryManager.BATTERY_STATUS_UNKNOWN:
                            words = "Unknown";
                            break;
                        case BatteryManager.BATTERY_STATUS_CHARGING:
                            //充电状态
                            words = "Charging";
                            break;
                        case BatteryManager.BATTERY_STATUS_DISCHARGING:
                            //放电状态
                            words = "Discharging";
                            break;
                        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                            words = "Not Charging";
                            break;
                        case BatteryManager.BATTERY_STATUS_FULL:
                            words = "Full";
                            break;
                    }
                } else if ("blbg".equals(words)) {
                    // Name of the battery image for the current level, from DeviceUtils. Used as
                    // an image path, it draws the matching built-in battery icon.
                    words = DeviceUtils.getWatchBatteryIconName(battery);
                } else if ("pbl".equals(words)) {
                    words = String.valueOf(phoneBattery);
                } else if ("pblp".equals(words)) {
                    words = String.valueOf(phoneBattery + "%");
                } else if ("pbtc".equals(words)) {
                    words = String.valueOf(phoneBatteryTemperature);
                } else if ("pbtf".equals(words)) {
                    words = String.valueOf((phoneBatteryTemperature * 1.8) + 32);
                } else if ("pbtcd".equals(words)) {
                    words = String.valueOf(phoneBatteryTemperature + CELSIUS);
                } else if ("pbtfd".equals(words)) {
                    words = String.valueOf((phoneBatteryTemperature * 1.8) + 32 + FAHRENHEIT);
                } else if ("pbc".equals(words)) {
                    switch (phoneBatteryStatus) {
                        case BatteryManager.BATTERY_STATUS_UNKNOWN:
                            words = "Unknown";
                            break;
                        case BatteryManager.BATTERY_STATUS_CHARGING:
                            //充电状态
                            words = "Charging";
                            break;
                        case BatteryManager.BATTERY_STATUS_DISCHARGING:
                            //放电状态
                            words = "Discharging";
                            break;
                        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                            words = "Not Charging";
                            break;
                        case BatteryManager.BATTERY_STATUS_FULL:
                            words = "Full";
                            break;
                    }
                } else if ("pws".equals(words)) {
                    words = String.valueOf(phoneWifi);
                } else if ("pwc".equals(words)) {
                } else if ("psmsuc".equals(words)) {
                    words = String.valueOf(unreadSmsCount);
                } else if ("pmispc".equals(words)) {
                    words = String.valueOf(missedCallCount);
                } else if ("aname".equals(words)) {
                    // aname and awname both report Build.DEVICE, while aman reports the
                    // manufacturer.
                    words = Build.DEVICE;
                } else if ("aman".equals(words)) {
                    words = Build.MANUFACTURER;
                } else if ("awname".equals(words)) {
                    words = Build.DEVICE;
                } else if ("around".equals(words)) {
                    // Gives "true" or "false" for the stored screen shape.
                    words = String.valueOf(isRound);
                } else if ("wl".equals(words)) {
                    // Weather tokens read the cached snapshot and fall back when it or its data is
                    // absent: "NaN" for text, "0" for main temperatures, and empty text for icons
                    // and extended values.
                    if (weather != null && weather.data != null) {
                        words = weather.data.city;
                    } else {
                        words = "NaN";
                    }
                } else if ("wt".equals(words)) {
                    if (weather != null && weather.data != null) {
                        words = String.valueOf(weather.data.temperature);
                    } else {
                        words = "0";
                    }
                } else if ("wth".equals(words)) {
                    if (weather != null && weather.data != null) {
                        words = String.valueOf(weather.data.temperatureHigh);
                    } else {
                        words = "0";
                    }
                } else if ("wtl".equals(words)) {
                    if (weather != null && weather.data != null) {
                        words = String.valueOf(weather.data.temperatureLow);
                    } else {
                        words = "0";
                    }
                } else if ("wtd".equals(words)) {
                    if (weather != null && weather.data != null) {
                        words = weather.data.temperature + CELSIUS;
                    } else {
                        words = "0" + CELSIUS;
                    }
                } else if ("wthd".equals(words)) {
                    if (weather != null && weather.data != null) {
                        words = weather.data.temperatureHigh + CELSIUS;
                    } else {
                        words = "0" + CELSIUS;
                    }
                } else if ("wtld".equals(words)) {
                    if (weather != null && weather.data != null) {
                        words = weather.data.temperatureLow + CELSIUS;
                    } else {
                        words = "0" + CELSIUS;
                    }
                } else if ("wm".equals(words)) {
                    words = CELSIUS;
                } else if ("wct".equals(words)) {
                    if (weather != null && weather.data != null) {
                        words = weather.data.weather;
                    } else {
                        words = "NaN";
                    }
                } else if ("wcbg".equals(words)) {
                    if (weather != null && weather.data != null) {
                        // Night when the hour is before dayStartHour or at or after
                        // nightStartHour; e.g. with 6 and 18, hours 0-5 and 18-23 pick the night
                        // background name.
                        if (widget.isEnableWeatherNightBgs && ((mHour >= 0 && mHour < widget.dayStartHour) || (mHour >= widget.nightStartHour && mHour <= 24))) {
                            words = weatherUtils.parseToDidaNightWeather(weather.data.weather);
                        } else {
                            words = weatherUtils.parseToDidaWeather(weather.data.weather);
                        }
                    } else {
                        words = "";
                    }
                } else if ("wci".equals(words)) {
                    if (weather != null && weather.data != null) {
                        if (widget.isEnableWeatherNightIcons && ((mHour >= 0 && mHour < widget.dayStartHour) || (mHour >= widget.nightStartHour && mHour <= 24))) {
                            words = weatherUtils.parseToWeatherNightIcon(weather.data.weather);
                        } else {
                            words = weatherUtils.parseToWeatherIcon(weather.data.weather);
                        }
                    } else {
                        words = "";
                    }
                } else if ("wh".equals(words)) {
                    // accuCc values need their own null check because that sub-object can be
                    // absent even when data is present.
                    if (weather != null && weather.data != null && weather.data.accuCc != null) {
                        words = String.valueOf(weather.data.accuCc.realFeelTemperature);
                    } else {
                        words = "";
                    }
                } else if ("whp".equals(words)) {
                } else if ("wp".equals(words)) {
                    if (weather != null && weather.data != null && weather.data.accuCc != null) {
                        words = String.valueOf(weather.data.accuCc.pressure);
                    } else {
                        words = "";
                    }
                } else if ("wws".equals(words)) {
                    if (weather != null && weather.data != null && weather.data.accuCc != null) {
                        words = String.valueOf(weather.data.accuCc.windSpeed);
                    } else {
                        words = "";
                    }
                } else if ("wwd".equals(words)) {
                    if (weather != null && weather.data != null && weather.data.accuCc != null) {
                        words = String.valueOf(weather.data.accuCc.windDirectionDegrees);
                    } else {
                        words = "";
                    }
                } else if ("wwdb".equals(words)) {
                    if (weather != null && weather.data != null) {
                        words = String.valueOf(weather.data.wd);
                    } else {
                        words = "";
                    }
                } else if ("wwdbb".equals(words)) {
                    if (weather != null && weather.data != null) {
                        words = String.valueOf(weather.data.wd);
                    } else {
                        words = "";
                    }
                } else if ("wcl".equals(words)) {
                } else if ("wr".equals(words)) {
                } else if ("wsr".equals(words)) {
                } else if ("wss".equals(words)) {
                } else if ("wsrp".equals(words)) {
                } else if ("wssp".equals(words)) {
                } else if ("wmp".equals(words)) {
                } else if ("wml".equals(words)) {
                } else if ("wlu".equals(words)) {
                    if (weather != null && weather.data != null) {
                        // Update time text from the snapshot, or "--:--" when there is none.
                        words = weather.data.time;
                    } else {
                        words = "--:--";
                    }
                } else if ("wf0dt".equals(words)) {
                    // Forecast tokens wfN read day N of dayWeathers and give empty text when the
                    // list has N or fewer entries. dt and dth both give the high, dtl the low, dct
                    // the condition text and dci its icon name.
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers)) {
                        words = String.valueOf(weather.data.dayWeathers.get(0).tempHigh);
                    } else {
                        words = "";
                    }
                } else if ("wf0dth".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers)) {
                        words = String.valueOf(weather.data.dayWeathers.get(0).tempHigh);
                    } else {
                        words = "";
                    }
                } else if ("wf0dtl".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers)) {
                        words = String.valueOf(weather.data.dayWeathers.get(0).tempLow);
                    } else {
                        words = "";
                    }
                } else if ("wf0dct".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers)) {
                        words = String.valueOf(weather.data.dayWeathers.get(0).condition);
                    } else {
                        words = "";
                    }
                } else if ("wf0dci".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers)) {
                        words = weatherUtils.parseToWeatherIcon(weather.data.dayWeathers.get(0).condition);
                    } else {
                        words = "";
                    }
                } else if ("wf1dt".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 1) {
                        words = String.valueOf(weather.data.dayWeathers.get(1).tempHigh);
                    } else {
                        words = "";
                    }
                } else if ("wf1dth".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 1) {
                        words = String.valueOf(weather.data.dayWeathers.get(1).tempHigh);
                    } else {
                        words = "";
                    }
                } else if ("wf1dtl".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 1) {
                        words = String.valueOf(weather.data.dayWeathers.get(1).tempLow);
                    } else {
                        words = "";
                    }
                } else if ("wf1dct".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 1) {
                        words = String.valueOf(weather.data.dayWeathers.get(1).condition);
                    } else {
                        words = "";
                    }
                } else if ("wf1dci".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 1) {
                        words = weatherUtils.parseToWeatherIcon(weather.data.dayWeathers.get(1).condition);
                    } else {
                        words = "";
                    }
                } else if ("wf2dt".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 2) {
                        words = String.valueOf(weather.data.dayWeathers.get(2).tempHigh);
                    } else {
                        words = "";
                    }
                } else if ("wf2dth".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 2) {
                        words = String.valueOf(weather.data.dayWeathers.get(2).tempHigh);
                    } else {
                        words = "";
                    }
                } else if ("wf2dtl".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 2) {
                        words = String.valueOf(weather.data.dayWeathers.get(2).tempLow);
                    } else {
                        words = "";
                    }
                } else if ("wf2dct".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 2) {
                        words = String.valueOf(weather.data.dayWeathers.get(2).condition);
                    } else {
                        words = "";
                    }
                } else if ("wf2dci".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 2) {
                        words = weatherUtils.parseToWeatherIcon(weather.data.dayWeathers.get(2).condition);
                    } else {
                        words = "";
                    }
                } else if ("wf3dt".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 3) {
                        words = String.valueOf(weather.data.dayWeathers.get(3).tempHigh);
                    } else {
                        words = "";
                    }
                } else if ("wf3dth".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 3) {
                        words = String.valueOf(weather.data.dayWeathers.get(3).tempHigh);
                    } else {
                        words = "";
                    }
                } else if ("wf3dtl".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 3) {
                        words = String.valueOf(weather.data.dayWeathers.get(3).tempLow);
                    } else {
                        words = "";
                    }
                } else if ("wf3dct".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 3) {
                        words = String.valueOf(weather.data.dayWeathers.get(3).condition);
                    } else {
                        words = "";
                    }
                } else if ("wf3dci".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 3) {
                        words = weatherUtils.parseToWeatherIcon(weather.data.dayWeathers.get(3).condition);
                    } else {
                        words = "";
                    }
                } else if ("wf4dt".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 4) {
                        words = String.valueOf(weather.data.dayWeathers.get(4).tempHigh);
                    } else {
                        words = "";
                    }
                } else if ("wf4dth".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 4) {
                        words = String.valueOf(weather.data.dayWeathers.get(4).tempHigh);
                    } else {
                        words = "";
                    }
                } else if ("wf4dtl".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 4) {
                        words = String.valueOf(weather.data.dayWeathers.get(4).tempLow);
                    } else {
                        words = "";
                    }
                } else if ("wf4dct".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 4) {
                        words = String.valueOf(weather.data.dayWeathers.get(4).condition);
                    } else {
                        words = "";
                    }
                } else if ("wf4dci".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 4) {
                        words = weatherUtils.parseToWeatherIcon(weather.data.dayWeathers.get(4).condition);
                    } else {
                        words = "";
                    }
                } else if ("wf5dt".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 5) {
                        words = String.valueOf(weather.data.dayWeathers.get(5).tempHigh);
                    } else {
                        words = "";
                    }
                } else if ("wf5dth".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 5) {
                        words = String.valueOf(weather.data.dayWeathers.get(5).tempHigh);
                    } else {
                        words = "";
                    }
                } else if ("wf5dtl".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 5) {
                        words = String.valueOf(weather.data.dayWeathers.get(5).tempLow);
                    } else {
                        words = "";
                    }
                } else if ("wf5dct".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 5) {
                        words = String.valueOf(weather.data.dayWeathers.get(5).condition);
                    } else {
                        words = "";
                    }
                } else if ("wf5dci".equals(words)) {
                    if (weather != null && weather.data != null && !CollectionUtils.isEmpty(weather.data.dayWeathers) && weather.data.dayWeathers.size() > 5) {
                        words = weatherUtils.parseToWeatherIcon(weather.data.dayWeathers.get(5).condition);
                    } else {
                        words = "";
                    }
                } else if ("aqi".equals(words)) {
                    // Air-quality values default to "0" when the aqi block is missing.
                    if (weather != null && weather.data != null && weather.data.aqi != null) {
                        words = String.valueOf(weather.data.aqi.aqi);
                    } else {
                        words = "0";
                    }
                } else if ("pm25".equals(words)) {
                    if (weather != null && weather.data != null && weather.data.aqi != null) {
                        words = String.valueOf(weather.data.aqi.pm25);
                    } else {
                        words = "0";
                    }
                } else if ("pm10".equals(words)) {
                    if (weather != null && weather.data != null && weather.data.aqi != null) {
                        words = String.valueOf(weather.data.aqi.pm10);
                    } else {
                        words = "0";
                    }
                } else if ("so2".equals(words)) {
                    if (weather != null && weather.data != null && weather.data.aqi != null) {
                        words = String.valueOf(weather.data.aqi.so2);
                    } else {
                        words = "0";
                    }
                } else if ("no2".equals(words)) {
                    if (weather != null && weather.data != null && weather.data.aqi != null) {
                        words = String.valueOf(weather.data.aqi.no2);
                    } else {
                        words = "0";
                    }
                } else {
                    // Listed tokens without their own branch, such as swh, resolve to "0".
                    words = "0";
                }
            }
            if (isNegative) {
                words = "-" + words;
            }
            return words;
        }

        /**
         * Chinese numerals one to twelve.
         */
        public final String[] NUMBER_CN_UPPERCASE = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};
        /**
         * Weekday names, Sunday first, indexed by mWeek; WEEKS2 holds the longer form.
         */
        public final String[] WEEKS1 = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"}; //周几
        public final String[] WEEKS2 = new String[]{"星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        /**
         * English weekday names, Sunday first, in three-letter, full and two-letter forms; the
         * ring's Mon-Sun sequence reorders WEEKS_EN to start on Monday.
         */
        public final String[] WEEKS_EN = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        public final String[] WEEKS_EN2 = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        public final String[] WEEKS_EN3 = new String[]{"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};
        /**
         * Hour words indexed by hour minus one, up to TWENTY FOUR, which dh24t uses for midnight.
         */
        public final String[] HOUR_EN = new String[]{"ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE", "TEN",
                "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN", "SEVENTEEN", "EIGHTEEN", "NINETEEN", "TWENTY",
                "TWENTY ONE", "TWENTY TWO", "TWENTY THREE", "TWENTY FOUR"};
        public final String[] MINUTE_EN = new String[]{"ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE", "TEN",
                "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN", "SEVENTEEN", "EIGHTEEN", "NINETEEN", "TWENTY",
                "THIRTY", "FORTY", "FIFTY"
        };
        /**
         * Indexed by the minute's tens digit minus one, for tens 1-5.
         */
        public final String[] MINUTE_EN_TENS = new String[]{"TEN", "TWENTY", "THIRTY", "FORTY", "FIFTY"};
        /**
         * dmot uses the first nine entries, indexed by the ones digit minus one.
         */
        public final String[] MINUTE_EN_ONES = new String[]{"One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten",
                "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"
        };
        /**
         * Month abbreviations indexed by month minus one.
         */
        public final String[] MONTH_EN = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        /**
         * Unit suffixes appended by the d-suffixed temperature tokens.
         */
        public final String CELSIUS = "°C";
        public final String FAHRENHEIT = "°F";
    }
}
