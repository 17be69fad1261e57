/*
 * Draws a watch face, described by a layer list parsed from an XML file, onto an Android Canvas.
 * Layer fields are expressions. Brace tags in them are replaced with live time, battery, device
 * and weather values, and arithmetic is evaluated through a Lua state. The call order is:
 * createEngin builds the parser and paints, then resetEngin loads the XML, images and fonts on a
 * background thread and sets isInitComplete. onTimeUpdate refreshes the time fields that
 * ScriptParser reads, and drawWatchFace then dispatches each layer to the image, text, marker or
 * shape drawer. A broadcast receiver updates the battery and weather fields, and setLuaEngin must
 * be called before any expression needs evaluating.
 */
package cn.dorrolor.hf.watchface.engin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.tool.BitmapUtils;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.foxutils.tool.RegexUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.dto.WeatherToday;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.entity.WatchmakerWidget;
import cn.dorrolor.hf.entity.WatchmakerWidget.Alignment;
import cn.dorrolor.hf.entity.helper.CurveDir;
import cn.dorrolor.hf.entity.helper.Display;
import cn.dorrolor.hf.entity.helper.ShapeType;
import cn.dorrolor.hf.entity.helper.TextRotation;
import cn.dorrolor.hf.entity.helper.Transform;
import cn.dorrolor.hf.weather.utils.WeatherUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.keplerproject.luajava.LuaState;
import org.xml.sax.SAXException;

/**
 * The fields below are shared state: they are written by lifecycle callbacks, the reset thread and
 * the receiver, and read by ScriptParser and the draw methods on every frame.
 */
public class WatchmakerEngin extends BasicWatchfaceEngin{
    private static final String TAG = "FoxClock-WatchmakerEngin";
    /**
     * Width, in layer units, of the design canvas. mMultiplyFactor is the canvas width divided by
     * this value, so on a 400 px canvas every coordinate, size and radius is scaled by 0.78125.
     */
    public static final float ROUND_SIZE = 512;
    public static final float SQUARE_SIZE = 512;
    /**
     * Decides whether a substituted string is sent to Lua. It matches text with a binary or
     * comparison operator between other text, a digit followed by ++ or --, or anything starting
     * with "math.". For example "3*30" matches and becomes "90", while a plain "42" matches none
     * of the alternatives and is used as is.
     */
    public static final String FORMULA_PATTERN = "(.+(\\+|\\-|\\*|/|%|\\^|>|<|>=|<=|==).+)|(\\d\\+\\+)|(\\d\\-\\-)|(math\\..+)";
    /**
     * Anchored at the end of the string. It accepts numeric ring ranges such as "1-12" or "5-60",
     * so named ring types like "I-XII" or "Jan-Dec" fail it and fall through to their own branches
     * in drawTextRing.
     */
    public static final String RING_TYPE_PATTERN = "\\d+\\-\\d+$";
    private Context context;
    private SharedPreferenceUtils sharedPreferenceUtils;
    private CacheUtils cacheUtils;

    /**
     * Frame interval handed out by getInteractiveUpdateMs. It is 167 ms for smooth hands,
     * disableSmoothRotateMode sets it to 1000 ms, and resetSmoothRotateMode sets it back.
     */
    private int INTERACTIVE_UPDATE_RATE_MS = 167;

    // 时间相关
    private int mYear;
    /**
     * The time fields are written only by onTimeUpdate and are read by ScriptParser.parse. mMonth
     * is 1–12, mWeek is 0 for Sunday so it can index the WEEKS tables directly, mHour12 is 0–11,
     * and mMillionSeconds holds milliseconds 0–999.
     */
    private int mMonth;
    private int mDay;
    private int mWeek;
    private int mHour;
    private int mHour12;
    private int mMinute;
    private int mSecond;
    private int mDayInYear;
    private int mMillionSeconds;


    // 缩放比例和中心点是否已经计算过，计算过就没必要再初始化
    private boolean isInit = false;
    // 画布中心
    protected int centerX;
    /**
     * Pixel centre of the drawing bounds, set once on the first complete draw. calcNewCenter,
     * drawMarkers and the IMAGE_COND path place everything relative to this point.
     */
    protected int centerY;

    /**
     * One Paint reused by drawMarkers and drawShape. Each of them calls reset() first so that a
     * previous layer's colour does not carry over.
     */
    private Paint mPaint;
    /**
     * One TextPaint reused by drawText and drawTextRing. It is reset per text layer, and
     * drawTextRing relies on the font, size and colour that drawText set just before calling it.
     */
    private TextPaint textPaint;

    /**
     * Folder holding watch.xml. It is resolved lazily in createEngin, and resetToDefaultWatch
     * deletes it when the XML cannot be read.
     */
    private File rootDir;

    /**
     * Parsed face description. While it is null or has no layers, drawWatchFace paints nothing at
     * all. A failed parse leaves the previous value in place because the assignment never runs.
     */
    private WatchmakerWidget widget;

    private int battery = 100;    //手表系统电量

    private int phoneBattery = 100;    //手机电量
    private int phoneBatteryStatus;
    private int phoneBatteryTemperature;
    /**
     * Watch battery status as a BatteryManager code, and temperature in whole degrees Celsius.
     * Both are filled by mWatchFaceReceiver and read by the "bc", "btc" and related tags.
     */
    private int batteryStatus;
    private int batteryTemperature;

    private boolean phoneWifiConnected;
    /**
     * Value substituted for the "pws" tag.
     */
    private int phoneWifi;

    /**
     * Calendar snapshot that ScriptParser reads for week-of-month, week-of-year, days in month and
     * the time zone ID. It is replaced by onTimeUpdate and onTimeZoneChanged.
     */
    private Calendar currentTime;
    /**
     * Cached weather loaded by flushWeatherInfo. It may be null, so every weather tag in parse
     * checks it and its nested objects before reading.
     */
    private WeatherToday weather;

    /**
     * Scale from layer units to pixels, computed in drawWatchFace on the first complete frame.
     * Until then it is 0, which would collapse all sizes to zero.
     */
    private float mMultiplyFactor;

    /**
     * Converts weather condition text into the value returned for the "wci" and "wf?dci" tags.
     */
    private WeatherUtils weatherUtils;
    /**
     * Turns layer expressions into display strings. parseAll replaces every {tag} using parse,
     * then hands the whole string to Lua when it looks like a formula; parseInteger and parseFloat
     * convert the result with a fallback.
     */
    public class ScriptParser {
        /**
         * Tags recognised by parse. A name that is not in this list is returned unchanged, so
         * adding a new tag needs both an entry here and a branch in parse.
         */
        private ArrayList<String> patternList = new ArrayList<String>();
        /**
         * Captures word characters between braces: for "{dh}*30", group(1) is "dh". Tags
         * containing characters outside \w are not matched and stay in the text.
         */
        private Pattern p = Pattern.compile("\\{(\\w+)\\}");
        /**
         * Matcher reused across calls; each parseAll call replaces it with a fresh matcher over
         * its own input.
         */
        private Matcher m = null;

        /**
         * Unit suffixes appended by the temperature tags. The Celsius form is also used for
         * weather temperatures, and "wm" returns the short form.
         */
        public final String CELSIUS = "°C";
        public final String CELSIUS_SHORT = "C";
        public final String FAHRENHEIT = "°F";

