/* Engine stand-in (not the game's engine): entry points of the native methods that the engine
 * bridge classes declare (dispatch sources, downloads, notifications, video and web windows).
 * Each logs its name and arguments (engine.h). */
#include "engine.h"

KD_FN(void, com_g5e_KDNativeDispatchSource, nativePushData)(JNIEnv *env, jobject self, jlong data) { kd_log(env, "nativePushData %O %J", self, data); }
KD_FN(void, com_g5e_KDNativeDownload, nativeOnDownloadEnd)(JNIEnv *env, jclass cls, jstring id, jint error) { kd_log(env, "nativeOnDownloadEnd %S %d", id, error); }
KD_FN(void, com_g5e_KDNativeNotification, nativeOnNotificationPosted)(JNIEnv *env, jclass cls, jlong token, jstring tag) { kd_log(env, "nativeOnNotificationPosted %J %S", token, tag); }
KD_FN(void, com_g5e_KDNativeVideoWindow, nativeOnVideoEnd)(JNIEnv *env, jclass cls, jlong contextID, jint error) { kd_log(env, "nativeOnVideoEnd %J %d", contextID, error); }
KD_FN(void, com_g5e_KDNativeWebWindow, nativeOnWebWindowLoad)(JNIEnv *env, jclass cls, jlong contextID, jstring url, jint error) { kd_log(env, "nativeOnWebWindowLoad %J %S %d", contextID, url, error); }
