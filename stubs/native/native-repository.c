/* Stand-in for the app's absent "native-repository" library (JNI, built by the Maven build with the
 * machine's gcc). It holds no keys: every getter of com.veldevan.kt.jni.IMIJniRepository answers "". */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getSmartHomeAppKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getSmartHomeAppSecret(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getSecurityHomeAppKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getSecurityHomeAppSecret(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getAliAppKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getAliAppSecret(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getMiAppId(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getMiAppKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getUnionAppKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getUnionAppSecret(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getUnionAdId(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getPangleAppKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getPangleAppSecret(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getPangleAdId(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getOppoAppKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getOppoAppSecret(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getStatisticsAccessKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getStatisticsAccessKeySecret(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getFcmProjectId(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getFcmAppId(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getFcmWebClientId(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getFcmSendId(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_veldevan_kt_jni_IMIJniRepository_getFcmCurrentKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}
