/* Stand-in for the app's absent "ImiVideoSynthesis" library (JNI, built by the Maven build with the machine's gcc):
 * com.veldevan.mp4.ImiVideoSynthesis's MP4 recorder/muxer and reader. Each native call is handed, with its arguments
 * as they are, to the static method of the same job in standin.media.Mp4Synthesis (stubs/standin/media), which writes
 * and reads real MP4 files with jcodec's muxer and demuxer; that class is looked up through the loader of the class
 * whose native method is running. */
#include <jni.h>

static jint call(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass c = (*env)->FindClass(env, "standin/media/Mp4Synthesis");
    if (c == NULL) return -1;
    jmethodID m = (*env)->GetStaticMethodID(env, c, name, sig);
    if (m == NULL) return -1;
    va_list args;
    va_start(args, sig);
    jint r = (*env)->CallStaticIntMethodV(env, c, m, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, c);
    return r;
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_initMp4(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_createFile(JNIEnv *env, jobject self, jstring path,
        jint container, jint videoCodec, jint audioCodec, jint fps, jint width, jint height, jint channels,
        jint sampleRate, jintArray handle) {
    return call(env, "create", "(Ljava/lang/String;IIIIIIII[I)I", path, container, videoCodec, audioCodec, fps, width,
            height, channels, sampleRate, handle);
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_writeVideoFrameFile(JNIEnv *env, jobject self,
        jintArray handle, jobject data, jint len, jint ts, jboolean key, jintArray written) {
    return call(env, "writeVideo", "([ILjava/nio/ByteBuffer;IIZ[I)I", handle, data, len, ts, key, written);
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_writeAudioFrameFile(JNIEnv *env, jobject self,
        jintArray handle, jobject data, jint len, jint ts) {
    return call(env, "writeAudio", "([ILjava/nio/ByteBuffer;II)I", handle, data, len, ts);
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_closeFile(JNIEnv *env, jobject self, jintArray handle) {
    return call(env, "close", "([I)I", handle);
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_openFile(JNIEnv *env, jobject self, jstring path,
        jintArray container, jintArray videoCodec, jintArray audioCodec, jintArray fps, jintArray width,
        jintArray height, jintArray channels, jintArray sampleRate, jintArray bitrate, jintArray handle) {
    return call(env, "open", "(Ljava/lang/String;[I[I[I[I[I[I[I[I[I[I)I", path, container, videoCodec, audioCodec, fps,
            width, height, channels, sampleRate, bitrate, handle);
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_getVideoFrame(JNIEnv *env, jobject self,
        jintArray handle, jbyteArray data, jintArray dataLen, jintArray ts, jintArray key, jintArray isAudio) {
    return call(env, "next", "([I[B[I[I[I[I)I", handle, data, dataLen, ts, key, isAudio);
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_closeFileForOpen(JNIEnv *env, jobject self,
        jintArray handle) {
    return call(env, "closeRead", "([I)I", handle);
}
