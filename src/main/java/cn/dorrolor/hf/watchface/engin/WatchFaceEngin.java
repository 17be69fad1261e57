/*
 * Contract between WatchFaceView and a watch face implementation. The view calls
 * setSharedPreferenceUtils and setLuaEngin before createEngin and reads getInteractiveUpdateMs
 * after it. It calls onTimeUpdate on each tick and drawWatchFace on each draw, and pairs
 * registePhoneStateRecever with unregistePhoneStateRecever across attach and detach.
 */
package cn.dorrolor.hf.watchface.engin;

import android.graphics.Canvas;
import android.graphics.Rect;

import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.entity.DidaWidget;

import org.keplerproject.luajava.LuaState;

public interface WatchFaceEngin {
    void createEngin();

    void resetEngin();

    void setSharedPreferenceUtils(SharedPreferenceUtils sharedPreferenceUtils);

    void onTimeUpdate();

    void onTimeZoneChanged();

    void drawWatchFace(Canvas canvas, Rect bounds);

    void onLowBitAmbientMode(boolean antiAlias);

    void disableSmoothRotateMode();

    void resetSmoothRotateMode();

    void flushWeatherInfo();

    int getInteractiveUpdateMs();

    void registePhoneStateRecever();

    void unregistePhoneStateRecever();

    void flush();

    void onApplyWindowInsets(boolean isRound);

    void setLuaEngin(LuaState luaEngin);

    DidaWidget getDidaWidget();

    void reloadResources();

    DidaEngin.ScriptParser getScriptParser();

    void replaceImage(String image);

    void replaceFont(String fontName);

    void destroy();
}
