/* Stand-in for the native face engine libengin (the Cocos2d-x renderer behind
 * DynamicWatchfaceService): the JNI entry points of cn.dorrolor.hf.watchface.TransportUtils
 * that the code calls.
 * There is no native renderer here, so each call is accepted and does nothing. */
#include <jni.h>

#define TU(name) JNIEXPORT void JNICALL Java_cn_dorrolor_hf_watchface_TransportUtils_##name

TU(setWeatherInfo)(JNIEnv *env, jclass cls, jstring weatherJson) {}
TU(setSteps)(JNIEnv *env, jclass cls, jint currentSteps, jint totalSteps, jint currentDistance) {}
TU(setWatchBattery)(JNIEnv *env, jclass cls, jint value, jint max, jstring bjson) {}
TU(changeWatchface)(JNIEnv *env, jclass cls, jstring path) {}
TU(setWatchfaceFormatAndPath)(JNIEnv *env, jclass cls, jstring format, jstring path) {}
TU(setPhoneStateInfo)(JNIEnv *env, jclass cls, jstring psijson) {}
TU(onWatchfaceClicked)(JNIEnv *env, jclass cls, jint x, jint y) {}
TU(onAmbientModeChanged)(JNIEnv *env, jclass cls, jboolean inAmbient) {}
TU(showUberRequestingView)(JNIEnv *env, jclass cls, jint time) {}
TU(showUberDetailView)(JNIEnv *env, jclass cls, jstring vehicleViewId, jstring etaMinutes, jstring surgeMultiplier) {}
TU(hideUberView)(JNIEnv *env, jclass cls) {}
