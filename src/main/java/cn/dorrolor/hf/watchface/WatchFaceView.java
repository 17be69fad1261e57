/*
 * Custom view that hosts one watch face engine, chosen by the format stored in shared preferences,
 * and drives it with a Handler tick that reschedules itself. Each tick calls the engine's
 * onTimeUpdate and invalidates the view, and onDraw hands the canvas and a fixed bounds rectangle
 * to the engine. Attaching and detaching start and stop the tick and register and unregister the
 * engine's phone-state receiver. reset swaps or resets the engine when settings change, and the
 * other public methods forward to whichever engine is current.
 */
package cn.dorrolor.hf.watchface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.entity.DidaWidget;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.watchface.engin.DidaEngin;
import cn.dorrolor.hf.watchface.engin.FacerEngin;
import cn.dorrolor.hf.watchface.engin.WatchFaceEngin;
import cn.dorrolor.hf.watchface.engin.WatchmakerEngin;

import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class WatchFaceView extends View {

    public static final int MSG_UPDATE_TIME = 0;
    public static final String TAG = "FoxClock-TicwearWatchFace";
    protected SharedPreferenceUtils sharedPreferenceUtils;
    /**
     * Tick period in milliseconds, overwritten from the engine in init and reset. The Handler
     * reads it on every tick, so a new value takes effect from the next scheduled delay.
     */
    public int INTERACTIVE_UPDATE_RATE_MS = 1000;

    protected int availableWidth;
    protected int availableHeight;
    /**
     * Set by attach and detach; when it is false, the tick handler stops rescheduling.
     */
    private boolean isTickerRunning = true;
    private WatchFaceEngin watchFaceEngin;
    private Rect bounds;
    private LuaState luaEngin;
    private WatchFaceFormat currentFormat;
    protected Context context;
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_UPDATE_TIME:
                    watchFaceEngin.onTimeUpdate();
                    invalidate();

                    if (isTickerRunning) {
                        long timeMs = System.currentTimeMillis();
                        // Aligns the next tick to the next multiple of the period: with a 1000 ms
                        // period and a clock ending in 250 ms, the delay is 750 ms.
                        long delayMs = INTERACTIVE_UPDATE_RATE_MS
                                - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                    }
                    break;
            }
        }
    };

    public WatchFaceView(Context context) {
        super(context);
        this.context = context;
        sharedPreferenceUtils = new SharedPreferenceUtils(context);
        init(context);
    }

    public WatchFaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        sharedPreferenceUtils = new SharedPreferenceUtils(context);
        init(context);
    }

    public WatchFaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        sharedPreferenceUtils = new SharedPreferenceUtils(context);
        init(context);
    }

    /**
     * An unknown stored format string makes WatchFaceFormat.valueOf throw
     * IllegalArgumentException. The preferences and the Lua state go to the engine before
     * createEngin, and the tick period is read only after creation.
     */
    private void init(Context context) {
        String f = sharedPreferenceUtils.getString("current_watch_face_format", WatchFaceFormat.DIDA.toString());
        currentFormat = WatchFaceFormat.valueOf(f);
        luaEngin = LuaStateFactory.newLuaState();
        luaEngin.openLibs();
        if (currentFormat == WatchFaceFormat.FACER) {
            watchFaceEngin = new FacerEngin(context);
        } else if (currentFormat == WatchFaceFormat.WATCH_MAKER) {
            watchFaceEngin = new WatchmakerEngin(context);
        } else if (currentFormat == WatchFaceFormat.DIDA) {
            watchFaceEngin = new DidaEngin(context);
        }
        watchFaceEngin.setSharedPreferenceUtils(sharedPreferenceUtils);
        watchFaceEngin.setLuaEngin(luaEngin);
        watchFaceEngin.createEngin();
        INTERACTIVE_UPDATE_RATE_MS = watchFaceEngin.getInteractiveUpdateMs();
    }

    private void updateTimer() {
        // Removing pending ticks first keeps one tick chain alive. When running, an immediate tick
        // follows, and that tick schedules the next one.
        handler.removeMessages(MSG_UPDATE_TIME);
        if (isTickerRunning) {
            handler.sendEmptyMessage(MSG_UPDATE_TIME);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Ticking restarts on every attach. onDetachedFromWindow sets it back to false.
        isTickerRunning = true;
        updateTimer();
        // Paired with unregistePhoneStateRecever on detach; reset keeps the same pairing when it
        // swaps engines.
        watchFaceEngin.registePhoneStateRecever();
        FLog.d(TAG, "注册手机状态的事件监听器");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isTickerRunning = false;
        updateTimer();
        watchFaceEngin.unregistePhoneStateRecever();
        FLog.d(TAG, "解除手机状态的事件监听器");
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Adds anti-aliasing and bitmap filtering to every paint drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));


        // Measured once, on the first draw, from the view's size at that moment, and reused
        // afterwards.
        if (bounds == null) {
            availableWidth = getRight() - getLeft();
            availableHeight = getBottom() - getTop();
            bounds = new Rect(0, 0, availableWidth, availableHeight);
        }
        watchFaceEngin.drawWatchFace(canvas, bounds);


    }

    public void reset() {
        String f = sharedPreferenceUtils.getString("current_watch_face_format", WatchFaceFormat.DIDA.toString());
        WatchFaceFormat format = WatchFaceFormat.valueOf(f);
        // A changed format builds a new engine, and the same format only resets the existing one.
        // Either way, the engine is then flushed and its tick period re-read.
        if (format != currentFormat) {
            // A non-null window token means the view is attached, so the old engine's receiver is
            // released and the new one's registered, matching onAttachedToWindow.
            boolean attached = getWindowToken() != null;
            if (attached) {
                watchFaceEngin.unregistePhoneStateRecever();
            }
            if (format == WatchFaceFormat.FACER) {
                watchFaceEngin = new FacerEngin(context);
            } else if (format == WatchFaceFormat.WATCH_MAKER) {
                watchFaceEngin = new WatchmakerEngin(context);
            } else if (format == WatchFaceFormat.DIDA) {
                watchFaceEngin = new DidaEngin(context);
            }
            watchFaceEngin.setSharedPreferenceUtils(sharedPreferenceUtils);
            // The new engine shares the Lua state created in init.
            watchFaceEngin.setLuaEngin(luaEngin);
            watchFaceEngin.createEngin();
            currentFormat = format;
            if (attached) {
                watchFaceEngin.registePhoneStateRecever();
            }
        } else {
            watchFaceEngin.resetEngin();
        }
        watchFaceEngin.flush();
        INTERACTIVE_UPDATE_RATE_MS = watchFaceEngin.getInteractiveUpdateMs();
    }

    /**
     * These forwarders reach whichever engine is current, so after reset swaps formats they act on
     * the new one.
     */
    public DidaWidget getWatchfaceConfig() {
        return watchFaceEngin.getDidaWidget();
    }

    public void reloadResources() {
        watchFaceEngin.reloadResources();
    }

    public void replaceImage(String image) {
        watchFaceEngin.replaceImage(image);
    }

    public void replaceFont(String fontName) {
        watchFaceEngin.replaceFont(fontName);
    }

    public void destroy() {
        watchFaceEngin.destroy();
        FLog.d(TAG, "表盘界面被销毁");
    }

    public DidaEngin.ScriptParser getScriptParser() {
        return watchFaceEngin.getScriptParser();
    }
}
