/* Stand-in for the app's absent "imisecurity" library (JNI, built by the Maven build with the machine's gcc).
 * It reads no security image and holds no key: com.veldevan.security.IMISecurity's calls all answer failure. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_veldevan_security_IMISecurity_initWithSecurityJpg(JNIEnv *env, jobject self,
        jstring packageName, jbyteArray jpg, jint length, jbyteArray out) {
    return -1;
}

JNIEXPORT jstring JNICALL Java_com_veldevan_security_IMISecurity_getAppIdFromSecurityJpg(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_veldevan_security_IMISecurity_signWithSecurityJpg(JNIEnv *env, jobject self,
        jbyteArray data, jint length, jbyteArray out, jint outLength) {
    return -1;
}
