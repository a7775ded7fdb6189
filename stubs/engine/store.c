/* Engine stand-in (not the game's engine): the entry points of com.g5e.KDNativeStore.
 * A request's new state (logged through Request.toString: product id and state) and the
 * result code of FinishPurchase with the engine's token. */
#include "engine.h"

KD_FN(void, com_g5e_KDNativeStore, kdStoreRequestChanged)(JNIEnv *env, jclass cls, jlong contextID, jobject request)
{
    kd_log(env, "kdStoreRequestChanged %J %O", contextID, request);
}

KD_FN(void, com_g5e_KDNativeStore, kdStoreFinished)(JNIEnv *env, jclass cls, jlong contextID, jlong token, jint result)
{
    kd_log(env, "kdStoreFinished %J %J %d", contextID, token, result);
}
