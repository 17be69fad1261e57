/*
 * Draws catalogue faces through the app's views into 320-pixel bitmaps and checks pixel colours
 * along hand directions. It also checks the tag parsers of the Dida, Facer and Watchmaker engines
 * directly. clockAt pins the time by replacing the default time zone so that the current instant
 * reads as the wanted clock time; restoreZone puts the saved zone back after each test. The face
 * tests unzip or write files into the external folders the apply step uses, set the current-format
 * preference, then draw. draw waits for the engine's load flag through reflection, drains the main
 * looper and also saves a PNG under target/screens.
 */
package cn.dorrolor.hf.watchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.foxutils.tool.ZipUtils;
import cn.dorrolor.hf.dto.WeatherToday;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.service.TicwearWatchFace;
import cn.dorrolor.hf.watchface.engin.DidaEngin;
import cn.dorrolor.hf.watchface.engin.FacerEngin;
import cn.dorrolor.hf.watchface.engin.WatchmakerEngin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.javia.arity.Symbols;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each catalogue face, unpacked where the watch's apply step puts it, drawn at 10:08:30; and the
 * tag and expression rules the three engines rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class WatchFaceEnginesTest {
    /**
     * Side of the square that is drawn; pixelAt measures from its centre at (160, 160).
     */
    private static final int SIZE = 320;
    private static final int WHITE = Color.WHITE;

    /**
     * Saved before each test, because clockAt changes the default zone for the whole JVM.
     */
    private TimeZone zone;
    private Activity activity;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void drawsDidaFaceAtItsTime() throws Exception {
        // At 10:08:30 the minute hand is at 8.5 × 6 = 51 degrees and the hour hand at 300 + 8.5 ×
        // 0.5 = 304.25 degrees.
        Bitmap face = drawApplied("d1da0001.dida", WatchFaceFormat.DIDA, "dida", false);
        // minute hand at 51 degrees (8.5 minutes), hour hand at 304 degrees, white on the blue dial
        assertEquals(WHITE, pixelAt(face, 51, 100));
        assertEquals(WHITE, pixelAt(face, 304, 60));
        assertNotEquals(WHITE, pixelAt(face, 0, 100));
        // 51 + 180 = 231, the direction opposite the minute hand, must show the dial, so the hand
        // does not run through the centre.
        assertNotEquals(WHITE, pixelAt(face, 231, 100));
    }

    @Test
    public void drawsFacerFaceAtItsTime() throws Exception {
        // The Facer face is drawn through the editor view. 48 = 8 × 6 means #DWFM# turns by whole
        // minutes, without the half minute that Dida adds.
        Bitmap face = drawApplied("fac30001.facer", WatchFaceFormat.FACER, "facer", true);
        // #DWFM# turns the minute hand to 48 degrees
        assertEquals(WHITE, pixelAt(face, 48, 100));
        assertNotEquals(WHITE, pixelAt(face, 0, 100));
    }

    @Test
    public void drawsWatchmakerFaceAtItsTime() throws Exception {
        Bitmap face = drawApplied("3a7c0001.watch", WatchFaceFormat.WATCH_MAKER, "watchmaker", false);
        // a white bar through the centre turned by {drm} to 51 degrees, on the green dial
        assertEquals(WHITE, pixelAt(face, 51, 50));
        // The bar is white at both ends, 51 and 231 degrees, while 90 degrees, off the bar, shows
        // the dial.
        assertEquals(WHITE, pixelAt(face, 231, 50));
        assertNotEquals(WHITE, pixelAt(face, 90, 50));
    }

    @Test
    public void didaTagsAndFormulas() {
        DidaEngin engine = new DidaEngin(activity);
        LuaState lua = lua();
        // A fresh Lua state lets the test check that its stack depth is back to zero after the
        // formulas.
        engine.setLuaEngin(lua);
        // Must come before onTimeUpdate, which reads the time that the tags then print.
        clockAt(13, 21, 7);
        engine.onTimeUpdate();
        DidaEngin.ScriptParser parser = engine.new ScriptParser();
        assertEquals("13:21", parser.parseAll("{dh23z}:{dmz}"));
        assertEquals("ONE THIRTEEN", parser.parseAll("{dht} {dh24t}"));
        // The value is in milliseconds; dividing by 1000 gives the whole seconds, 7, whatever
        // milliseconds the real clock adds.
        assertEquals(7, Integer.parseInt(parser.parseAll("{dsps}")) / 1000);
        // Evaluated as a formula after the tag is replaced: 7 × 2 = 14.
        assertEquals("14", parser.parseAll("{ds}*2"));
        assertEquals("each formula leaves the Lua stack as it found it", 0, lua.getTop());
    }

    @Test
    public void twelveHourTokensShowTwelveAtMidnight() {
        clockAt(0, 5, 0);
        DidaEngin dida = new DidaEngin(activity);
        dida.onTimeUpdate();
        // At 00:05 every twelve-hour form must read 12, not 0, in all three engines; the last pair
        // of tags joins to 12.
        assertEquals("12 12 12", dida.new ScriptParser().parseAll("{dh} {dhz} {dhtt}{dhto}"));
        WatchmakerEngin watchmaker = new WatchmakerEngin(activity);
        watchmaker.onTimeUpdate();
        assertEquals("12 12 12", watchmaker.new ScriptParser().parseAll("{dh} {dhz} {dhtt}{dhto}"));
        FacerEngin facer = new FacerEngin(activity);
        facer.onTimeUpdate();
        assertEquals("12 12 12", facer.new DateTimeHelper().parseAll("#Dh# #DhZ# #DhZA##DhZB#"));
    }

    @Test
    public void facerTagsAndExpressions() throws Exception {
        FacerEngin engine = new FacerEngin(activity);
        clockAt(0, 21, 30);
        engine.onTimeUpdate();
        FacerEngin.DateTimeHelper helper = engine.new DateTimeHelper();
        assertEquals("00:21", helper.parseAll("#DHZ#:#DmZ#"));
        // Hour 0 read on the twelve-hour clock is TWELVE and on the twenty-four-hour words is
        // TWENTY FOUR.
        assertEquals("TWELVE/TWENTY FOUR/TWENTY ONE", helper.parseAll("#DhT#/#DkT#/#DmT#"));
        // 21 minutes × 6 = 126 degrees.
        assertEquals(126f, helper.parseFloat("#DWFM#"), 0f);
        // #DWFS# at 30 seconds is 30 × 6 = 180, so the expression 60+180 evaluates to 240 through
        // arity's Symbols.
        assertEquals(240.0, new Symbols().eval(helper.parseAll("60+#DWFS#")), 0.0);
    }

    @Test
    public void facerTextWithASlashShowsTheDate() throws Exception {
        File dir = activity.getExternalFilesDir("facer");
        try (OutputStream out = new FileOutputStream(new File(dir, "description.json"))) {
            out.write("{\"id\":\"t\",\"is_protected\":false}".getBytes("UTF-8"));
        }
        try (OutputStream out = new FileOutputStream(new File(dir, "watchface.json"))) {
            // A single unprotected text layer at the centre whose text is two date tags joined by
            // a slash.
            out.write(("[{\"type\":\"text\",\"id\":1,\"x\":\"160\",\"y\":\"160\",\"r\":\"0\","
                    + "\"text\":\"#DM#/#Dd#\",\"size\":30,\"color\":-1,\"alpha\":255}]").getBytes("UTF-8"));
        }
        new SharedPreferenceUtils(activity).put("current_watch_face_format", WatchFaceFormat.FACER.toString());
        WatchFaceView view = new WatchFaceView(activity);
        draw(view, "facer_date");
        FacerEngin engine = ReflectionHelpers.getField(view, "watchFaceEngin");
        // The engine's private text is compared with a fresh parse of the same tags, so the check
        // holds on any date.
        assertEquals(engine.new DateTimeHelper().parseAll("#DM#/#Dd#"), ReflectionHelpers.getField(engine, "tmpText"));
    }

    @Test
    public void watchmakerLuaExpressionsAndImageGrid() throws Exception {
        WatchmakerEngin engine = new WatchmakerEngin(activity);
        LuaState lua = lua();
        engine.setLuaEngin(lua);
        clockAt(13, 21, 7);
        engine.onTimeUpdate();
        WatchmakerEngin.ScriptParser parser = engine.new ScriptParser();
        assertEquals("ONE", parser.parseAll("{dht}"));
        // 13 / 10 floored is 1; the formula runs through the Lua state set above.
        assertEquals("1", parser.parseAll("math.floor({dh24}/10)"));
        assertEquals("PM", parser.parseAll("{da}"));
        assertEquals("each formula leaves the Lua stack as it found it", 0, lua.getTop());

        // an image_cond layer shows cell 2 of a 2x1 sprite (red | green); a text layer naming a font
        // that is not installed does not stop the face loading
        File dir = activity.getExternalFilesDir("watchmaker");
        new File(dir, "images").mkdirs();
        // A 2x1 sprite: cell 1 is red, cell 2 is green.
        Bitmap sprite = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        sprite.setPixel(0, 0, Color.RED);
        sprite.setPixel(1, 0, Color.GREEN);
        try (OutputStream out = new FileOutputStream(new File(dir, "images/cells.png"))) {
            sprite.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (OutputStream out = new FileOutputStream(new File(dir, "watch.xml"))) {
            // At 13:21 the condition 13>12 holds, so Lua's and/or picks 2 and the layer shows the
            // green cell.
            out.write(("<Watch bg_color=\"000000\"><Layer type=\"image_cond\" x=\"0\" y=\"0\" width=\"200\""
                    + " height=\"200\" cond_value=\"{dh24}>12 and 2 or 1\" cond_grid=\"2x1\" path=\"cells.png\"/>"
                    + "<Layer type=\"text\" font=\"gone\"/></Watch>").getBytes("UTF-8"));
        }
        new SharedPreferenceUtils(activity).put("current_watch_face_format", WatchFaceFormat.WATCH_MAKER.toString());
        Bitmap face = draw(new TicwearWatchFace(activity), "watchmaker_cond");
        // The image layer covers 200x200 from the origin, so the centre (160, 160) falls inside
        // it.
        assertEquals(Color.GREEN, face.getPixel(SIZE / 2, SIZE / 2));
    }

    @Test
    public void watchmakerForecastPastTheKnownDaysIsEmpty() {
        WeatherToday.WeatherTodayData data = new WeatherToday.WeatherTodayData();
        data.dayWeathers = Arrays.asList(new WeatherToday.DayWeather());
        // Saved under the class name key with a single default day.
        new CacheUtils(activity).saveObject(new WeatherToday(data), WeatherToday.class.getName());
        WatchmakerEngin engine = new WatchmakerEngin(activity);
        engine.flushWeatherInfo();
        // Day 0 prints the default value 0; day 1 is past the list and prints nothing.
        assertEquals("0|", engine.new ScriptParser().parseAll("{wf0dt}|{wf1dt}"));
    }

    /** Unpacks a catalogue package as the watch's apply step does, then draws the face at 10:08:30. */
    private Bitmap drawApplied(String pkg, WatchFaceFormat format, String folder, boolean editorView)
            throws Exception {
        // Unpacks straight into the format's folder, where receivePackage also unzips.
        ZipUtils.unzip(new File("stubs/data/backend/faces", pkg), activity.getExternalFilesDir(folder));
        // The view picks its engine from this preference, so it must be set before the view is
        // built.
        new SharedPreferenceUtils(activity).put("current_watch_face_format", format.toString());
        clockAt(10, 8, 30);
        View view = editorView ? new WatchFaceView(activity) : new TicwearWatchFace(activity);
        return draw(view, folder);
    }

    private Bitmap draw(View view, String name) throws Exception {
        // A fixed 320x320 layout makes the face the same size as the bitmap it is drawn into.
        activity.setContentView(view, new ViewGroup.LayoutParams(SIZE, SIZE));
        awaitEngine(view);
        // Runs work posted by the load before the single draw into the bitmap.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File png = new File("target/screens/face_" + name + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // Saving the PNG must succeed, or the test fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        return bitmap;
    }

    /** Dida and Watchmaker load their package on a thread of their own. */
    private static void awaitEngine(View view) throws Exception {
        // The field must be declared on the view's own class. The engine's isInitComplete flag is
        // polled every 20 ms for up to 60 s; an engine class without that field is not waited for.
        Field engineField = view.getClass().getDeclaredField("watchFaceEngin");
        engineField.setAccessible(true);
        Object engine = engineField.get(view);
        for (Field f : engine.getClass().getDeclaredFields()) {
            if (f.getName().equals("isInitComplete")) {
                f.setAccessible(true);
                long end = System.currentTimeMillis() + 60000;
                while (!f.getBoolean(engine)) {
                    assertTrue("engine loads its package", System.currentTimeMillis() < end);
                    Thread.sleep(20);
                }
            }
        }
    }

    /** The colour r px from the centre in the direction of a hand at degrees (clockwise from 12). */
    private static int pixelAt(Bitmap face, double degrees, int r) {
        double a = Math.toRadians(degrees);
        // Screen y grows downward, hence centre − r·cos. For example, 90 degrees at r = 50 gives
        // (210, 160).
        return face.getPixel((int) Math.round(SIZE / 2 + r * Math.sin(a)), (int) Math.round(SIZE / 2 - r * Math.cos(a)));
    }

    /** Makes Calendar.getInstance() read h:m:s, through the default time zone. */
    private static void clockAt(int h, int m, int s) {
        long day = 86400000L;
        long wanted = ((h * 60L + m) * 60 + s) * 1000;
        // The offset is the wanted time of day minus the current UTC time of day, so local time
        // reads h:m:s plus the milliseconds that pass afterwards. For example, 10:08:30 is
        // 36,510,000 ms, and a UTC time of day of 30,000,000 ms gives an offset of +6,510,000 ms.
        TimeZone.setDefault(new SimpleTimeZone((int) (wanted - System.currentTimeMillis() % day), "face"));
    }

    private static LuaState lua() {
        // Standard libraries are opened so formulas can call math.floor.
        LuaState lua = LuaStateFactory.newLuaState();
        lua.openLibs();
        return lua;
    }
}