        public final String[] NUMBER_CN_UPPERCASE = {"一", "二", "三", "四", "五", "六" , "七", "八", "九", "十", "十一", "十二"};
        /**
         * Weekday tables indexed by mWeek, where 0 is Sunday. The "Mon-Sun" ring reorders WEEKS_EN
         * so that Monday comes first.
         */
        public final String[] WEEKS1 = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        public final String[] WEEKS2 = {"星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        public final String[] WEEKS_EN = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
        public final String[] WEEKS_EN2 = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
        /**
         * Index 0 is "ONE", so hour h is at index h-1. "dht" uses (mHour12 + 11) % 12: hour 0
         * gives index 11 "TWELVE", and hour 3 gives index 2 "THREE".
         */
        public final String[] HOUR_EN = {"ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE", "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN", "SEVENTEEN", "EIGHTEEN", "NINETEEN", "TWENTY", "TWENTY ONE", "TWENTY TWO", "TWENTY THREE", "TWENTY FOUR"};
        public final String[] MINUTE_EN = {"ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE", "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN", "SEVENTEEN", "EIGHTEEN", "NINETEEN", "TWENTY", "THIRTY", "FORTY", "FIFTY"};
        /**
         * Indexed by the tens digit minus one: minute 42 gives 4 - 1 = 3, "FORTY".
         */
        public final String[] MINUTE_EN_TENS = {"TEN", "TWENTY", "THIRTY", "FORTY", "FIFTY"};
        /**
         * Indexed by the ones digit minus one: minute 42 gives 2 - 1 = 1, "TWO". Minute 15 is
         * spelled through the tens and ones tags as "TEN" plus "FIVE".
         */
        public final String[] MINUTE_EN_ONES = {"ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE", "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN", "SEVENTEEN", "EIGHTEEN", "NINETEEN"};
        /**
         * Indexed by mMonth - 1, so month 1 maps to "JAN". It is also the source for the "Jan-Dec"
         * ring labels.
         */
        public final String[] MONTH_EN = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

        /**
         * Registers every tag parse knows. Order is irrelevant because lookups use contains and
         * parse compares each candidate with equals.
         */
        public ScriptParser() {
            patternList.add("dd");
            patternList.add("ddz");
            patternList.add("ddy");
            patternList.add("ddw2");
            patternList.add("ddw");
            patternList.add("ddww");
            patternList.add("ddw0");
            patternList.add("ddim");
            patternList.add("dn");
            patternList.add("dnn");
            patternList.add("dnnn");
            patternList.add("dnnnn");
            patternList.add("dy");
            patternList.add("dyy");
            patternList.add("dwm");
            patternList.add("dw");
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
            patternList.add("dm");
            patternList.add("dmz");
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
            patternList.add("ds");
            patternList.add("dsz");
            patternList.add("dss");
            patternList.add("dssz");
            patternList.add("dsps");
            patternList.add("da");
            patternList.add("dz");
            patternList.add("dtp");
            patternList.add("drh");
            patternList.add("drh24");
            patternList.add("drh0");
            patternList.add("drm");
            patternList.add("drs");
            patternList.add("drss");
            patternList.add("drms");
            patternList.add("bl");
            patternList.add("blp");
            patternList.add("btc");
            patternList.add("btf");
            patternList.add("btcd");
            patternList.add("btfd");
            patternList.add("bc");
            patternList.add("pbl");
            patternList.add("pblp");
            patternList.add("pbtc");
            patternList.add("pbtf");
            patternList.add("pbtcd");
            patternList.add("pbtfd");
            patternList.add("pbc");
            patternList.add("pws");
            patternList.add("pwc");
            patternList.add("psmsuc");
            patternList.add("pmispc");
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
            patternList.add("wl");
            patternList.add("wt");
            patternList.add("wth");
            patternList.add("wtl");
            patternList.add("wtd");
            patternList.add("wthd");
            patternList.add("wtld");
            patternList.add("wm");
            patternList.add("wct");
            patternList.add("wci");
            patternList.add("wh");
            patternList.add("whp");
            patternList.add("wp");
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
            patternList.add("wf0dt");
            patternList.add("wf0dth");
            patternList.add("wf0dtl");
            patternList.add("wf0dct");
            patternList.add("wf0dci");
            patternList.add("wf1dt");
            patternList.add("wf1dth");
            patternList.add("wf1dtl");
            patternList.add("wf1dct");
            patternList.add("wf1dci");
            patternList.add("wf2dt");
            patternList.add("wf2dth");
            patternList.add("wf2dtl");
            patternList.add("wf2dct");
            patternList.add("wf2dci");
            patternList.add("wf3dt");
            patternList.add("wf3dth");
            patternList.add("wf3dtl");
            patternList.add("wf3dct");
            patternList.add("wf3dci");
            patternList.add("wf4dt");
            patternList.add("wf4dth");
            patternList.add("wf4dtl");
            patternList.add("wf4dct");
            patternList.add("wf4dci");
            patternList.add("wf5dt");
            patternList.add("wf5dth");
            patternList.add("wf5dtl");
            patternList.add("wf5dct");
            patternList.add("wf5dci");
        }


        /**
         * Returns the parsed int, or defaultValue when s is empty or not a whole number: "12"
         * gives 12, while "1.5" or "abc" give the default.
         */
        public int parseInteger(String s, int defaultValue) {
            int num = 0;
            if (!StringUtils.isEmpty(s)) {
                try {
                    num = Integer.parseInt(s);
                } catch (NumberFormatException nfe) {
                    num = defaultValue;
                }
            } else {
                num = defaultValue;
            }
            return num;
        }

        /**
         * Same fallback rule as parseInteger but for floats, so Lua results such as "90.0" parse
         * directly. Used for coordinates, rotations and text sizes.
         */
        public float parseFloat(String s, float defaultValue) {
            float num = 0f;
            if (!StringUtils.isEmpty(s)) {
                try {
                    num = Float.parseFloat(s);
                } catch (NumberFormatException nfe) {
                    num = defaultValue;
                }
            } else {
                num = defaultValue;
            }
            return num;
        }

        /**
         * Example at 03:00 with "{dh}*30": the matcher finds "dh", parse gives "3", and replaceAll
         * turns the text into "3*30". That matches FORMULA_PATTERN, so Lua runs "varResult = 3*30"
         * and the string becomes "90". Text that is not a formula is returned after substitution
         * only.
         */
        public String parseAll(String expression) {
            String str = expression;
            m = p.matcher(expression);
            // The matcher walks the original expression while replacements are made on str. A
            // repeated tag is therefore replaced everywhere on its first hit, and later hits find
            // nothing left to replace.
            while (m.find()) {
                String origin = m.group(1);
                String result = parse(origin);
                str = str.replaceAll("\\{" + origin + "\\}", result);
            }

            // Only formula-like strings go to Lua. The result is stored in the global varResult
            // and read back as a string. If the chunk fails to run, str keeps the substituted
            // text.
            if (!StringUtils.isEmpty(str) && RegexUtils.compare(str, FORMULA_PATTERN)) {
                if (luaEngin.LdoString("varResult = " + str) == 0) {
                    luaEngin.getGlobal("varResult");
                    str = luaEngin.toString(-1);
                }
                // One pop balances the single value pushed either by getGlobal or by the failed
                // chunk's error message, so the Lua stack depth is the same after every call.
                luaEngin.pop(1);
            }

            return str;
        }

        /**
         * Maps a single tag name to its value. A leading "-" is stripped before lookup and put
         * back afterwards, and names outside patternList are returned unchanged. Listed tags with
         * no branch of their own, such as the stopwatch tags, reach the final else and yield "0".
         */
        public String parse(String origin) {
            String words = origin;

            boolean isNegative = words.startsWith("-");
            if (isNegative) {
                words = words.substring(1);
            }

            if (patternList.contains(words)) {
                if ("dd".equals(words)) { // 日期
                    words = String.valueOf(mDay);
                } else if ("ddz".equals(words)) {
                    // Zero-pads to two digits: day 7 becomes "07", while day 17 is unchanged.
                    if (mDay < 10) {
                        words = String.valueOf("0" + mDay);
                    } else {
                        words = String.valueOf(mDay);
                    }
                } else if ("ddy".equals(words)) {
                    words = String.valueOf(mDayInYear);
                } else if ("ddw2".equals(words)) {
                    // Full English weekday name from WEEKS_EN2; "ddw" gives the three-letter form.
                    words = WEEKS_EN2[mWeek];
                } else if ("ddw".equals(words)) {
                    words = WEEKS_EN[mWeek];
                } else if ("ddww".equals(words)) {
                    words = WEEKS_EN2[mWeek];
                } else if ("ddw0".equals(words)) {
                    words = String.valueOf(mWeek);
                } else if ("ddim".equals(words)) {
                    // Days in the current month taken from currentTime, e.g. 30 for April.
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
                    // mMonth is 0 before the first onTimeUpdate, so this guard falls back to "JAN"
                    // instead of indexing -1.
                    if (mMonth > 0)
                        words = String.valueOf(MONTH_EN[mMonth - 1]);
                    else
                        words = MONTH_EN[0];
                } else if ("dnnnn".equals(words)) {
                    if (mMonth > 0)
                        words = String.valueOf(MONTH_EN[mMonth - 1]);
                    else
                        words = MONTH_EN[0];
                } else if ("dy".equals(words)) {
                    // Drops the first two characters of the four-digit year, leaving the last two
                    // digits.
                    words = String.valueOf(mYear).substring(2);
                } else if ("dyy".equals(words)) {
                    words = String.valueOf(mYear);
                } else if ("dwm".equals(words)) {
                    // xx月第几周
                    words = String.valueOf(currentTime.get(Calendar.WEEK_OF_MONTH));
                } else if ("dw".equals(words)) {
                    // xx年的第几周
                    words = String.valueOf(currentTime.get(Calendar.WEEK_OF_YEAR));
                } else if ("dh".equals(words)) {
                    // 12-hour display where hour 0 is shown as 12, so 00:30 and 12:30 both give
                    // "12".
                    if (mHour12 == 0) {
                        words = String.valueOf(12);
                    } else {
                        words = String.valueOf(mHour12);
                    }
                } else if ("dh11".equals(words)) {
                    // Raw 0–11 hour with no replacement for 0.
                    words = String.valueOf(mHour12);
                } else if ("dh24".equals(words)) {
                    words = String.valueOf(mHour);
                } else if ("dh23".equals(words)) {
                    words = String.valueOf(mHour);
                } else if ("dht".equals(words)) {// One to Twelve
                    words = HOUR_EN[(mHour12 + 11) % 12];
                } else if ("dh24t".equals(words)) {
                    // (mHour + 23) % 24 maps hour 0 to index 23, "TWENTY FOUR", and hour 13 to
                    // index 12, "THIRTEEN".
                    words = HOUR_EN[(mHour + 23) % 24];
                } else if ("dhz".equals(words)) {
                    // Same 0-to-12 replacement as "dh", then zero-padded: 9 becomes "09".
                    int time = 0;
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
                    int time = 0;
                    if (mHour12 == 0) {
                        time = 12;
                    } else {
                        time = mHour12;
                    }
                    // Tens digit of the 12-hour value: 12 gives "1" and 9 gives "0". "dhto" gives
                    // the matching ones digit.
                    words = String.valueOf(time / 10);
                } else if ("dhto".equals(words)) {
                    int time = 0;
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
                } else if ("dh23tt".equals(words )) {
                    words = String.valueOf(mHour / 10);
                } else if ("dh23to".equals(words )) {
                    words = String.valueOf(mHour % 10);
                } else if ("dmt".equals(words)) {
                    words = String.valueOf(mMinute / 10);
                } else if ("dmo".equals(words)) {
                    words = String.valueOf(mMinute % 10);
                } else if ("dmtt".equals(words)) {//Twenty
                    // Spelled tens of the minute: 42 gives "FORTY", while minutes 0–9 give an
                    // empty string because the tens digit is 0.
                    int m = mMinute / 10;
                    if (m > 0)
                        words = MINUTE_EN_TENS[m - 1];
                    else
                        words = "";
                } else if ("dmot".equals(words)) {//one
                    // Spelled ones of the minute: 40 gives an empty string and 45 gives "FIVE".
                    int n = mMinute % 10;
                    if (n > 0)
                        words = MINUTE_EN_ONES[n - 1];
                    else
                        words = "";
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
                    // Pads milliseconds to three digits: 7 becomes "007" and 42 becomes "042".
                    if (mMillionSeconds < 10) {
                        words = String.valueOf("00" + mMillionSeconds);
                    } else if (mMillionSeconds < 100) {
                        words = String.valueOf("0" + mMillionSeconds);
                    } else {
                        words = String.valueOf(mMillionSeconds);
                    }
                } else if ("dsps".equals(words)) {
                    // Milliseconds elapsed in the current minute: 12 s and 345 ms give 12345.
                    words = String.valueOf(mSecond * 1000 + mMillionSeconds);
                } else if ("da".equals(words)) {
                    // Hours 0–11 give "AM" and hours 12–23 give "PM".
                    if (mHour < 12) {
                        words = "AM";// AM
                    } else {
                        words = "PM";// PM
                    }
                } else if ("dz".equals(words)) {
                    words = currentTime.getTimeZone().getID();
                } else if ("dtp".equals(words)) {
                    // Fraction of the day elapsed: 18:00:00 gives 64800 / 86400 = 0.75.
                    words = String.valueOf((mHour * 3600 + mMinute * 60 + mSecond) / 86400.0f);
                } else if ("drh".equals(words)) {
                    // Hour-hand angle at 30° per hour, including minutes and seconds: 3:30:00
                    // gives (3 + 0.5) × 30 = 105.
                    words = String.valueOf((mHour12 + mMinute / 60f + mSecond / 3600f) * 30);
                } else if ("drh24".equals(words)) {
                    // 24-hour dial angle at 15° per hour: 18:00 gives 270.
                    words = String.valueOf((mHour + mMinute / 60f + mSecond / 3600f) * 15);
                } else if ("drh0".equals(words)) {
                    // Hour angle that jumps once per hour with no minute contribution: 4:59 still
                    // gives 120.
                    words = String.valueOf(mHour12 * 30);
                } else if ("drm".equals(words)) {
                    // Minute-hand angle at 6° per minute including seconds: 10:30 gives (10 + 0.5)
                    // × 6 = 63.
                    words = String.valueOf((mMinute + mSecond / 60f) * 6);
                } else if ("drs".equals(words)) {
                    words = String.valueOf((mSecond) * 6);
                } else if ("drss".equals(words)) {
                    // Smooth second-hand angle: 15 s and 500 ms give 90 + 3000 / 1000 = 93.
                    words = String.valueOf((mSecond) * 6 + mMillionSeconds * 6 / 1000f);
                } else if ("drms".equals(words)) {
                    // One full turn per second: 500 ms gives 180.
                    words = String.valueOf(mMillionSeconds * 0.36f);
                } else if ("bl".equals(words)) {
                    words = String.valueOf(battery);
                } else if ("blp".equals(words)) {
                    words = String.valueOf(battery + "%");
                } else if ("btc".equals(words)) {
                    words = String.valueOf(batteryTemperature);
                } else if ("btf".equals(words)) {
                    // Celsius to Fahrenheit in double arithmetic: 30 gives "86.0".
                    words = String.valueOf(batteryTemperature * 1.8 + 32);
                } else if ("btcd".equals(words)) {
                    words = String.valueOf(batteryTemperature + CELSIUS);
                } else if ("btfd".equals(words)) {
                    // The arithmetic runs before the string concatenation, so 30 °C yields
                    // "86.0°F".
                    words = String.valueOf(batteryTemperature * 1.8 + 32 + FAHRENHEIT);
                } else if ("pbl".equals(words)) {
                    words = String.valueOf(phoneBattery);
                } else if ("pblp".equals(words)) {
                    words = String.valueOf(phoneBattery + "%");
                } else if ("pbtc".equals(words)) {
                    words = String.valueOf(phoneBatteryTemperature);
                } else if ("pbtf".equals(words)) {
                    words = String.valueOf(phoneBatteryTemperature * 1.8 + 32);
                } else if ("pbtcd".equals(words)) {
                    words = String.valueOf(phoneBatteryTemperature + CELSIUS);
                } else if ("pbtfd".equals(words)) {
                    words = String.valueOf(phoneBatteryTemperature * 1.8 + 32 + FAHRENHEIT);
                } else if ("bc".equals(words)) {
                    // Translates the BatteryManager status code into a word. Codes outside the
                    // five listed leave the result as the tag name.
                    switch (batteryStatus) {
                        case BatteryManager.BATTERY_STATUS_CHARGING:
                            words = "Charging";
                            break;
                        case BatteryManager.BATTERY_STATUS_DISCHARGING:
                            words = "Discharging";
                            break;
                        case BatteryManager.BATTERY_STATUS_FULL:
                            words = "Full";
                            break;
                        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                            words = "Not Charging";
                            break;
                        case BatteryManager.BATTERY_STATUS_UNKNOWN:
                            words = "Unknown";
                            break;
                        default:
                            break;
                    }
                } else if ("pbc".equals(words)) {
                    switch (phoneBatteryStatus) {
                        case BatteryManager.BATTERY_STATUS_CHARGING:
                            words = "Charging";
                            break;
                        case BatteryManager.BATTERY_STATUS_DISCHARGING:
                            words = "Discharging";
                            break;
                        case BatteryManager.BATTERY_STATUS_FULL:
                            words = "Full";
                            break;
                        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                            words = "Not Charging";
                            break;
                        case BatteryManager.BATTERY_STATUS_UNKNOWN:
                            words = "Unknown";
                            break;
                        default:
                            break;
                    }
                } else if ("pws".equals(words)) {
                    words = String.valueOf(phoneWifi);
                } else if ("pwc".equals(words)) {
                    // 未开放此功能
                } else if ("aname".equals(words)) {// 手表名称
                    // Both "aname" and "awname" return Build.DEVICE; "aman" returns
                    // Build.MANUFACTURER.
                    words = Build.DEVICE;
                } else if ("aman".equals(words)) {// 手表生产商
                    words = Build.MANUFACTURER;
                } else if ("awname".equals(words)) {// 手表设备名称
                    words = Build.DEVICE;
                } else if ("around".equals(words)) {// 是否是圆屏
                    // "true" or "false" from isRound, as last set by onApplyWindowInsets.
                    words = String.valueOf(isRound);
                } else if ("wl".equals(words)) {
                    // Without weather data, text tags give "NaN" and temperature tags give "0", so
                    // formulas that use temperatures still evaluate.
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
                        // Temperature concatenated with the Celsius suffix, e.g. "21°C", or "0°C"
                        // without data.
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
                    words = CELSIUS_SHORT;
                } else if ("wct".equals(words)) {
                    if (weather != null && weather.data != null) {
                        words = weather.data.weather;
                    } else {
                        words = "NaN";
                    }
                } else if ("wci".equals(words)) {
                    if (weather != null && weather.data != null) {
                        // Converts the current condition text through weatherUtils; empty without
                        // data.
                        words = weatherUtils.parseToWatchMakerWeather(weather.data.weather);
                    } else {
                        words = "";
                    }
                } else if ("wh".equals(words)) {
                    // The accuCc tags need that nested object as well and give an empty string
                    // when it is missing.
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
                        // Both "wwdb" and "wwdbb" return the data's wd field.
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
                        // Update time text from the weather data, or "--:--" without data.
                        words = weather.data.time;
                    } else {
                        words = "--:--";
                    }
                } else if ("wf0dt".equals(words)) {
                    // Forecast tags wfNd… read dayWeathers entry N for N from 0 to 5. Each is
                    // guarded so that a shorter list gives an empty string instead of an index
                    // error. "wfNdt" and "wfNdth" both return the high temperature.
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
                        words = weatherUtils.parseToWatchMakerWeather(weather.data.dayWeathers.get(0).condition);
                    } else {
                        words = "";
                    }
                } else if ("wf1dt".equals(words)) {
                    // Entry 1 needs at least two forecast days, hence the size() > 1 check;
                    // entries 2–5 follow the same pattern.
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
                        words = weatherUtils.parseToWatchMakerWeather(weather.data.dayWeathers.get(1).condition);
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
                        words = weatherUtils.parseToWatchMakerWeather(weather.data.dayWeathers.get(2).condition);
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
                        words = weatherUtils.parseToWatchMakerWeather(weather.data.dayWeathers.get(3).condition);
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
                        words = weatherUtils.parseToWatchMakerWeather(weather.data.dayWeathers.get(4).condition);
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
                        words = weatherUtils.parseToWatchMakerWeather(weather.data.dayWeathers.get(5).condition);
                    } else {
                        words = "";
                    }
                } else if ("aqi".equals(words)) {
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
                    // Listed tag with no branch of its own: the result is "0".
                    words = String.valueOf(0);
                }
            }

