/* Engine stand-in (not the game's engine): the JNI entry points that the Java side declares.
 * Each logs its name and arguments (engine.h) and returns only what lets the Java side go on. */
#include "engine.h"
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/stat.h>

static void append(char *buf, size_t cap, size_t *len, const char *s)
{
    size_t n = strlen(s);
    if (*len + n >= cap)
        n = cap - *len - 1;
    memcpy(buf + *len, s, n);
    *len += n;
    buf[*len] = 0;
}

static void append_object(JNIEnv *env, char *buf, size_t cap, size_t *len, jobject obj)
{
    if (obj == NULL) {
        append(buf, cap, len, "null");
        return;
    }
    jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
    jmethodID toString = (*env)->GetMethodID(env, objectClass, "toString", "()Ljava/lang/String;");
    jstring str = (jstring)(*env)->CallObjectMethod(env, obj, toString);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        append(buf, cap, len, "?");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
    append(buf, cap, len, chars);
    (*env)->ReleaseStringUTFChars(env, str, chars);
}

void kd_log(JNIEnv *env, const char *fmt, ...)
{
    char buf[4096], num[64];
    size_t len = 0;
    va_list args;
    buf[0] = 0;
    va_start(args, fmt);
    for (const char *p = fmt; *p; ++p) {
        if (*p != '%' || !p[1]) {
            char c[2] = { *p, 0 };
            append(buf, sizeof buf, &len, c);
            continue;
        }
        switch (*++p) {
        case 'S': case 'O': append_object(env, buf, sizeof buf, &len, va_arg(args, jobject)); break;
        case 'd': snprintf(num, sizeof num, "%d", va_arg(args, jint)); append(buf, sizeof buf, &len, num); break;
        case 'J': snprintf(num, sizeof num, "%lld", (long long)va_arg(args, jlong)); append(buf, sizeof buf, &len, num); break;
        case 'F': snprintf(num, sizeof num, "%g", va_arg(args, jdouble)); append(buf, sizeof buf, &len, num); break;
        case 'Z': append(buf, sizeof buf, &len, va_arg(args, int) ? "true" : "false"); break;
        case 's': append(buf, sizeof buf, &len, va_arg(args, const char *)); break;
        case 'A': {
            jobjectArray array = va_arg(args, jobjectArray);
            if (array == NULL) {
                append(buf, sizeof buf, &len, "null");
                break;
            }
            append(buf, sizeof buf, &len, "[");
            for (jsize i = 0, n = (*env)->GetArrayLength(env, array); i < n; ++i) {
                if (i)
                    append(buf, sizeof buf, &len, ", ");
                append_object(env, buf, sizeof buf, &len, (*env)->GetObjectArrayElement(env, array, i));
            }
            append(buf, sizeof buf, &len, "]");
            break;
        }
        default: { char c[3] = { '%', *p, 0 }; append(buf, sizeof buf, &len, c); }
        }
    }
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "KDEngine"), (*env)->NewStringUTF(env, buf));
}

/* KDNativeActivity */
KD_FN(void, com_g5e_KDNativeActivity, onCreateNative)(JNIEnv *env, jobject self, jobjectArray parameters) { kd_log(env, "onCreateNative %A", parameters); }
KD_FN(void, com_g5e_KDNativeActivity, onDestroyNative)(JNIEnv *env, jobject self) { kd_log(env, "onDestroyNative"); }
KD_FN(void, com_g5e_KDNativeActivity, onPauseNative)(JNIEnv *env, jobject self) { kd_log(env, "onPauseNative"); }
KD_FN(void, com_g5e_KDNativeActivity, onResumeNative)(JNIEnv *env, jobject self) { kd_log(env, "onResumeNative"); }

