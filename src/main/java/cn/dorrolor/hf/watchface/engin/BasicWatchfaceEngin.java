/*
 * Base engine that implements every WatchFaceEngin method as a no-op. It returns 0 from
 * getInteractiveUpdateMs and null from getDidaWidget and getScriptParser, so concrete engines
 * override only what they use. It also offers release helpers for drawables and typefaces.
 */
package cn.dorrolor.hf.watchface.engin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.entity.DidaWidget;

import org.keplerproject.luajava.LuaState;

public abstract class BasicWatchfaceEngin implements WatchFaceEngin {
    @Override
    public void createEngin() {
        //do nothing
    }

    @Override
    public void resetEngin() {
        //do nothing
    }

    @Override
    public void setSharedPreferenceUtils(SharedPreferenceUtils sharedPreferenceUtils) {
        //do nothing
    }

    @Override
    public void onTimeUpdate() {
        //do nothing
    }

    @Override
    public void onTimeZoneChanged() {
        //do nothing
    }

    @Override
    public void drawWatchFace(Canvas canvas, Rect bounds) {
        //do nothing
    }

    @Override
    public void onLowBitAmbientMode(boolean antiAlias) {
        //do nothing
    }

    @Override
    public void disableSmoothRotateMode() {
        //do nothing
    }

    @Override
    public void resetSmoothRotateMode() {
        //do nothing
    }

    @Override
    public void flushWeatherInfo() {
        //do nothing
    }

    /**
     * WatchFaceView uses this value as the tick period and as a divisor when scheduling, so an
     * engine it drives needs a positive value here.
     */
    @Override
    public int getInteractiveUpdateMs() {
        return 0;
    }

    @Override
    public void registePhoneStateRecever() {
        //do nothing
    }

    @Override
    public void unregistePhoneStateRecever() {
        //do nothing
    }

    @Override
    public void flush() {
        //do nothing
    }

    @Override
    public void onApplyWindowInsets(boolean isRound) {
        //do nothing
    }

    @Override
    public void setLuaEngin(LuaState luaEngin) {
        //do nothing
    }

    /**
     * Null here reaches callers of WatchFaceView.getWatchfaceConfig unchanged.
     */
    @Override
    public DidaWidget getDidaWidget() {
        return null;
    }

    @Override
    public void reloadResources() {
        //do nothing
    }

    @Override
    public DidaEngin.ScriptParser getScriptParser() {
        return null;
    }

    @Override
    public void replaceImage(String image) {
        //do nothing
    }

    @Override
    public void replaceFont(String fontName) {
        //do nothing
    }

    @Override
    public void destroy() {
        //do nothing
    }

    /**
     * Only BitmapDrawable instances are freed: their bitmap is recycled and cannot be drawn
     * afterwards, so call this only once nothing still displays the drawable. Null and other
     * drawable types are ignored.
     */
    protected void release(Drawable d) {
        if (d != null && d instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) d).getBitmap();
            if (bmp != null) bmp.recycle();
        }
    }

    /**
     * Does nothing, so typefaces passed here stay usable; subclasses may override it.
     */
    protected void release(Typeface t) {
        //do nothing
    }
}