            // Restores the sign stripped at the start, so "-dd" on day 15 gives "-15".
            if (isNegative) {
                words = "-" + words;
            }

            return words;
        }
    }
    /**
     * Created in createEngin; every draw method calls it without a null check.
     */
    private ScriptParser scriptParser;

    /**
     * Font metrics shared by drawText, drawTextRing and calcTextY. They must be refreshed from
     * textPaint after its size and typeface are set, or calcTextY would use the previous layer's
     * values.
     */
    private Paint.FontMetrics fontMetrics;

    /**
     * Only stores the context and creates the calendar and cache helper. Paints, the parser and
     * the layer data come from createEngin.
     */
    public WatchmakerEngin(Context context) {
        this.context = context;
        currentTime = Calendar.getInstance();
        cacheUtils = new CacheUtils(context);
    }

    @Override
    public DidaEngin.ScriptParser getScriptParser() {
        return null;
    }

    /**
     * The face folder is resolved once, under the app's external files directory, and reused by
     * later resets. resetEngin then loads the face asynchronously.
     */
    @Override
    public void createEngin() {
        if (rootDir == null) {
            rootDir = context.getExternalFilesDir("watchmaker");
        }
        weatherUtils = WeatherUtils.getInstance(context);
        scriptParser = new ScriptParser();
        mPaint = new Paint();
        textPaint = new TextPaint();

        resetEngin();
    }

    @Override
    public void resetEngin() {
        // Loading runs on a fresh thread so that XML parsing and bitmap decoding stay off the
        // caller's thread. drawWatchFace paints plain black until doReset sets isInitComplete.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doReset();
            }
        }).start();
    }

    /**
     * Order matters: the flag is cleared first, then the XML is parsed, resources are cached and
     * weather is read, and the flag is set again last. Drawing therefore never iterates
     * half-filled maps.
     */
    private void doReset() {
        isInitComplete = false;
        if (mPaint == null) {
            mPaint = new Paint();
        }

        File file = new File(rootDir, "watch.xml");
        try {
            // Any read or parse failure switches the app back to the default format through
            // resetToDefaultWatch. widget then keeps whatever value it had before.
            widget = WatchmakerWidget.parseFromXml(file);
        }  catch (FileNotFoundException e) {
            e.printStackTrace();
            resetToDefaultWatch();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            resetToDefaultWatch();
        } catch (SAXException e) {
            e.printStackTrace();
            resetToDefaultWatch();
        } catch (IOException e) {
            e.printStackTrace();
            resetToDefaultWatch();
        }

        if (widget != null) {
            if (!CollectionUtils.isEmpty(widget.layers)) {

                // Maps are reused and cleared so that resources from a previously loaded face do
                // not stay reachable under old keys.
                if (drawableMap == null) {
                    drawableMap = new HashMap<>();
                } else {
                    drawableMap.clear();
                }

                if (typefaceMap == null) {
                    typefaceMap = new HashMap<>();
                } else {
                    typefaceMap.clear();
                }

                for (WatchmakerWidget.Layer layer : widget.layers) {
                    // Images are keyed by file path, so layers pointing at the same file share one
                    // Drawable. A file that fails to load is stored as null, and drawImage skips
                    // it.
                    if (WatchmakerWidget.Type.IMAGE == layer.type || WatchmakerWidget.Type.IMAGE_COND == layer.type) {
                        Drawable drawable = loadResource(layer.path, null);
                        drawableMap.put(layer.path, drawable);
                    } else if (WatchmakerWidget.Type.TEXT == layer.type || WatchmakerWidget.Type.TEXT_RING == layer.type ||
                            WatchmakerWidget.Type.CURVED_TEXT == layer.type) {
                        if (!StringUtils.isEmpty(layer.font)) {
                            // Fonts are read from watchmaker/fonts/<font>.ttf. A missing file adds
                            // no entry, and drawText then keeps the default typeface.
                            File typeFaceFile = new File(context.getExternalFilesDir("watchmaker/fonts"), layer.font + ".ttf");
                            if (typeFaceFile.exists()) {
                                Typeface typeface = Typeface.createFromFile(typeFaceFile);
                                typefaceMap.put(layer.font, typeface);
                            }
                        }
                    }
                }
            }
        }


        // 刷新天气信息
        flushWeatherInfo();

        // Set last, after the maps and weather are ready, because drawWatchFace draws layers only
        // when this flag is true.
        isInitComplete = true;
    }


    /**
     * Fallback when the face cannot be read: it switches the stored format to DIDA, deletes the
     * face folder, and broadcasts a refresh. setSharedPreferenceUtils must have been called before
     * this runs.
     */
    private void resetToDefaultWatch() {
        // 切换回默认表盘
        sharedPreferenceUtils.put("current_watch_face_format", WatchFaceFormat.DIDA);
        // 删除文件夹
        FileUtils.deleteDir(rootDir);
        // 发出刷新表盘的广播
        Intent intent = new Intent("cn.dorrolor.clock.BROADCAST_WATCHFACE_UPDATE_SUCCESS");
        context.sendBroadcast(intent);
    }

    @Override
    public void setSharedPreferenceUtils(SharedPreferenceUtils sharedPreferenceUtils) {
        this.sharedPreferenceUtils = sharedPreferenceUtils;
    }

    // 表盘初始化完成否，如果没完成就不用显示
    private boolean isInitComplete = false;

    // 圆形显示模式还是内切圆模式，true是圆形
    private boolean isRound = true;

    @Override
    public void onTimeUpdate() {
        currentTime = Calendar.getInstance();
        mYear = currentTime.get(Calendar.YEAR);
        mMonth = currentTime.get(Calendar.MONTH) + 1;
        mDay = currentTime.get(Calendar.DAY_OF_MONTH);
        mDayInYear = currentTime.get(Calendar.DAY_OF_YEAR);
        mWeek = currentTime.get(Calendar.DAY_OF_WEEK) - 1;
        mHour = currentTime.get(Calendar.HOUR_OF_DAY);
        mHour12 = currentTime.get(Calendar.HOUR);
        mMinute = currentTime.get(Calendar.MINUTE);
        mSecond = currentTime.get(Calendar.SECOND);
        mMillionSeconds = currentTime.get(Calendar.MILLISECOND);
    }

    @Override
    public void onTimeZoneChanged() {
        // A new Calendar picks up the new default zone for "dz"; the numeric fields follow at the
        // next onTimeUpdate.
        currentTime = Calendar.getInstance();

    }

    @Override
    public void drawWatchFace(Canvas canvas, Rect bounds) {
        // The background comes from bg_color, or black when it is empty. Layers are painted on top
        // only once loading has finished.
        if (null != widget && !CollectionUtils.isEmpty(widget.layers)) {
            //颜色
            if(!StringUtils.isEmpty(widget.bg_color)) {
                canvas.drawColor(Color.parseColor(widget.bg_color));
            }else{
                canvas.drawColor(Color.BLACK);
            }
            if (isInitComplete) {
                // Scale and centre are computed once, on the first complete frame. A 400×400
                // bounds gives factor 0.78125 and centre (200, 200). Later bounds changes do not
                // recompute them, so onApplyWindowInsets must arrive before that frame.
                if (!isInit) {
                    if (isRound) {
                        mMultiplyFactor = canvas.getWidth() / ROUND_SIZE;
                    } else {
                        mMultiplyFactor = canvas.getWidth() / SQUARE_SIZE;
                    }
                    centerX = (bounds.right - bounds.left) / 2;
                    centerY = (bounds.bottom - bounds.top) / 2;
                    isInit = true;
                }

                // Layers are drawn in list order, so later layers cover earlier ones. All three
                // text types go through drawText, which branches on type internally.
                for (WatchmakerWidget.Layer layer : widget.layers) {
                    if (WatchmakerWidget.Type.IMAGE == layer.type) {
                        drawImage(canvas, bounds, layer);
                    } else if (WatchmakerWidget.Type.TEXT == layer.type) {
                        drawText(canvas, bounds, layer);
                    } else if (WatchmakerWidget.Type.SHAPE == layer.type) {
                        drawShape(canvas, bounds, layer);
                    } else if (WatchmakerWidget.Type.CURVED_TEXT == layer.type) {
                        drawText(canvas, bounds, layer);
                    } else if (WatchmakerWidget.Type.TEXT_RING == layer.type) {
                        drawText(canvas, bounds, layer);
                    } else if (WatchmakerWidget.Type.MARKERS == layer.type) {
                        drawMarkers(canvas, bounds, layer);
                    } else if (WatchmakerWidget.Type.MARKERS_HM == layer.type) {
                        drawMarkers(canvas, bounds, layer);
                    } else if (WatchmakerWidget.Type.IMAGE_COND == layer.type) {
                        drawImage(canvas, bounds, layer);
                    }
                }
            } else {
                canvas.drawColor(Color.BLACK);
            }
        }
    }

    private void drawImage(Canvas c, Rect bounds, WatchmakerWidget.Layer layer) {
        // Skips layers whose image failed to load or was never cached.
        if (layer == null || StringUtils.isEmpty(layer.path) || drawableMap.get(layer.path) == null) {
            return;
        }

        // 如果IMAGE_COND没有设置显示条件，则直接返回
        if (layer.type == WatchmakerWidget.Type.IMAGE_COND && (StringUtils.isEmpty(layer.cond_value) || StringUtils.isEmpty(layer.cond_grid))) {
            return;
        }

        // 显示条件过滤
        if (layer.display == Display.NEVER) {
            // Visibility rule: NEVER hides the layer, BRIGHT_ONLY hides it in low-power mode, and
            // DIMMED_ONLY shows it only in low-power mode. drawText, drawMarkers and drawShape
            // repeat the same filter.
            return;
        }
        if (layer.display == Display.BRIGHT_ONLY && mLowPower) {
            return;
        }
        if (layer.display == Display.DIMMED_ONLY && !mLowPower) {
            return;
        }

        Drawable drawable = drawableMap.get(layer.path);

        // Pixel size of one image, or of one grid cell for IMAGE_COND.
        int w = (int)(layer.width * mMultiplyFactor);
        int h = (int)(layer.height * mMultiplyFactor);

        // Offsets may contain tags or formulas. They are evaluated each frame, so moving elements
        // can follow the time.
        float x = scriptParser.parseFloat(scriptParser.parseAll(layer.x), 0);
        x = x * mMultiplyFactor;
        float y = scriptParser.parseFloat(scriptParser.parseAll(layer.y), 0);
        y = y * mMultiplyFactor;

        c.save();
        // IMAGE_COND treats the image as a sprite sheet. Lua evaluates cond_value to a 1-based
        // cell number, and only that cell is clipped and drawn, centred on the canvas centre plus
        // the offset.
        if (layer.type == WatchmakerWidget.Type.IMAGE_COND) {
            String drawIndex = scriptParser.parseAll(layer.cond_value);
            // The stack top is saved and restored, so the Lua stack is left unchanged whether or
            // not the chunk succeeds.
            int top = luaEngin.getTop();
            int result = 0;
            if (luaEngin.LdoString("drawIndex = " + "(" + drawIndex + ")") == 0) {
                luaEngin.getGlobal("drawIndex");
                result = luaEngin.toInteger(-1);
            }
            luaEngin.setTop(top);

            // The grid string is columns "x" rows: for "3x2", condGrid[0] = "3" columns and
            // condGrid[1] = "2" rows. A non-numeric part falls back to 1.
            String[] condGrid = layer.cond_grid.split("x");
            int row = 1;
            try {
                row = Integer.parseInt(condGrid[1]);
            } catch (NumberFormatException e) {

            }
            int col = 1;
            try {
                col = Integer.parseInt(condGrid[0]);
            } catch (NumberFormatException e) {

            }
            // Converts the 1-based cell number into zero-based row and column, filling rows left
            // to right. With 3 columns, value 5 gives row 1, column 1 (second row, middle cell),
            // and value 6 gives row 1, column 2.
            int rowIndex = 0;
            if (result % col == 0) {
                rowIndex = result / col;
            } else {
                rowIndex = (result / col) + 1;
            }
            rowIndex = rowIndex - 1;
            int colIndex = 0;
            if (result % col == 0) {
                colIndex = col;
            } else {
                colIndex = result % col;
            }
            colIndex = colIndex - 1;

            // The translation moves the chosen cell's top-left corner to (centerX + x − w/2,
            // centerY + y − h/2). clipRect shows just that cell while the Drawable's bounds span
            // the whole col × row sheet.
            int offsetX = w * colIndex;
            int offsetY = h * rowIndex;
            c.translate(centerX + x - w/2 - offsetX, centerY + y - h/2 - offsetY);
            c.clipRect(offsetX, offsetY, w + offsetX, h + offsetY);
            drawable.setBounds(0, 0, w * col, h * row);
        } else {
            // Other images are anchored by alignment, and their bounds are centred on the origin
            // so that rotation and skew turn about the image centre.
            int[] points = calcNewCenter(w, h, layer.alignment);
            c.translate(points[0] + x, points[1] + y);
            drawable.setBounds(-w/2, -h/2, w/2, h/2);
        }

        if (layer.skew_x != 0 || layer.skew_y != 0) {
            c.skew(layer.skew_x, layer.skew_y);
        }

        // Opacity may be a literal or a formula. An empty or non-integer result leaves 0, which is
        // passed to layer.getAlpha.
        int opacity = 0;
        String opacityStr = null;
        if (!StringUtils.isEmpty(layer.opacity) && RegexUtils.compare(layer.opacity, FORMULA_PATTERN)) {
            opacityStr = scriptParser.parseAll(layer.opacity);
        } else {
            opacityStr = layer.opacity;
        }

        if (!StringUtils.isEmpty(opacityStr)) {
            try {
                opacity = Integer.parseInt(opacityStr);
            } catch (NumberFormatException e) {

            }
        }
        drawable.setAlpha(layer.getAlpha(opacity));

        // Any colour other than empty or the exact string "#ffffff" tints the image with MULTIPLY.
        // The filter is otherwise cleared explicitly because the Drawable can be shared and keeps
        // its last filter.
        if (!StringUtils.isEmpty(layer.color) && !"#ffffff".equals(layer.color)) {
            drawable.setColorFilter(Color.parseColor(layer.color), PorterDuff.Mode.MULTIPLY);
        } else {
            drawable.clearColorFilter();
        }

        // The literal "0" skips the parse and the rotate. Other values, including formulas such as
        // "{drh}", rotate about the current origin.
        if (!"0".equals(layer.rotation)) {
            float degrees = scriptParser.parseFloat(scriptParser.parseAll(layer.rotation), 0);
            c.rotate(degrees, 0, 0);
        }

        drawable.draw(c);
        // Undoes the translate, clip, skew and rotate so the next layer starts from the
        // untransformed canvas.
        c.restore();
    }

    private void drawText(Canvas c, Rect bounds, WatchmakerWidget.Layer layer) {
        // Plain and curved text need a text field. A ring layer may have none because its labels
        // come from ring_type.
        if (layer == null ||
                (layer.type == WatchmakerWidget.Type.TEXT && WatchmakerWidget.isEmpty(layer.text)) ||
                (layer.type == WatchmakerWidget.Type.CURVED_TEXT && WatchmakerWidget.isEmpty(layer.text))) {
            return;
        }

        // 显示条件过滤
        if (layer.display == Display.NEVER) {
            return;
        }
        if (layer.display == Display.BRIGHT_ONLY && mLowPower) {
            return;
        }
        if (layer.display == Display.DIMMED_ONLY && !mLowPower) {
            return;
        }

        // Clears the previous layer's typeface, colour, size and alignment before this layer's
        // settings are applied.
        textPaint.reset();
        if (!mLowPower) {
            textPaint.setAntiAlias(true);
        } else {
            textPaint.setAntiAlias(false);
        }

        // 居中
        textPaint.setTextAlign(Paint.Align.CENTER);

        // restoreToCount at the end also pops the optional saveLayerAlpha layer pushed below.
        int saveCount = c.save();
        String content = scriptParser.parseAll(layer.text);
        // The size is a plain number with a default of 20, not an expression, and is scaled to
        // pixels.
        float textSize = scriptParser.parseFloat(layer.text_size, 20);
        textPaint.setTextSize(textSize * mMultiplyFactor);

        // Applied before the translation, so the skew acts relative to the canvas origin rather
        // than the text position.
        c.skew(layer.skew_x, layer.skew_y);
        // 透明度
        int opacity = 0;
        String opacityStr = null;
        if (!StringUtils.isEmpty(layer.opacity) && RegexUtils.compare(layer.opacity, FORMULA_PATTERN)) {
            opacityStr = scriptParser.parseAll(layer.opacity);
        } else {
            opacityStr = layer.opacity;
        }

        if (!StringUtils.isEmpty(opacityStr)) {
            try {
                opacity = Integer.parseInt(opacityStr);
            } catch (NumberFormatException e) {

            }
        }
        // An opacity of exactly 100 draws directly. Any other value routes the text through an
        // offscreen layer over the whole bounds with the alpha from getAlpha.
        if (opacity != 100) {
            c.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom,
                    layer.getAlpha(opacity), Canvas.ALL_SAVE_FLAG);// 画布透明度
        }
        // 设置字体
        if (!StringUtils.isEmpty(layer.font)) {
            Typeface typeface = typefaceMap.get(layer.font);
            if (typeface != null) {
                textPaint.setTypeface(typeface);
            }
        }

        if (layer.transform == Transform.LOWER_CASE) {
            content = content.toLowerCase();
        } else if (layer.transform == Transform.UPPER_CASE) {
            content = content.toUpperCase();
        }

        // In low-power mode the dim colour wins when it is set; otherwise the normal colour is
        // used, and when neither is set the paint keeps its reset default.
        if (mLowPower && !StringUtils.isEmpty(layer.color_dim)) {
            textPaint.setColor(Color.parseColor(layer.color_dim));
        } else if (!StringUtils.isEmpty(layer.color)) {
            textPaint.setColor(Color.parseColor(layer.color));
        }

        float l = scriptParser.parseFloat(scriptParser.parseAll(layer.x), 0);
        float t = scriptParser.parseFloat(scriptParser.parseAll(layer.y), 0);

        // Metrics must be read after size and typeface are set. They feed both the alignment
        // height here and calcTextY.
        fontMetrics = textPaint.getFontMetrics();
        float w = textPaint.measureText(content);
        float h = fontMetrics.descent + fontMetrics.ascent;
        int[] points = calcNewCenter((int)w, (int)h, layer.alignment);

        // The anchor from calcNewCenter plus the scaled x/y offset becomes the origin for the
        // rotation and drawing that follow.
        c.translate(points[0] + mMultiplyFactor * l, points[1] + mMultiplyFactor * t);

        // Curved text always gets an extra 90° on top of its own rotation; other text rotates only
        // when rotation is not the literal "0".
        if (layer.type == WatchmakerWidget.Type.CURVED_TEXT) {
            float degrees = scriptParser.parseFloat(scriptParser.parseAll(layer.rotation), 0);
            c.rotate(90 + degrees, 0, 0);
        } else if (!"0".equals(layer.rotation)) {
            float degrees = scriptParser.parseFloat(scriptParser.parseAll(layer.rotation), 0);
            c.rotate(degrees, 0, 0);
        }

        float x = 0;
        // The baseline offset that centres the glyph box vertically on y = 0, using the metrics
        // read above.
        float y = calcTextY();

        if (layer.type == WatchmakerWidget.Type.TEXT) {
            c.drawText(content, x, y, textPaint);
        } else if (layer.type == WatchmakerWidget.Type.CURVED_TEXT && layer.radius > 0) {
            Path path = new Path();
            Path.Direction dir = Path.Direction.CW;
            // Downward curves flip the canvas 180° and run the circle counter-clockwise, so the
            // text reads left to right along the lower arc.
            if (layer.curve_dir == CurveDir.DOWN) {
                c.rotate(180, 0, 0);
                dir = Path.Direction.CCW;
            }
            // The path is a full circle around the anchor with the scaled radius. A radius of 0 or
            // less skips this branch, so nothing is drawn.
            path.addCircle(0, 0, layer.radius * mMultiplyFactor, dir);
            c.drawTextOnPath(content, path, 0, 0, textPaint);
        } else if (layer.type == WatchmakerWidget.Type.TEXT_RING) {
            if (!StringUtils.isEmpty(layer.ring_type)) {
                // Rings draw on the canvas as already translated, rotated and styled by drawText,
                // so the ring centre is the layer's anchor point.
                drawTextRing(c, bounds, layer);
            }
        }

        c.restoreToCount(saveCount);
    }

    /**
     * Builds a list of labels from ring_type and spreads them around a circle of the layer's
     * radius. Labels either turn with the ring or stay upright.
     */
    private void drawTextRing(Canvas c, Rect bounds, WatchmakerWidget.Layer layer) {
        c.save();
        // "1-12" splits into ["1", "12"]. hide_text is a comma list of labels to blank out, for
        // example "3,6,9".
        String[] numStrs = layer.ring_type.split("-");
        List<String> numHideStrs = Arrays.asList(layer.hide_text.split(","));

        // Exactly one hyphen is required. Every named type ("I-XII", "Mo-Su", "Mon-Sun",
        // "Jan-Dec") has one, as do numeric ranges.
        if (!CollectionUtils.isEmpty(numStrs) && numStrs.length == 2) {
            List<String> textToDraw = new ArrayList<>();
            // Numeric ranges are inclusive: "1-12" yields 12 labels and "0-59" yields 60. A part
            // that fails to parse falls back to 0.
            if (RegexUtils.compare(layer.ring_type, RING_TYPE_PATTERN)) {
                int start = 0;
                try {
                    start = Integer.parseInt(numStrs[0]);
                } catch (NumberFormatException e) {

                }

                int end = 0;
                try {
                    end = Integer.parseInt(numStrs[1]);
                } catch (NumberFormatException e) {

                }

                for (int i = start; i <= end; i++) {
                    textToDraw.add(String.valueOf(i));
                }
            } else if ("I-XII".equals(layer.ring_type)) {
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
            } else if ("Mo-Su".equals(layer.ring_type)) {
                textToDraw.add("Mo");
                textToDraw.add("Tu");
                textToDraw.add("We");
                textToDraw.add("Th");
                textToDraw.add("Fr");
                textToDraw.add("Sa");
                textToDraw.add("Su");
            } else if ("Mon-Sun".equals(layer.ring_type)) {
                // Starts at index 1 so that Monday comes first and Sunday last.
                textToDraw.add(scriptParser.WEEKS_EN[1]);
                textToDraw.add(scriptParser.WEEKS_EN[2]);
                textToDraw.add(scriptParser.WEEKS_EN[3]);
                textToDraw.add(scriptParser.WEEKS_EN[4]);
                textToDraw.add(scriptParser.WEEKS_EN[5]);
                textToDraw.add(scriptParser.WEEKS_EN[6]);
                textToDraw.add(scriptParser.WEEKS_EN[0]);
            } else if ("Jan-Dec".equals(layer.ring_type)) {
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
            if (!CollectionUtils.isEmpty(textToDraw)) {
                // The span is angle_end − angle_start, and equal angles mean a full 360°.
                int totalDegrees = layer.angle_end - layer.angle_start;
                if (totalDegrees == 0) {
                    totalDegrees = 360;
                }

                // Angular step between drawn labels, using integer maths. 12 labels with
                // show_every 1 give 30°; with show_every 3 they give 90°; 7 labels give 360 / 7 =
                // 51°.
                int degree = layer.show_every * totalDegrees / textToDraw.size();
                fontMetrics = textPaint.getFontMetrics();

                //如果角度旋转
                if (layer.rotated_text == TextRotation.ROTATE) {
                    // The initial turn puts the first drawn label one step clockwise from 12
                    // o'clock. With "1-12" and a 30° step, "1" lands at 30° and "12" returns to
                    // the top after twelve steps.
                    c.rotate(degree, 0, 0);
                }
                float r = layer.radius * mMultiplyFactor;
                for (int i = 0; i < textToDraw.size(); i++) {
                    // Only every show_every-th label is drawn. With show_every 3, indices 2, 5, 8
                    // and 11 draw "3", "6", "9" and "12".
                    if ((i + 1) % layer.show_every == 0) {
                        String text = textToDraw.get(i);
                        // 过滤不需要显示的文本
                        if (!CollectionUtils.isEmpty(numHideStrs) && numHideStrs.contains(text)) {
                            // A hidden label becomes an empty string but still consumes its
                            // rotation step, so the spacing of the remaining labels is unchanged.
                            text = "";
                        }

                        textPaint.measureText(text);
                        float h = fontMetrics.descent + fontMetrics.ascent;

                        if (layer.rotated_text == TextRotation.ROTATE) {
                            // The label is drawn above the origin at distance r, shifted by half
                            // the metric height, and the canvas then turns one step for the next
                            // label.
                            c.drawText(text, 0, -r - h / 2.0f, textPaint);
                            c.rotate(degree,0,0);
                        } else if (layer.rotated_text == TextRotation.UPRIGHT) {//文本保持直立

                            // Upright labels are placed with trigonometry instead of canvas
                            // rotation. For "3" with a 30° step, −(90 + 180) % 360 = −270°, so sin
                            // gives px = r and cos gives py = 0: the 3 o'clock position. For "12",
                            // −540 % 360 = −180°, giving py = −r at the top.
                            float d = (float) Math.toRadians(-((i + 1) * degree / layer.show_every + 180) % 360);
                            float px = (float) (r * Math.sin(d));
                            float py = (float) (r * Math.cos(d));

                            c.drawText(text, px, py - h / 2f, textPaint);
                        }
                    }
                }
            }
        }
        // Matches the save at the start of this method, leaving drawText's own transforms in place
        // for its restoreToCount.
        c.restore();
    }

    private void drawMarkers(Canvas c, Rect bounds, WatchmakerWidget.Layer layer) {
        // Plain markers need a positive count. This also keeps the later 360 / m_count from
        // dividing by zero.
        if (layer == null ||
                (layer.type == WatchmakerWidget.Type.MARKERS && layer.m_count <= 0)) {
            return;
        }

        // 显示条件过滤
        if (layer.display == Display.NEVER) {
            return;
        }
        if (layer.display == Display.BRIGHT_ONLY && mLowPower) {
            return;
        }
        if (layer.display == Display.DIMMED_ONLY && !mLowPower) {
            return;
        }

        mPaint.reset();
        int saveCount = c.save();

        if (!mLowPower) {
            mPaint.setAntiAlias(true);
        } else {
            mPaint.setAntiAlias(false);
        }

        // This extra save and the optional alpha layer are both unwound by the single
        // restoreToCount(saveCount) at the end.
        c.save();
        // 透明度
        int opacity = 0;
        String opacityStr = null;
        if (!StringUtils.isEmpty(layer.opacity) && RegexUtils.compare(layer.opacity, FORMULA_PATTERN)) {
            opacityStr = scriptParser.parseAll(layer.opacity);
        } else {
            opacityStr = layer.opacity;
        }

        if (!StringUtils.isEmpty(opacityStr)) {
            try {
                opacity = Integer.parseInt(opacityStr);
            } catch (NumberFormatException e) {

            }
        }
        if (opacity != 100) {
            c.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom,
                    layer.getAlpha(opacity), Canvas.ALL_SAVE_FLAG);// 画布透明度
        }

        // 线宽
        mPaint.setStrokeWidth(4f);
        // 默认1号颜色
        if (!StringUtils.isEmpty(layer.color)) {
            mPaint.setColor(Color.parseColor(layer.color));
        }

        float x = scriptParser.parseFloat(scriptParser.parseAll(layer.x), 0);
        float y = scriptParser.parseFloat(scriptParser.parseAll(layer.y), 0);

        // Markers ignore alignment and are centred on the canvas centre plus the scaled offset.
        c.translate(centerX + mMultiplyFactor * x, centerY + mMultiplyFactor * y);

        if (!"0".equals(layer.rotation)) {
            float degrees = scriptParser.parseFloat(scriptParser.parseAll(layer.rotation), 0);
            c.rotate(degrees, 0, 0);
        }

        // 根据刻度数来确定角度
        int degree = 6;
        if (layer.type == WatchmakerWidget.Type.MARKERS) {
            degree = 360 / layer.m_count;
        }

        // 刻度数量，时分刻度固定为60个
        int count = 60;
        if (layer.type == WatchmakerWidget.Type.MARKERS) {
            count = layer.m_count;
        }

        int hw = 0;
        if (layer.type == WatchmakerWidget.Type.MARKERS) {
            hw = layer.m_width;
        } else if (layer.type == WatchmakerWidget.Type.MARKERS_HM) {
            hw = layer.getHourMakerWidth(layer.m_hour);
        }

        int hh = 0;
        if (layer.type == WatchmakerWidget.Type.MARKERS) {
            hh = layer.m_height;
        } else if (layer.type == WatchmakerWidget.Type.MARKERS_HM) {
            hh = layer.getHourMakerHeight(layer.m_hour);
        }

        int mw = 0;
        if (layer.type == WatchmakerWidget.Type.MARKERS) {
            mw = layer.m_width;
        } else if (layer.type == WatchmakerWidget.Type.MARKERS_HM) {
            mw = layer.getMinuteMakerWidth(layer.m_minute);
        }

        int mh = 0;
        if (layer.type == WatchmakerWidget.Type.MARKERS) {
            mh = layer.m_height;
        } else if (layer.type == WatchmakerWidget.Type.MARKERS_HM) {
            mh = layer.getMinuteMakerHeight(layer.m_minute);
        }

        // For hour/minute markers, every fifth index (0, 5, 10 …) is an hour mark using color and
        // the hour size, and the rest use color2 and the minute size. Index 0 sits at 12 o'clock.
        for (int i = 0; i < count; i++) {
            int w = 0;
            int h = 0;
            if (layer.type == WatchmakerWidget.Type.MARKERS_HM) {
                if (i % 5 == 0) {
                    if (!StringUtils.isEmpty(layer.color)) {
                        mPaint.setColor(Color.parseColor(layer.color));
                    }
                    w = hw;
                    h = hh;
                } else {
                    if (!StringUtils.isEmpty(layer.color2)) {
                        mPaint.setColor(Color.parseColor(layer.color2));
                    }
                    w = mw;
                    h = mh;
                }
            } else if (layer.type == WatchmakerWidget.Type.MARKERS) {
                w = hw;
                h = hh;
            }
            // 正方形
            if (layer.shape == ShapeType.SQUARE) {
                c.drawRect(mMultiplyFactor * (-w/2), mMultiplyFactor * (-layer.radius), mMultiplyFactor * (w/2),
                        mMultiplyFactor * (h - layer.radius), mPaint);
            } else if (layer.shape == ShapeType.CIRCLE) {// 圆形
                RectF oval = new RectF(mMultiplyFactor * (-w/2), mMultiplyFactor * (-layer.radius), mMultiplyFactor * (w/2),
                        mMultiplyFactor * (h - layer.radius));
                c.drawOval(oval, mPaint);
            } else if (layer.shape == ShapeType.TRIANGLE) {// 三角形
                Path path = new Path();
                path.moveTo(mMultiplyFactor * (-w/2), mMultiplyFactor * (-layer.radius));
                path.lineTo(mMultiplyFactor * (w/2), mMultiplyFactor * (-layer.radius));
                path.lineTo(0, mMultiplyFactor * (h - layer.radius));
                path.close();
                c.drawPath(path, mPaint);
            }
            // Turning after each marker places the next one clockwise by one step around the same
            // centre.
            c.rotate(degree, 0, 0);
        }

        c.restoreToCount(saveCount);
    }

    /**
     * Draws one filled rectangle, oval or triangle of the layer's size. It is anchored by
     * alignment, offset by x/y expressions, rotated, and given the layer's colour and opacity.
     */
    private void drawShape(Canvas c, Rect bounds, WatchmakerWidget.Layer layer) {
        if (layer == null) {
            return;
        }

        // 显示条件过滤
        if (layer.display == Display.NEVER) {
            return;
        }
        if (layer.display == Display.BRIGHT_ONLY && mLowPower) {
            return;
        }
        if (layer.display == Display.DIMMED_ONLY && !mLowPower) {
            return;
        }

        mPaint.reset();

        if (!mLowPower) {
            mPaint.setAntiAlias(true);
        } else {
            mPaint.setAntiAlias(false);
        }

        int saveCount = c.save();
        // 透明度
        int opacity = 0;
        String opacityStr = null;
        if (!StringUtils.isEmpty(layer.opacity) && RegexUtils.compare(layer.opacity, FORMULA_PATTERN)) {
            opacityStr = scriptParser.parseAll(layer.opacity);
        } else {
            opacityStr = layer.opacity;
        }

        if (!StringUtils.isEmpty(opacityStr)) {
            try {
                opacity = Integer.parseInt(opacityStr);
            } catch (NumberFormatException e) {

            }
        }
        if (opacity != 100) {
            c.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom,
                    layer.getAlpha(opacity), Canvas.ALL_SAVE_FLAG);// 画布透明度
        }

        // 线宽
        mPaint.setStrokeWidth(4f);
        // 默认1号颜色
        if (!StringUtils.isEmpty(layer.color)) {
            mPaint.setColor(Color.parseColor(layer.color));
        }

        float x = scriptParser.parseFloat(scriptParser.parseAll(layer.x), 0);
        float y = scriptParser.parseFloat(scriptParser.parseAll(layer.y), 0);

        // The anchor is computed from the scaled size, and the shape is then drawn centred on the
        // origin so that rotation turns it about its own centre.
        int[] points = calcNewCenter((int) (layer.width * mMultiplyFactor), (int) (layer.height * mMultiplyFactor), layer.alignment);
        c.translate(points[0] + mMultiplyFactor * x, points[1] + mMultiplyFactor * y);

        if (!"0".equals(layer.rotation)) {
            float degrees = scriptParser.parseFloat(scriptParser.parseAll(layer.rotation), 0);
            c.rotate(degrees, 0, 0);
        }

        // 正方形
        if (layer.shape == ShapeType.SQUARE) {
            c.drawRect(mMultiplyFactor * (-layer.width/2), mMultiplyFactor * (-layer.height / 2), mMultiplyFactor * (layer.width/2),
                    mMultiplyFactor * (layer.height/2), mPaint);
        } else if (layer.shape == ShapeType.CIRCLE) {// 圆形
            RectF rect = new RectF(mMultiplyFactor * (-layer.width/2), mMultiplyFactor * (-layer.height/2),
                    mMultiplyFactor * (layer.width/2), mMultiplyFactor * (layer.height / 2));
            c.drawOval(rect, mPaint);
        } else if (layer.shape == ShapeType.TRIANGLE) {// 三角形
            // The base runs along the bottom edge and the apex is at top centre, so with zero
            // rotation the triangle points up.
            Path path = new Path();
            path.moveTo(mMultiplyFactor * (-layer.width/2), mMultiplyFactor * (layer.height / 2));
            path.lineTo(0, mMultiplyFactor * (-layer.height / 2));
            path.lineTo(mMultiplyFactor * (layer.width/2), mMultiplyFactor * (layer.height / 2));
            path.close();
            c.drawPath(path, mPaint);
        }
        c.restoreToCount(saveCount);
    }

    /**
     * top is negative and bottom positive. With top −20 and bottom 6, the baseline is (−6 − 20) /
     * 2 + 20 = 7, so the glyph box spans −13 to 13 around y = 0.
     */
    private float calcTextY() {
        // 让文字在 y = 0 处垂直居中的基线位置
        return ((-fontMetrics.bottom + fontMetrics.top) / 2f - fontMetrics.top);
    }


    /**
     * When true, anti-aliasing is turned off, the dim text colour is preferred, and BRIGHT_ONLY
     * and DIMMED_ONLY layers are filtered accordingly.
     */
    private boolean mLowPower = false;

    @Override
    public void onLowBitAmbientMode(boolean antiAlias) {
        // 是否低功耗模式下，时钟绘制时抗锯齿
        mLowPower = antiAlias;
    }

    @Override
    public void disableSmoothRotateMode() {
        // A 1000 ms interval gives one frame per second, so second hands step rather than sweep.
        INTERACTIVE_UPDATE_RATE_MS = 1000;
    }

    @Override
    public void resetSmoothRotateMode() {
        INTERACTIVE_UPDATE_RATE_MS = 167;
    }

    /**
     * Keyed by image path and by font name. Both maps are filled in doReset, read on every frame,
     * and released in destroy.
     */
    private HashMap<String, Drawable> drawableMap;
    private HashMap<String, Typeface> typefaceMap;

    @Override
    public void flushWeatherInfo() {
        // Reads the cached WeatherToday stored under its class name. When nothing is cached, the
        // weather tags fall back to their defaults.
        weather = (WeatherToday) cacheUtils.readObject(WeatherToday.class.getName());
    }

    @Override
    public int getInteractiveUpdateMs() {
        return INTERACTIVE_UPDATE_RATE_MS;
    }

    @Override
    public void registePhoneStateRecever() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registration delivers the current
        // battery state right away. The two custom actions trigger a weather reload and the
        // phone-state branch.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS");
        filter.addAction("cn.dorrolor.hf.BROADCAST_PHONE_STATE_SYN_SUCCESS");
        context.registerReceiver(mWatchFaceReceiver, filter);
    }

    @Override
    public void unregistePhoneStateRecever() {
        // Unregistering a receiver that is not registered throws, which is caught and logged so
        // that teardown continues.
        try {
            context.unregisterReceiver(mWatchFaceReceiver);
        } catch (Exception e) {
            FLog.d(TAG, "解除广播失败");
        }
    }

    @Override
    public void flush() {
        registePhoneStateRecever();
    }

    @Override
    public void onApplyWindowInsets(boolean isRound) {
        // Stored for the "around" tag and for choosing the scale constant. The scale is fixed on
        // the first complete frame, so this must arrive before it.
        this.isRound = isRound;
    }

    private BroadcastReceiver mWatchFaceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Charge percentage: level 45 with scale 50 gives 45 × 100 / 50 = 90. A missing
                // scale defaults to 100. Temperature arrives in tenths of a degree, so 312 becomes
                // 31.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                battery = (level * 100) / scale;
                batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                FLog.d(TAG, "当前的电量是：" + battery + ", 电池温度是：" + batteryTemperature);
            } else if ("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS".equals(intent.getAction())) {
                flushWeatherInfo();
            } else if ("cn.dorrolor.hf.BROADCAST_PHONE_STATE_SYN_SUCCESS".equals(intent.getAction())) {
            }
        }
    };

    /**
     * Loads an image from watchmaker/images. When the bitmap cannot be decoded, the drawable
     * argument is returned unchanged; doReset passes null here.
     */
    private Drawable loadResource(String name, Drawable drawable) {
        File file = new File(context.getExternalFilesDir("watchmaker/images"), name);
        Bitmap bmp = BitmapUtils.loadBitmapFromSdCard(file);
        if (bmp != null) {
            drawable = new BitmapDrawable(context.getResources(), bmp);
        }

        return drawable;
    }

    /**
     * Returns the pixel centre of a width × height box whose alignment point sits on the canvas
     * centre. TOP_LEFT with a 100×40 box and centre (200, 200) gives (250, 220), while
     * MIDDLE_CENTER gives the centre itself. An alignment matching no branch returns (0, 0).
     */
    public int[] calcNewCenter(int width, int height, Alignment alignment) {
        int[] result = new int[2];
        if (alignment == Alignment.TOP_LEFT) {
            result[0] = centerX + width / 2;
            result[1] = centerY + height / 2;
        } else if (alignment == Alignment.TOP_CENTER) {
            result[0] = centerX;
            result[1] = centerY + height / 2;
        } else if (alignment == Alignment.TOP_RIGHT) {
            result[0] = centerX - width / 2;
            result[1] = centerY + height / 2;
        } else if (alignment == Alignment.MIDDLE_LEFT) {
            result[0] = centerX + width / 2;
            result[1] = centerY;
        } else if (alignment == Alignment.MIDDLE_CENTER) {
            result[0] = centerX;
            result[1] = centerY;
        } else if (alignment == Alignment.MIDDLE_RIGHT) {
            result[0] = centerX - width / 2;
            result[1] = centerY;
        } else if (alignment == Alignment.BOTTOM_LEFT) {
            result[0] = centerX + width / 2;
            result[1] = centerY - height / 2;
        } else if (alignment == Alignment.BOTTOM_CENTER) {
            result[0] = centerX;
            result[1] = centerY - height / 2;
        } else if (alignment == Alignment.BOTTOM_RIGHT) {
            result[0] = centerX - width / 2;
            result[1] = centerY - height / 2;
        }

        return result;
    }

    /**
     * Lua state shared by parseAll and the IMAGE_COND branch. It is supplied through setLuaEngin
     * and is used without a null check.
     */
    private LuaState luaEngin;

    @Override
    public void setLuaEngin(LuaState luaEngin) {
        this.luaEngin = luaEngin;
    }

    @Override
    public void destroy() {
        if (typefaceMap != null && typefaceMap.size() > 0) {
            for (String key : typefaceMap.keySet()) {
                release(typefaceMap.get(key));
            }
        }

        if (drawableMap != null && drawableMap.size() > 0) {
            for (String key : drawableMap.keySet()) {
                release(drawableMap.get(key));
            }
        }

        System.gc();
    }
}
