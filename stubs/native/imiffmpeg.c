/* Stand-in for the app's absent "imiffmpeg" library (the FFmpeg build that ImiVideoSynthesis links against; JNI,
 * built by the Maven build with the machine's gcc). com.veldevan.mp4.ImiVideoSynthesis loads it beside
 * ImiVideoSynthesis but calls no method of its own in it, so this plain stand-in only lets that load succeed. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