/* KDNativeContext */
KD_FN(void, com_g5e_KDNativeContext, dispatchMainAsync)(JNIEnv *env, jclass cls, jobject callback)
{
    kd_log(env, "dispatchMainAsync");
    jclass looperClass = (*env)->FindClass(env, "android/os/Looper");
    jobject looper = (*env)->CallStaticObjectMethod(env, looperClass,
        (*env)->GetStaticMethodID(env, looperClass, "getMainLooper", "()Landroid/os/Looper;"));
    jclass handlerClass = (*env)->FindClass(env, "android/os/Handler");
    jobject handler = (*env)->NewObject(env, handlerClass,
        (*env)->GetMethodID(env, handlerClass, "<init>", "(Landroid/os/Looper;)V"), looper);
    (*env)->CallBooleanMethod(env, handler,
        (*env)->GetMethodID(env, handlerClass, "post", "(Ljava/lang/Runnable;)Z"), callback);
}
KD_FN(void, com_g5e_KDNativeContext, dispatchMainPump)(JNIEnv *env, jclass cls) { }
KD_FN(void, com_g5e_KDNativeContext, kdDisplayChanged)(JNIEnv *env, jobject self) { kd_log(env, "kdDisplayChanged"); }
KD_FN(void, com_g5e_KDNativeContext, kdInitNative)(JNIEnv *env, jobject self) { kd_log(env, "kdInitNative"); }
KD_FN(void, com_g5e_KDNativeContext, kdOpenURL_1done)(JNIEnv *env, jobject self, jlong contextID, jint error) { kd_log(env, "kdOpenURL_done %J %d", contextID, error); }
KD_FN(void, com_g5e_KDNativeContext, kdShowMessageNative)(JNIEnv *env, jobject self, jlong callback, jint button) { kd_log(env, "kdShowMessageNative %J %d", callback, button); }
KD_FN(void, com_g5e_KDNativeContext, kdShutdownNative)(JNIEnv *env, jobject self) { kd_log(env, "kdShutdownNative"); }

KD_FN(jint, com_g5e_KDNativeContext, kdSetenvNative)(JNIEnv *env, jobject self, jstring name, jstring value)
{
    kd_log(env, "kdSetenvNative %S=%S", name, value);
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    if (value == NULL) {
        unsetenv(n);
    } else {
        const char *v = (*env)->GetStringUTFChars(env, value, NULL);
        setenv(n, v, 1);
        (*env)->ReleaseStringUTFChars(env, value, v);
    }
    (*env)->ReleaseStringUTFChars(env, name, n);
    return 0;
}

/* Opens the asset from the folder that the KD_ASSETS setting names; r gets offset 0 and the length. */
KD_FN(jint, com_g5e_KDNativeContext, kdOpenAssetFd)(JNIEnv *env, jobject self, jstring name, jlongArray r)
{
    kd_log(env, "kdOpenAssetFd %S", name);
    const char *dir = getenv("KD_ASSETS");
    if (dir == NULL)
        return -1;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    char path[4096];
    snprintf(path, sizeof path, "%s/%s", dir, n);
    (*env)->ReleaseStringUTFChars(env, name, n);
    struct stat st;
    int fd = open(path, O_RDONLY);
    if (fd == -1 || fstat(fd, &st) != 0 || !S_ISREG(st.st_mode)) {
        if (fd != -1)
            close(fd);
        return -1;
    }
    jlong values[2] = { 0, st.st_size };
    (*env)->SetLongArrayRegion(env, r, 0, 2, values);
    return fd;
}

/* KDNativeCallback, KDUtils */
KD_FN(void, com_g5e_KDNativeCallback, invoke)(JNIEnv *env, jclass cls, jlong context, jlong function) { kd_log(env, "invoke %J %J", context, function); }
KD_FN(jstring, com_g5e_KDUtils, getLocalized)(JNIEnv *env, jclass cls, jstring str) { return str; }

