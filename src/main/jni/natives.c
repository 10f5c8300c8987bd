/*
 * Stand-in for the app's own native library (loaded as System.loadLibrary("") from lib.so). What the real library
 * hands back is hidden (tokens, keys, decoding), so nothing here decodes or holds a secret: a function given a
 * string returns it unchanged, a token getter returns an empty string, and every check returns false.
 */
#include <jni.h>

#define NATIVE(cls, name) Java_app_pridevex_vpncore_privatesocialv2ray_##cls##_##name

static jstring empty(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

/* utils.FileUtils */
JNIEXPORT jstring JNICALL NATIVE(utils_FileUtils, getServiceFixTokenAK)(JNIEnv *env, jclass cls, jobject context) {
    return empty(env);
}

JNIEXPORT jstring JNICALL NATIVE(utils_FileUtils, decodeID)(JNIEnv *env, jclass cls, jstring value) {
    return value;
}

JNIEXPORT jstring JNICALL NATIVE(utils_FileUtils, encodeID)(JNIEnv *env, jclass cls, jstring value) {
    return value;
}

JNIEXPORT jstring JNICALL NATIVE(utils_FileUtils, Dex)(JNIEnv *env, jclass cls, jstring value) {
    return value;
}

JNIEXPORT jstring JNICALL NATIVE(utils_FileUtils, Dez)(JNIEnv *env, jclass cls, jstring value) {
    return value;
}

/* utils.CheckAppRemote */
JNIEXPORT jstring JNICALL NATIVE(utils_CheckAppRemote, getRFixTokenUK)(JNIEnv *env, jclass cls) {
    return empty(env);
}

/* activities.OpenVPNClient */
JNIEXPORT jboolean JNICALL NATIVE(activities_OpenVPNClient, c)(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL NATIVE(activities_OpenVPNClient, hd)(JNIEnv *env, jclass cls, jstring value) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL NATIVE(activities_OpenVPNClient, si)(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}

/* service.PrideVexService */
JNIEXPORT jboolean JNICALL NATIVE(service_PrideVexService, af)(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL NATIVE(service_PrideVexService, ef)(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}
