/*
 * Renders a watch face as a custom view by handing drawing and time updates to one of three engine
 * classes, picked by a format name stored in shared preferences, with DIDA as the default. One Lua
 * state is created in init and given to each engine, including engines that reset builds later.
 * While the view is attached, a handler message with what 0 updates the engine's time and
 * invalidates the view. The handler then queues the next such message at the start of the engine's
 * next update interval, and onDraw passes the canvas and a cached bounds rectangle to the engine.
 * Attaching and detaching start and stop this loop and register or unregister the engine's phone
 * state receiver.
 */
package cn.dorrolor.hf.service;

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
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.watchface.engin.DidaEngin;
import cn.dorrolor.hf.watchface.engin.FacerEngin;
import cn.dorrolor.hf.watchface.engin.WatchFaceEngin;
import cn.dorrolor.hf.watchface.engin.WatchmakerEngin;

import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class TicwearWatchFace extends View {
    protected Context context;
    protected SharedPreferenceUtils sharedPreferenceUtils;

    /**
     * Tick period in milliseconds. It starts at 1000, and init and reset replace it with the
     * engine's value. The handler uses it as a modulus, so a value of zero would throw
     * ArithmeticException on the next tick.
     */
    public int INTERACTIVE_UPDATE_RATE_MS = 1000;

    protected int availableWidth;
    protected int availableHeight;

    private WatchFaceEngin watchFaceEngin;
    private LuaState luaEngin;

    private Rect bounds;
    private WatchFaceFormat currentFormat;

    /**
     * Starts true, but no tick is sent until onAttachedToWindow calls updateTimer.
     */
    private boolean isTickerRunning = true;

    public TicwearWatchFace(Context context) {
        super(context);
        this.context = context;
        sharedPreferenceUtils = new SharedPreferenceUtils(context);
        init(context);
    }

    public TicwearWatchFace(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        sharedPreferenceUtils = new SharedPreferenceUtils(context);
        init(context);
    }

    public TicwearWatchFace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        sharedPreferenceUtils = new SharedPreferenceUtils(context);
        init(context);
    }

    private void init(Context context) {
        // Enum.valueOf throws IllegalArgumentException if the stored name matches no
        // WatchFaceFormat constant.
        String tempStr = sharedPreferenceUtils.getString("current_watch_face_format", WatchFaceFormat.DIDA.toString());
        currentFormat = WatchFaceFormat.valueOf(WatchFaceFormat.class, tempStr);

        luaEngin = LuaStateFactory.newLuaState();
        luaEngin.openLibs();
        if (currentFormat == WatchFaceFormat.FACER) {
            watchFaceEngin = new FacerEngin(context);
        } else if (currentFormat == WatchFaceFormat.WATCH_MAKER) {
            watchFaceEngin = new WatchmakerEngin(context);
        } else if (currentFormat == WatchFaceFormat.DIDA) {
            watchFaceEngin = new DidaEngin(context);
        }
        // The preferences and the shared Lua state are set before createEngin runs, and the update
        // rate is read only after the engine has been created.
        watchFaceEngin.setSharedPreferenceUtils(sharedPreferenceUtils);
        watchFaceEngin.setLuaEngin(luaEngin);
        watchFaceEngin.createEngin();
        INTERACTIVE_UPDATE_RATE_MS = watchFaceEngin.getInteractiveUpdateMs();
    }

    /**
     * Removes any pending tick first, so repeated calls never leave two tick chains queued. Then,
     * only if ticking is enabled, it sends an immediate tick that starts the handler's
     * self-rescheduling chain.
     */
    private void updateTimer() {
        handler.removeMessages(0);
        if (isTickerRunning) {
            handler.sendEmptyMessage(0);
        }
    }

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    watchFaceEngin.onTimeUpdate();
                    invalidate();
                    if (isTickerRunning) {
                        // align the next tick to the start of the next update interval
                        long timeMs = System.currentTimeMillis();
                        // Example: with a rate of 1000 and a current time ending in 12345 ms,
                        // 12345 % 1000 = 345, so the delay is 655 and the next tick lands on a
                        // whole second.
                        long delayMs = INTERACTIVE_UPDATE_RATE_MS
                                - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                        handler.sendEmptyMessageDelayed(0, delayMs);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Ticking is stopped on detach and started again here.
        isTickerRunning = true;
        updateTimer();

        watchFaceEngin.registePhoneStateRecever();
        FLog.d("FoxClock-TicwearWatchFace", "注册手机状态的事件监听器");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Both steps are needed. The flag stops a tick that is already being handled from
        // rescheduling, and removeMessages drops the tick that is already queued.
        isTickerRunning = false;
        handler.removeMessages(0);

        watchFaceEngin.unregistePhoneStateRecever();
        FLog.d("FoxClock-TicwearWatchFace", "解除手机状态的事件监听器");
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Adds anti-aliasing and bitmap filtering to every paint drawn on this canvas, whatever
        // flags the engine's own paints carry.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Bounds are taken once from the view's position edges on the first draw and reused for
        // every later draw.
        if (bounds == null) {
            availableWidth = getRight() - getLeft();
            availableHeight = getBottom() - getTop();
            bounds = new Rect(0, 0, availableWidth, availableHeight);
        }
        watchFaceEngin.drawWatchFace(canvas, bounds);
    }

    /**
     * Reloads the stored format. On a change it builds a new engine with the same preferences and
     * Lua state; otherwise it asks the current engine to resetEngin. Both paths end with flush and
     * a fresh read of the update rate. A tick already queued keeps its old delay, and the new rate
     * applies from the next delay computed in the handler.
     */
    public void reset() {
        String tempStr = sharedPreferenceUtils.getString("current_watch_face_format", WatchFaceFormat.DIDA.toString());
        WatchFaceFormat targetFormat = WatchFaceFormat.valueOf(WatchFaceFormat.class, tempStr);
        // When attached, the old engine's phone state receiver is released and the new engine's
        // receiver is registered in its place.
        if (targetFormat != currentFormat) {
            // A non-null window token means the view is attached, and only then is a receiver
            // registered, so the swap releases and re-registers it only in that case.
            boolean attached = getWindowToken() != null;
            if (attached) {
                watchFaceEngin.unregistePhoneStateRecever();
            }
            if (targetFormat == WatchFaceFormat.FACER) {
                watchFaceEngin = new FacerEngin(context);
            } else if (targetFormat == WatchFaceFormat.WATCH_MAKER) {
                watchFaceEngin = new WatchmakerEngin(context);
            } else if (targetFormat == WatchFaceFormat.DIDA) {
                watchFaceEngin = new DidaEngin(context);
            }
            watchFaceEngin.setSharedPreferenceUtils(sharedPreferenceUtils);
            watchFaceEngin.setLuaEngin(luaEngin);
            watchFaceEngin.createEngin();
            currentFormat = targetFormat;
            if (attached) {
                watchFaceEngin.registePhoneStateRecever();
            }
        } else {
            watchFaceEngin.resetEngin();
        }
        watchFaceEngin.flush();
        INTERACTIVE_UPDATE_RATE_MS = watchFaceEngin.getInteractiveUpdateMs();
    }
}