/* KDNativeWindow */
KD_FN(jboolean, com_g5e_KDNativeWindow, nativeOnCharEvent)(JNIEnv *env, jclass cls, jlong handle, jint codePoint, jobject e) { kd_log(env, "nativeOnCharEvent %J %d", handle, codePoint); return JNI_FALSE; }
KD_FN(void, com_g5e_KDNativeWindow, nativeOnFocusChanged)(JNIEnv *env, jclass cls, jlong handle, jboolean hasFocus) { kd_log(env, "nativeOnFocusChanged %J %Z", handle, hasFocus); }
KD_FN(jboolean, com_g5e_KDNativeWindow, nativeOnGamepadEvent)(JNIEnv *env, jclass cls, jlong handle, jint action, jint keyCode, jobject e) { kd_log(env, "nativeOnGamepadEvent %J %d %d", handle, action, keyCode); return JNI_FALSE; }
KD_FN(jboolean, com_g5e_KDNativeWindow, nativeOnJoystickEvent)(JNIEnv *env, jclass cls, jlong handle, jobject e) { kd_log(env, "nativeOnJoystickEvent %J %O", handle, e); return JNI_FALSE; }
KD_FN(jboolean, com_g5e_KDNativeWindow, nativeOnKeyEvent)(JNIEnv *env, jclass cls, jlong handle, jint action, jint keyCode, jobject e) { kd_log(env, "nativeOnKeyEvent %J %d %d", handle, action, keyCode); return JNI_FALSE; }
KD_FN(jboolean, com_g5e_KDNativeWindow, nativeOnPointerEvent)(JNIEnv *env, jclass cls, jlong handle, jobject e) { kd_log(env, "nativeOnPointerEvent %J %O", handle, e); return JNI_FALSE; }
KD_FN(void, com_g5e_KDNativeWindow, nativeOnSurfaceCreated)(JNIEnv *env, jclass cls, jlong handle, jobject surface) { kd_log(env, "nativeOnSurfaceCreated %J", handle); }
KD_FN(void, com_g5e_KDNativeWindow, nativeOnSurfaceDestroyed)(JNIEnv *env, jclass cls, jlong handle) { kd_log(env, "nativeOnSurfaceDestroyed %J", handle); }

/* MainActivityBase */
KD_FN(void, com_g5e_homicidesquadpg_android_MainActivityBase, nativeOnDismissSplash)(JNIEnv *env, jclass cls, jobject activity) { kd_log(env, "nativeOnDismissSplash"); }

/* pgpl.Util */
KD_FN(void, com_g5e_pgpl_Util, ClipboardCallbak)(JNIEnv *env, jclass cls, jstring str) { kd_log(env, "ClipboardCallbak %S", str); }
KD_FN(void, com_g5e_pgpl_Util, OnPushReceived)(JNIEnv *env, jobject self, jstring data) { kd_log(env, "OnPushReceived %S", data); }

/* Ads and the three AppLovin wrappers */
KD_FN(void, com_g5e_Ads, OnAdsInitialized)(JNIEnv *env, jclass cls, jboolean result) { kd_log(env, "Ads.OnAdsInitialized %Z", result); }
KD_FN(void, com_g5e_Ads, OnConsentFormShown)(JNIEnv *env, jclass cls, jstring source) { kd_log(env, "Ads.OnConsentFormShown %S", source); }
KD_FN(void, com_g5e_Ads, OnCreared)(JNIEnv *env, jclass cls) { kd_log(env, "Ads.OnCreared"); }
#define KD_AD_CALLBACKS(cls, label) \
    KD_FN(void, cls, OnAdHidden)(JNIEnv *env, jclass c, jstring placement) { kd_log(env, label ".OnAdHidden %S", placement); } \
    KD_FN(void, cls, OnAdShowFailed)(JNIEnv *env, jclass c, jstring placement) { kd_log(env, label ".OnAdShowFailed %S", placement); } \
    KD_FN(void, cls, OnAdShown)(JNIEnv *env, jclass c, jstring placement, jstring adUnit) { kd_log(env, label ".OnAdShown %S %S", placement, adUnit); } \
    KD_FN(void, cls, OnAdRevenue)(JNIEnv *env, jclass c, jstring provider, jdouble revenue, jstring currency, jstring adNetwork, jstring adUnit, jstring placement) \
    { kd_log(env, label ".OnAdRevenue %S %F %S %S %S %S", provider, revenue, currency, adNetwork, adUnit, placement); }
