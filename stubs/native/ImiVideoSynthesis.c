/* Stand-in for the app's absent "ImiVideoSynthesis" library (JNI, built by the Maven build with the machine's gcc):
 * com.veldevan.mp4.ImiVideoSynthesis's recorder/muxer. It does not encode MP4 boxes: createFile writes the frames it is
 * given, as they are, into a simple record file (header with the stream settings, one record per frame, an end record
 * with the frame count), and openFile/getVideoFrame read such a file back. A file whose end record is missing or does
 * not match (recording never closed) is refused by openFile, so a second read finds a closed file whole.
 * Handles: handle[0] is an index into a small table of open files (1-based). */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

#define MAGIC "IMIVS1\0\0"
#define MAX_FILES 16
#define REC_VIDEO 1
#define REC_AUDIO 2
#define REC_END 0xFF

typedef struct {
    FILE *f;
    int writing;
    int fps;
    unsigned int frames;
    unsigned int videoTs;
} VsFile;

static VsFile files[MAX_FILES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void put32(unsigned char *p, unsigned int v) {
    p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

static unsigned int get32(const unsigned char *p) {
    return ((unsigned int) p[0] << 24) | ((unsigned int) p[1] << 16) | ((unsigned int) p[2] << 8) | p[3];
}

static int newSlot(void) {
    for (int i = 0; i < MAX_FILES; i++) if (files[i].f == NULL) return i;
    return -1;
}

static VsFile *slotOf(JNIEnv *env, jintArray handle, int writing) {
    if (handle == NULL) return NULL;
    jint h = 0;
    (*env)->GetIntArrayRegion(env, handle, 0, 1, &h);
    if (h < 1 || h > MAX_FILES) return NULL;
    VsFile *s = &files[h - 1];
    return s->f != NULL && s->writing == writing ? s : NULL;
}

static void setOut(JNIEnv *env, jintArray arr, jint v) {
    if (arr != NULL) (*env)->SetIntArrayRegion(env, arr, 0, 1, &v);
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_initMp4(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_createFile(JNIEnv *env, jobject self, jstring path,
        jint container, jint videoCodec, jint audioCodec, jint fps, jint width, jint height, jint channels,
        jint sampleRate, jintArray handle) {
    if (path == NULL || handle == NULL) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return -2;
    unsigned char head[8 + 9 * 4];
    memcpy(head, MAGIC, 8);
    int vals[9] = {container, videoCodec, audioCodec, fps, width, height, channels, sampleRate, 0};
    for (int i = 0; i < 9; i++) put32(head + 8 + 4 * i, (unsigned int) vals[i]);
    fwrite(head, 1, sizeof head, f);
    pthread_mutex_lock(&lock);
    int s = newSlot();
    if (s < 0) {
        pthread_mutex_unlock(&lock);
        fclose(f);
        return -3;
    }
    files[s].f = f;
    files[s].writing = 1;
    files[s].fps = fps > 0 ? fps : 15;
    files[s].frames = 0;
    files[s].videoTs = 0;
    pthread_mutex_unlock(&lock);
    setOut(env, handle, s + 1);
    return 0;
}

static int writeRecord(VsFile *s, int type, unsigned int ts, int key, const unsigned char *data, int len) {
    unsigned char rec[10];
    rec[0] = type;
    rec[1] = key ? 1 : 0;
    put32(rec + 2, ts);
    put32(rec + 6, (unsigned int) len);
    if (fwrite(rec, 1, sizeof rec, s->f) != sizeof rec) return -1;
    if (len > 0 && fwrite(data, 1, len, s->f) != (size_t) len) return -1;
    s->frames++;
    return len;
}

static const unsigned char *bufferBytes(JNIEnv *env, jobject buf, jint len) {
    if (buf == NULL || len <= 0) return NULL;
    const unsigned char *d = (*env)->GetDirectBufferAddress(env, buf);
    if (d == NULL || (*env)->GetDirectBufferCapacity(env, buf) < len) return NULL;
    return d;
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_writeVideoFrameFile(JNIEnv *env, jobject self,
        jintArray handle, jobject data, jint len, jint ts, jboolean key, jintArray written) {
    pthread_mutex_lock(&lock);
    VsFile *s = slotOf(env, handle, 1);
    const unsigned char *d = bufferBytes(env, data, len);
    int ret = -1;
    if (s != NULL && d != NULL) {
        /* Frames without a time of their own are spaced by the frame rate. */
        unsigned int t = ts > 0 ? (unsigned int) ts : s->videoTs;
        ret = writeRecord(s, REC_VIDEO, t, key, d, len);
        s->videoTs = t + 1000 / s->fps;
        /* Length of the recording this frame adds, in the caller's 5 ms units. */
        setOut(env, written, ret < 0 ? 0 : 1000 / s->fps / 5);
    } else {
        setOut(env, written, 0);
    }
    pthread_mutex_unlock(&lock);
    return ret < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_writeAudioFrameFile(JNIEnv *env, jobject self,
        jintArray handle, jobject data, jint len, jint ts) {
    pthread_mutex_lock(&lock);
    VsFile *s = slotOf(env, handle, 1);
    const unsigned char *d = bufferBytes(env, data, len);
    int ret = s != NULL && d != NULL ? writeRecord(s, REC_AUDIO, ts > 0 ? (unsigned int) ts : s->videoTs, 0, d, len) : -1;
    pthread_mutex_unlock(&lock);
    return ret < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_closeFile(JNIEnv *env, jobject self, jintArray handle) {
    pthread_mutex_lock(&lock);
    VsFile *s = slotOf(env, handle, 1);
    int ret = -1;
    if (s != NULL) {
        unsigned char end[5];
        end[0] = REC_END;
        put32(end + 1, s->frames);
        ret = fwrite(end, 1, sizeof end, s->f) == sizeof end ? 0 : -1;
        if (fclose(s->f) != 0) ret = -1;
        s->f = NULL;
        setOut(env, handle, 0);
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

/* Checks the end record: the last 5 bytes must be REC_END and the count of the records before it. */
static int wholeFile(FILE *f, long dataStart) {
    if (fseek(f, 0, SEEK_END) != 0) return 0;
    long size = ftell(f);
    unsigned int count = 0;
    long pos = dataStart;
    unsigned char rec[10];
    while (pos < size) {
        if (fseek(f, pos, SEEK_SET) != 0 || fread(rec, 1, 1, f) != 1) return 0;
        if (rec[0] == REC_END) {
            if (pos + 5 != size || fread(rec + 1, 1, 4, f) != 4) return 0;
            return get32(rec + 1) == count;
        }
        if (fread(rec + 1, 1, 9, f) != 9) return 0;
        pos += 10 + (long) get32(rec + 6);
        count++;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_openFile(JNIEnv *env, jobject self, jstring path,
        jintArray container, jintArray videoCodec, jintArray audioCodec, jintArray fps, jintArray width,
        jintArray height, jintArray channels, jintArray sampleRate, jintArray bitrate, jintArray handle) {
    if (path == NULL || handle == NULL) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) return -2;
    unsigned char head[8 + 9 * 4];
    if (fread(head, 1, sizeof head, f) != sizeof head || memcmp(head, MAGIC, 8) != 0
            || !wholeFile(f, sizeof head)) {
        fclose(f);
        return -4;
    }
    fseek(f, sizeof head, SEEK_SET);
    jintArray outs[9] = {container, videoCodec, audioCodec, fps, width, height, channels, sampleRate, bitrate};
    for (int i = 0; i < 9; i++) setOut(env, outs[i], (jint) get32(head + 8 + 4 * i));
    pthread_mutex_lock(&lock);
    int s = newSlot();
    if (s < 0) {
        pthread_mutex_unlock(&lock);
        fclose(f);
        return -3;
    }
    files[s].f = f;
    files[s].writing = 0;
    files[s].frames = 0;
    pthread_mutex_unlock(&lock);
    setOut(env, handle, s + 1);
    return 0;
}

/* Reads the next frame into data; returns its length, or -1 at the end (or when it does not fit). */
JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_getVideoFrame(JNIEnv *env, jobject self,
        jintArray handle, jbyteArray data, jintArray dataLen, jintArray ts, jintArray key, jintArray isAudio) {
    pthread_mutex_lock(&lock);
    VsFile *s = slotOf(env, handle, 0);
    int ret = -1;
    unsigned char rec[10];
    if (s != NULL && data != NULL && fread(rec, 1, 1, s->f) == 1 && rec[0] != REC_END
            && fread(rec + 1, 1, 9, s->f) == 9) {
        unsigned int len = get32(rec + 6);
        if (len <= (unsigned int) (*env)->GetArrayLength(env, data)) {
            unsigned char *buf = malloc(len ? len : 1);
            if (buf != NULL && fread(buf, 1, len, s->f) == len) {
                (*env)->SetByteArrayRegion(env, data, 0, len, (const jbyte *) buf);
                setOut(env, dataLen, len);
                setOut(env, ts, (jint) get32(rec + 2));
                setOut(env, key, rec[1]);
                setOut(env, isAudio, rec[0] == REC_AUDIO ? 1 : 0);
                ret = (int) len;
            }
            free(buf);
        }
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_veldevan_mp4_ImiVideoSynthesis_closeFileForOpen(JNIEnv *env, jobject self,
        jintArray handle) {
    pthread_mutex_lock(&lock);
    VsFile *s = slotOf(env, handle, 0);
    int ret = -1;
    if (s != NULL) {
        ret = fclose(s->f) == 0 ? 0 : -1;
        s->f = NULL;
        setOut(env, handle, 0);
    }
    pthread_mutex_unlock(&lock);
    return ret;
}
