/* Engine stand-in (not the game's engine): shared helpers of the stubs/engine files.
 * Each JNI entry point logs its name and arguments through android.util.Log under the tag
 * "KDEngine", so runs and tests read from the log what reached the engine. */
#ifndef KD_ENGINE_H
#define KD_ENGINE_H
#include <jni.h>

/* kd_log formats like printf, with these conversions for JNI values:
 * %S jstring, %d jint, %J jlong, %F jdouble, %Z jboolean, %O jobject (its toString),
 * %A jobjectArray (each element's toString), %s a C string. */
void kd_log(JNIEnv *env, const char *fmt, ...);

#define KD_FN(ret, cls, name) JNIEXPORT ret JNICALL Java_##cls##_##name
#endif