KD_AD_CALLBACKS(com_g5e_AppLovinInterstitialWrapper, "Interstitial")
KD_AD_CALLBACKS(com_g5e_AppLovinRewardedWrapper, "Rewarded")
KD_AD_CALLBACKS(com_g5e_AppLovinBannerWrapper, "Banner")
KD_FN(void, com_g5e_AppLovinInterstitialWrapper, OnAvailable)(JNIEnv *env, jclass c, jstring placement) { kd_log(env, "Interstitial.OnAvailable %S", placement); }
KD_FN(void, com_g5e_AppLovinInterstitialWrapper, OnUnavailable)(JNIEnv *env, jclass c, jstring placement) { kd_log(env, "Interstitial.OnUnavailable %S", placement); }
KD_FN(void, com_g5e_AppLovinRewardedWrapper, OnAvailable)(JNIEnv *env, jclass c, jstring placement) { kd_log(env, "Rewarded.OnAvailable %S", placement); }
KD_FN(void, com_g5e_AppLovinRewardedWrapper, OnUnavailable)(JNIEnv *env, jclass c, jstring placement) { kd_log(env, "Rewarded.OnUnavailable %S", placement); }
KD_FN(void, com_g5e_AppLovinRewardedWrapper, OnRewardUser)(JNIEnv *env, jclass c, jstring placement) { kd_log(env, "Rewarded.OnRewardUser %S", placement); }
KD_FN(void, com_g5e_AppLovinBannerWrapper, OnRequested)(JNIEnv *env, jclass c) { kd_log(env, "Banner.OnRequested"); }

/* google.KDStoreBase: true only for the Play billing bind action that KDStoreBase builds. */
KD_FN(jboolean, com_g5e_google_KDStoreBase, ValidateBilling)(JNIEnv *env, jclass cls, jstring action)
{
    kd_log(env, "ValidateBilling %S", action);
    const char *a = (*env)->GetStringUTFChars(env, action, NULL);
    jboolean valid = strcmp(a, "com.android.vending.billing.InAppBillingService.BIND") == 0;
    (*env)->ReleaseStringUTFChars(env, action, a);
    return valid;
}

/* xpromo: push messages and deep links */
KD_FN(void, com_g5e_xpromo_PushNotificationService, gotPushMessage)(JNIEnv *env, jclass cls, jstring msg, jboolean live) { kd_log(env, "gotPushMessage %S %Z", msg, live); }
KD_FN(void, com_g5e_xpromo_PushNotificationService, gotRegistrationToken)(JNIEnv *env, jclass cls, jstring token) { kd_log(env, "gotRegistrationToken %S", token); }
KD_FN(void, com_g5e_xpromo_URLHandler, handleOpenURL)(JNIEnv *env, jclass cls, jstring url) { kd_log(env, "handleOpenURL %S", url); }

/* KDNativeActivityWithFacebook */
KD_FN(void, com_g5e_homicidesquadpg_android_KDNativeActivityWithFacebook, facebookSetUserInfo)(JNIEnv *env, jobject self, jstring id, jstring name) { kd_log(env, "facebookSetUserInfo %S %S", id, name); }
KD_FN(void, com_g5e_homicidesquadpg_android_KDNativeActivityWithFacebook, facebookLoginCompleted)(JNIEnv *env, jobject self, jint result) { kd_log(env, "facebookLoginCompleted %d", result); }
KD_FN(void, com_g5e_homicidesquadpg_android_KDNativeActivityWithFacebook, facebookDialogCompleted)(JNIEnv *env, jobject self, jint result) { kd_log(env, "facebookDialogCompleted %d", result); }
