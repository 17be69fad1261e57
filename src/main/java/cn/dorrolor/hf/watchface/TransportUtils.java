/*
 * Static bridge to native code. Each method passes weather, steps, battery and phone-state data,
 * face selection, taps, ambient and animation switches, or ride-view commands across JNI, and none
 * has a Java body.
 */
package cn.dorrolor.hf.watchface;

public class TransportUtils {
    public static native void setWeatherInfo(String weatherJson);
    /**
     * The two step counts and the distance are passed through unchanged.
     */
    public static native void setSteps(int currentSteps, int totalSteps, int currentDistance);

    /**
     * Each battery call carries a level and its maximum, together with the bjson string.
     */
    public static native void setPhoneBattery(int value, int max, String bjson);

    public static native void setWatchBattery(int value, int max, String bjson);

    public static native void changeWatchface(String path);

    public static native void setWatchfaceFormatAndPath(String format, String path);

    public static native void setPhoneStateInfo(String psijson);

    public static native void onWatchfaceClicked(int x, int y);

    public static native void onAmbientModeChanged(boolean inAmbient);

    public static native void changeAnimationStatus(boolean me);

    public static native void showUberRequestingView(int time);

    public static native void showUberDetailView(String vehicleViewId, String etaMinutes, String surgeMultiplier);

    public static native void hideUberView();
}
