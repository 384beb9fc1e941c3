/* Stand-in for the app's absent "camera_sdk" library (the LAN camera client under
 * com.veldevan.localdevkit.jni.ILJniLocalCamera; JNI, built by the Maven build with the machine's gcc).
 * It talks to a camera stand-in over TCP with a small framing of its own: [type u8][length u32 BE][payload], where
 * type 1 = login (devId NUL passwd), 2 = login answer (1 byte, 0 = accepted), 3 = JSON message text (both ways),
 * 4 = media (opcode u32, type u32, info length u32, info, data; both ways). Where it connects is a setting: the
 * system property "camera_sdk.device" ("host:port"); without it, 127.0.0.1:6000 (the address the app names is not
 * dialled). Events go back through onJniServerEvent (1 connecting, 2 logging in, 3 connected, 4 disconnected by the
 * device, 11 login refused), messages through onJniClientMsgCallback, media through onJniClientMedia. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <unistd.h>
#include <pthread.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <sys/socket.h>

#define T_LOGIN 1
#define T_LOGIN_ACK 2
#define T_MSG 3
#define T_MEDIA 4

typedef struct {
    JavaVM *vm;
    jobject owner;
    int fd;
    int closing;
    int readerRunning;
    pthread_t reader;
    pthread_mutex_t wlock;
} Client;

static void put32(unsigned char *p, unsigned int v) {
    p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

static unsigned int get32(const unsigned char *p) {
    return ((unsigned int) p[0] << 24) | ((unsigned int) p[1] << 16) | ((unsigned int) p[2] << 8) | p[3];
}

static int writeAll(int fd, const void *buf, size_t n) {
    const char *p = buf;
    while (n > 0) {
        ssize_t w = send(fd, p, n, MSG_NOSIGNAL);
        if (w <= 0) return -1;
        p += w;
        n -= (size_t) w;
    }
    return 0;
}

static int readAll(int fd, void *buf, size_t n) {
    char *p = buf;
    while (n > 0) {
        ssize_t r = recv(fd, p, n, 0);
        if (r <= 0) return -1;
        p += r;
        n -= (size_t) r;
    }
    return 0;
}

static int sendFrame(Client *c, int type, const void *a, size_t alen, const void *b, size_t blen) {
    unsigned char head[5];
    head[0] = (unsigned char) type;
    put32(head + 1, (unsigned int) (alen + blen));
    pthread_mutex_lock(&c->wlock);
    int ret = c->fd < 0 ? -1 : writeAll(c->fd, head, 5);
    if (ret == 0 && alen) ret = writeAll(c->fd, a, alen);
    if (ret == 0 && blen) ret = writeAll(c->fd, b, blen);
    pthread_mutex_unlock(&c->wlock);
    return ret;
}

static void callEvent(JNIEnv *env, Client *c, int event) {
    jclass cls = (*env)->GetObjectClass(env, c->owner);
    jmethodID m = (*env)->GetMethodID(env, cls, "onJniServerEvent", "(I)V");
    (*env)->CallVoidMethod(env, c->owner, m, event);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, cls);
}

static jbyteArray bytes(JNIEnv *env, const unsigned char *p, int n) {
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (n > 0) (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) p);
    return a;
}

static void *readerMain(void *arg) {
    Client *c = arg;
    JNIEnv *env;
    (*c->vm)->AttachCurrentThread(c->vm, (void **) &env, NULL);
    jclass cls = (*env)->GetObjectClass(env, c->owner);
    jmethodID onMsg = (*env)->GetMethodID(env, cls, "onJniClientMsgCallback", "([B)V");
    jmethodID onMedia = (*env)->GetMethodID(env, cls, "onJniClientMedia", "(II[BI[BI)V");
    unsigned char head[5];
    while (readAll(c->fd, head, 5) == 0) {
        unsigned int len = get32(head + 1);
        unsigned char *p = malloc(len ? len : 1);
        if (p == NULL || readAll(c->fd, p, len) != 0) {
            free(p);
            break;
        }
        if (head[0] == T_LOGIN_ACK) {
            int ok = len >= 1 && p[0] == 0;
            callEvent(env, c, ok ? 3 : 11);
            if (!ok) {
                free(p);
                break;
            }
        } else if (head[0] == T_MSG) {
            jbyteArray a = bytes(env, p, (int) len);
            (*env)->CallVoidMethod(env, c->owner, onMsg, a);
            (*env)->DeleteLocalRef(env, a);
        } else if (head[0] == T_MEDIA && len >= 12) {
            unsigned int opcode = get32(p), type = get32(p + 4), infoLen = get32(p + 8);
            if (infoLen <= len - 12) {
                jbyteArray info = bytes(env, p + 12, (int) infoLen);
                jbyteArray data = bytes(env, p + 12 + infoLen, (int) (len - 12 - infoLen));
                (*env)->CallVoidMethod(env, c->owner, onMedia, (jint) opcode, (jint) type, info, (jint) infoLen, data,
                        (jint) (len - 12 - infoLen));
                (*env)->DeleteLocalRef(env, info);
                (*env)->DeleteLocalRef(env, data);
            }
        }
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        free(p);
    }
    if (!c->closing) callEvent(env, c, 4);
    (*env)->DeleteLocalRef(env, cls);
    (*c->vm)->DetachCurrentThread(c->vm);
    return NULL;
}

/* host:port from the system property camera_sdk.device, else 127.0.0.1:6000. */
static void deviceAddress(JNIEnv *env, char *host, size_t hostLen, int *port) {
    snprintf(host, hostLen, "127.0.0.1");
    *port = 6000;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "camera_sdk.device");
    jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key);
    if (v != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, v, NULL);
        const char *colon = strrchr(s, ':');
        if (colon != NULL) {
            size_t n = (size_t) (colon - s) < hostLen - 1 ? (size_t) (colon - s) : hostLen - 1;
            memcpy(host, s, n);
            host[n] = 0;
            *port = atoi(colon + 1);
        }
        (*env)->ReleaseStringUTFChars(env, v, s);
    }
}

