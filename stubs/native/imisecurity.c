/* Stand-in for the app's absent "imisecurity" library (JNI, built by the Maven build with the machine's gcc).
 * It reads no security image and holds no key, like the native-repository stand-in: the image is taken as it is
 * (src/main/assets/imi_security.jpg is a plain placeholder picture), the app id it answers is an empty string and
 * the signature of any data is empty (length 0). The cloud stand-in checks no signature. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_veldevan_security_IMISecurity_initWithSecurityJpg(JNIEnv *env, jobject self,
        jstring packageName, jbyteArray jpg, jint length, jbyteArray out) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_veldevan_security_IMISecurity_getAppIdFromSecurityJpg(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_veldevan_security_IMISecurity_signWithSecurityJpg(JNIEnv *env, jobject self,
        jbyteArray data, jint length, jbyteArray out, jint outLength) {
    return 0;
}