static void stopReader(Client *c) {
    c->closing = 1;
    pthread_mutex_lock(&c->wlock);
    int fd = c->fd;
    c->fd = -1;
    pthread_mutex_unlock(&c->wlock);
    if (fd >= 0) shutdown(fd, SHUT_RDWR);
    if (c->readerRunning) {
        if (!pthread_equal(pthread_self(), c->reader)) pthread_join(c->reader, NULL);
        c->readerRunning = 0;
    }
    if (fd >= 0) close(fd);
}

JNIEXPORT jlong JNICALL Java_com_veldevan_localdevkit_jni_ILJniLocalCamera_native_1create(JNIEnv *env, jobject self) {
    Client *c = calloc(1, sizeof(Client));
    (*env)->GetJavaVM(env, &c->vm);
    c->owner = (*env)->NewGlobalRef(env, self);
    c->fd = -1;
    pthread_mutex_init(&c->wlock, NULL);
    return (jlong) (intptr_t) c;
}

JNIEXPORT jint JNICALL Java_com_veldevan_localdevkit_jni_ILJniLocalCamera_connect(JNIEnv *env, jobject self,
        jstring ip, jstring devId, jstring passwd, jlong ptr) {
    Client *c = (Client *) (intptr_t) ptr;
    if (c == NULL) return -1;
    if (c->fd >= 0 || c->readerRunning) stopReader(c);
    c->closing = 0;
    callEvent(env, c, 1);
    char host[64];
    int port;
    deviceAddress(env, host, sizeof host, &port);
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_port = htons((unsigned short) port);
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0 || inet_pton(AF_INET, host, &addr.sin_addr) != 1
            || connect(fd, (struct sockaddr *) &addr, sizeof addr) != 0) {
        if (fd >= 0) close(fd);
        callEvent(env, c, 4);
        return -2;
    }
    int one = 1;
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
    c->fd = fd;
    const char *d = devId ? (*env)->GetStringUTFChars(env, devId, NULL) : "";
    const char *p = passwd ? (*env)->GetStringUTFChars(env, passwd, NULL) : "";
    size_t dl = strlen(d) + 1, pl = strlen(p);
    int ret = sendFrame(c, T_LOGIN, d, dl, p, pl);
    if (devId) (*env)->ReleaseStringUTFChars(env, devId, d);
    if (passwd) (*env)->ReleaseStringUTFChars(env, passwd, p);
    if (ret != 0) {
        stopReader(c);
        callEvent(env, c, 4);
        return -3;
    }
    callEvent(env, c, 2);
    c->readerRunning = pthread_create(&c->reader, NULL, readerMain, c) == 0;
    return c->readerRunning ? 0 : -4;
}

JNIEXPORT void JNICALL Java_com_veldevan_localdevkit_jni_ILJniLocalCamera_send(JNIEnv *env, jobject self,
        jstring msg, jlong ptr) {
    Client *c = (Client *) (intptr_t) ptr;
    if (c == NULL || msg == NULL) return;
    const char *s = (*env)->GetStringUTFChars(env, msg, NULL);
    sendFrame(c, T_MSG, s, strlen(s), NULL, 0);
    (*env)->ReleaseStringUTFChars(env, msg, s);
}

JNIEXPORT void JNICALL Java_com_veldevan_localdevkit_jni_ILJniLocalCamera_sendMedia(JNIEnv *env, jobject self,
        jint opcode, jbyteArray info, jbyteArray data, jlong ptr) {
    Client *c = (Client *) (intptr_t) ptr;
    if (c == NULL) return;
    jsize il = info ? (*env)->GetArrayLength(env, info) : 0;
    jsize dl = data ? (*env)->GetArrayLength(env, data) : 0;
    unsigned char *buf = malloc(12 + (size_t) il + (size_t) dl);
    if (buf == NULL) return;
    put32(buf, (unsigned int) opcode);
    put32(buf + 4, 0);
    put32(buf + 8, (unsigned int) il);
    if (il) (*env)->GetByteArrayRegion(env, info, 0, il, (jbyte *) buf + 12);
    if (dl) (*env)->GetByteArrayRegion(env, data, 0, dl, (jbyte *) buf + 12 + il);
    sendFrame(c, T_MEDIA, buf, 12 + (size_t) il + (size_t) dl, NULL, 0);
    free(buf);
}

JNIEXPORT jint JNICALL Java_com_veldevan_localdevkit_jni_ILJniLocalCamera_disConnect(JNIEnv *env, jobject self,
        jlong ptr) {
    Client *c = (Client *) (intptr_t) ptr;
    if (c == NULL) return -1;
    int wasOpen = c->fd >= 0;
    stopReader(c);
    return wasOpen ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_veldevan_localdevkit_jni_ILJniLocalCamera_release(JNIEnv *env, jobject self,
        jlong ptr) {
    Client *c = (Client *) (intptr_t) ptr;
    if (c == NULL) return;
    stopReader(c);
    (*env)->DeleteGlobalRef(env, c->owner);
    pthread_mutex_destroy(&c->wlock);
    free(c);
}
