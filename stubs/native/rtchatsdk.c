/*
 * Stand-in for the native rtchatsdk engine: the maker's voice and video engine and its room
 * server, which can't be had here. A whole engine and a game's server are not rebuilt: this
 * library keeps plain state, prints one line a call on stderr, and calls back into the Java side
 * the way the engine does, so that the SDK's Java code runs through it. It carries no sound and
 * no video.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define TEXT_SIZE 256

/* Copies a Java string into buf; a null string gives "null". */
static const char *text(JNIEnv *env, jstring s, char *buf)
{
    if (s == NULL) {
        snprintf(buf, TEXT_SIZE, "null");
        return buf;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, TEXT_SIZE, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

#define LOG(...) do { fprintf(stderr, "rtchatsdk: " __VA_ARGS__); fputc('\n', stderr); fflush(stderr); } while (0)

/* ---------------------------------------------------------------- voice */

static jobject context;        /* from registerPrivate, a global reference */
static int registered;
static int initialised;
static int inRoom;
static int recording;
static int playing;
static int sendVoice;
static int louderSpeaker;
static int voiceChange;
static float speakerVolume = 1.0f;
static char serverAddr[TEXT_SIZE];
static char openID[TEXT_SIZE];
static char nickName[TEXT_SIZE];
static char params[2 * TEXT_SIZE];

/* Reports an event the way the engine does, through deliverParamsToMainThread. */
static void deliver(JNIEnv *env, jobject engine, int cmdType, int error, const char *data)
{
    jclass cls = (*env)->GetObjectClass(env, engine);
    jmethodID mid = (*env)->GetMethodID(env, cls, "deliverParamsToMainThread", "(IILjava/lang/String;I)V");
    jstring s = (*env)->NewStringUTF(env, data);
    (*env)->CallVoidMethod(env, engine, mid, cmdType, error, s, (jint) strlen(data));
}

JNIEXPORT void JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_registerPrivate(JNIEnv *env, jobject thiz, jobject ctx)
{
    LOG("registerPrivate(context=%s)", ctx ? "set" : "null");
    if (context != NULL) {
        (*env)->DeleteGlobalRef(env, context);
    }
    context = ctx ? (*env)->NewGlobalRef(env, ctx) : NULL;
    registered = ctx != NULL;
}

JNIEXPORT jint JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_initSDKPrivate(JNIEnv *env, jobject thiz, jstring jAppId, jstring jKey)
{
    char appId[TEXT_SIZE], key[TEXT_SIZE], model[TEXT_SIZE];
    text(env, jAppId, appId);
    text(env, jKey, key);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jint permissions = (*env)->CallStaticIntMethod(env, cls,
            (*env)->GetStaticMethodID(env, cls, "checkPermissions", "()I"));
    jstring jModel = (jstring) (*env)->CallStaticObjectMethod(env, cls,
            (*env)->GetStaticMethodID(env, cls, "getPhoneModel", "()Ljava/lang/String;"));
    text(env, jModel, model);
    LOG("initSDKPrivate(appId=%s, key=%s) permissions=%d model=%s", appId, key, permissions, model);
    initialised = registered && jAppId != NULL && jKey != NULL && appId[0] && key[0] && permissions == 1;
    deliver(env, thiz, 1, initialised, jAppId ? appId : "");
    return initialised ? 0 : -1;
}

JNIEXPORT void JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_setParams(JNIEnv *env, jobject thiz, jstring msgType, jstring value)
{
    char type[TEXT_SIZE], val[TEXT_SIZE];
    LOG("setParams(msgType=%s, value=%s)", text(env, msgType, type), text(env, value, val));
    snprintf(params, sizeof(params), "%s=%s", type, val);
}

/* Moves a record or play state to `to`: true when the engine is initialised and the state changes. */
static jboolean change(int *state, int to)
{
    if (!initialised || *state == to) {
        return JNI_FALSE;
    }
    *state = to;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_startRecordVoice(JNIEnv *env, jobject thiz, jboolean bContinue)
{
    LOG("startRecordVoice(bContinue=%d)", bContinue);
    return change(&recording, 1);
}

JNIEXPORT jboolean JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_stopRecordVoice(JNIEnv *env, jobject thiz)
{
    LOG("stopRecordVoice()");
    return change(&recording, 0);
}

JNIEXPORT jboolean JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_cancelRecordedVoice(JNIEnv *env, jobject thiz)
{
    LOG("cancelRecordedVoice()");
    return change(&recording, 0);
}

JNIEXPORT jboolean JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_startPlayLocalVoice(JNIEnv *env, jobject thiz, jstring file)
{
    char path[TEXT_SIZE];
    LOG("startPlayLocalVoice(file=%s)", text(env, file, path));
    if (file == NULL || access(path, R_OK) != 0) {
        return JNI_FALSE;
    }
    return change(&playing, 1);
}

JNIEXPORT jboolean JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_stopPlayLocalVoice(JNIEnv *env, jobject thiz)
{
    LOG("stopPlayLocalVoice()");
    return change(&playing, 0);
}

JNIEXPORT jint JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_setUserInfo(JNIEnv *env, jobject thiz, jstring jOpenID, jstring jNickName)
{
    LOG("setUserInfo(openID=%s, nickName=%s)", text(env, jOpenID, openID), text(env, jNickName, nickName));
    return initialised ? 0 : -1;
}

JNIEXPORT jboolean JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_setSendVoice(JNIEnv *env, jobject thiz, jboolean bEnable)
{
    LOG("setSendVoice(bEnable=%d)", bEnable);
    sendVoice = bEnable;
    return initialised ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_setLouderSpeaker(JNIEnv *env, jobject thiz, jboolean bEnable)
{
    LOG("setLouderSpeaker(bEnable=%d)", bEnable);
    louderSpeaker = bEnable;
    return initialised ? 0 : -1;
}

JNIEXPORT void JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_customRoomServerAddr(JNIEnv *env, jobject thiz, jstring srvAddr)
{
    LOG("customRoomServerAddr(srvAddr=%s)", text(env, srvAddr, serverAddr));
}

JNIEXPORT jint JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_requestJoinPlatformRoom(JNIEnv *env, jobject thiz, jstring groupID, jint roomID)
{
    char group[TEXT_SIZE], data[2 * TEXT_SIZE];
    LOG("requestJoinPlatformRoom(groupID=%s, roomID=%d) server=%s", text(env, groupID, group), roomID, serverAddr);
    inRoom = initialised;
    snprintf(data, sizeof(data), "%s:%d", group, roomID);
    deliver(env, thiz, 7, inRoom, data);
    return inRoom ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_requestLeavePlatformRoom(JNIEnv *env, jobject thiz)
{
    LOG("requestLeavePlatformRoom()");
    int left = inRoom;
    inRoom = 0;
    deliver(env, thiz, 8, left, "");
    return left ? 0 : -1;
}

JNIEXPORT void JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_unRegister(JNIEnv *env, jobject thiz)
{
    LOG("unRegister()");
    if (context != NULL) {
        (*env)->DeleteGlobalRef(env, context);
        context = NULL;
    }
    registered = initialised = inRoom = recording = playing = sendVoice = louderSpeaker = voiceChange = 0;
    speakerVolume = 1.0f;
    serverAddr[0] = openID[0] = nickName[0] = params[0] = '\0';
}

JNIEXPORT jint JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_setVoiceChangeParm(JNIEnv *env, jobject thiz, jint parm)
{
    LOG("setVoiceChangeParm(parm=%d)", parm);
    voiceChange = parm;
    return initialised ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_adjustSpeakerVolume(JNIEnv *env, jobject thiz, jfloat fVolume)
{
    LOG("adjustSpeakerVolume(fVolume=%.2f)", fVolume);
    speakerVolume = fVolume;
    return initialised ? 0 : -1;
}

/* Calls VideoEngineImpl.getInstance().name(...) and returns what it returns, if an object. */
static jobject callVideoEngine(JNIEnv *env, const char *name, const char *signature, ...)
{
    jclass cls = (*env)->FindClass(env, "com/quadania/videoengine/VideoEngineImpl");
    jobject engine = (*env)->CallStaticObjectMethod(env, cls,
            (*env)->GetStaticMethodID(env, cls, "getInstance", "()Lcom/quadania/videoengine/VideoEngineImpl;"));
    jmethodID mid = (*env)->GetMethodID(env, cls, name, signature);
    jobject result = NULL;
    va_list args;
    va_start(args, signature);
    if (signature[strlen(signature) - 1] == 'V') {
        (*env)->CallVoidMethodV(env, engine, mid, args);
    } else {
        result = (*env)->CallObjectMethodV(env, engine, mid, args);
    }
    va_end(args);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_observerSomeoneVideo(JNIEnv *env, jobject thiz, jstring someOne, jboolean ignore, jobject configs)
{
    char who[TEXT_SIZE];
    LOG("observerSomeoneVideo(someOne=%s, ignore=%d)", text(env, someOne, who), ignore);
    callVideoEngine(env, "SwitchSomeOneView", "(Ljava/lang/String;)V", someOne);
    return initialised ? 0 : -1;
}

JNIEXPORT void JNICALL
Java_com_quadania_voiceengine_NativeVoiceEngine_deliverParamsFromMainThread(JNIEnv *env, jobject thiz, jint cmdType, jint errorCode, jstring dataPtr, jint size)
{
    char data[TEXT_SIZE];
    LOG("deliverParamsFromMainThread(cmdType=%d, errorCode=%d, data=%s, size=%d)", cmdType, errorCode, text(env, dataPtr, data), size);
    jclass cls = (*env)->FindClass(env, "com/quadania/voiceengine/ReceiveDataFromC");
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "GetData", "(IILjava/lang/String;I)V");
    (*env)->CallStaticVoidMethod(env, cls, mid, cmdType, errorCode, dataPtr, size);
}

/* ---------------------------------------------------------------- video */

typedef struct {
    int width, height, fps;    /* the capture format the engine offers */
} Factory;

typedef struct {
    jobject observer;          /* PeerConnection.Observer, a global reference */
} Observer;

typedef struct {
    Observer *observer;
    jlong sendingStream;       /* 0 while no local video is sent */
    jobject remoteStream;      /* the received MediaStream, a global reference */
    char someOne[TEXT_SIZE];   /* whose video is received */
} Connection;

static jlong lastHandle;       /* streams, sources and tracks get distinct handles from here */

static jlong newHandle(void)
{
    return ++lastHandle;
}

JNIEXPORT jboolean JNICALL
Java_org_webrtc_PeerConnectionFactory_initializeAndroidGlobals(JNIEnv *env, jclass cls, jobject ctx)
{
    LOG("initializeAndroidGlobals(context=%s)", ctx ? "set" : "null");
    return ctx != NULL;
}

JNIEXPORT jlong JNICALL
Java_org_webrtc_PeerConnectionFactory_nativeCreatePeerConnectionFactory(JNIEnv *env, jclass cls)
{
    Factory *factory = malloc(sizeof(Factory));
    factory->width = 640;
    factory->height = 480;
    factory->fps = 15;
    LOG("nativeCreatePeerConnectionFactory() = %p", (void *) factory);
    return (jlong) (intptr_t) factory;
}

JNIEXPORT jlong JNICALL
Java_org_webrtc_PeerConnectionFactory_nativeCreateObserver(JNIEnv *env, jclass cls, jobject jObserver)
{
    Observer *observer = malloc(sizeof(Observer));
    observer->observer = (*env)->NewGlobalRef(env, jObserver);
    LOG("nativeCreateObserver() = %p", (void *) observer);
    return (jlong) (intptr_t) observer;
}

JNIEXPORT jlong JNICALL
Java_org_webrtc_PeerConnectionFactory_nativeCreatePeerConnection(JNIEnv *env, jclass cls, jlong factory, jlong observer)
{
    Connection *pc = calloc(1, sizeof(Connection));
    pc->observer = (Observer *) (intptr_t) observer;
    LOG("nativeCreatePeerConnection(factory=%p, observer=%p) = %p", (void *) (intptr_t) factory, (void *) (intptr_t) observer, (void *) pc);
    return (jlong) (intptr_t) pc;
}

JNIEXPORT jlong JNICALL
Java_org_webrtc_PeerConnectionFactory_nativeCreateLocalMediaStream(JNIEnv *env, jclass cls, jlong factory, jstring label)
{
    char name[TEXT_SIZE];
    jlong stream = newHandle();
    LOG("nativeCreateLocalMediaStream(label=%s) = %lld", text(env, label, name), (long long) stream);
    return stream;
}

JNIEXPORT jlong JNICALL
Java_org_webrtc_PeerConnectionFactory_nativeCreateVideoSource(JNIEnv *env, jclass cls, jlong factory, jobject eglContext, jboolean isScreencast)
{
    jlong source = newHandle();
    LOG("nativeCreateVideoSource(isScreencast=%d) = %lld", isScreencast, (long long) source);
    return source;
}

JNIEXPORT void JNICALL
Java_org_webrtc_PeerConnectionFactory_nativeInitializeVideoCapturer(JNIEnv *env, jclass cls, jlong factory, jobject capturer, jlong source, jobject observer)
{
    LOG("nativeInitializeVideoCapturer(source=%lld)", (long long) source);
}

JNIEXPORT jlong JNICALL
Java_org_webrtc_PeerConnectionFactory_nativeCreateVideoTrack(JNIEnv *env, jclass cls, jlong factory, jstring id, jlong source)
{
    char name[TEXT_SIZE];
    jlong track = newHandle();
    LOG("nativeCreateVideoTrack(id=%s, source=%lld) = %lld", text(env, id, name), (long long) source, (long long) track);
    return track;
}

JNIEXPORT void JNICALL
Java_org_webrtc_PeerConnectionFactory_nativeSetVideoHwAccelerationOptions(JNIEnv *env, jclass cls, jlong factory, jobject local, jobject remote)
{
    LOG("nativeSetVideoHwAccelerationOptions(local=%s, remote=%s)", local ? "set" : "null", remote ? "set" : "null");
}

JNIEXPORT void JNICALL
Java_org_webrtc_PeerConnectionFactory_nativeThreadsCallbacks(JNIEnv *env, jclass cls, jlong handle)
{
    Factory *factory = (Factory *) (intptr_t) handle;
    LOG("nativeThreadsCallbacks(factory=%p)", (void *) factory);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "onNetworkThreadReady", "(III)V");
    (*env)->CallStaticVoidMethod(env, cls, mid, factory->width, factory->height, factory->fps);
}

JNIEXPORT jint JNICALL
Java_org_webrtc_PeerConnectionFactory_nativeGetVideoWidth(JNIEnv *env, jclass cls, jlong factory)
{
    LOG("nativeGetVideoWidth()");
    return ((Factory *) (intptr_t) factory)->width;
}

JNIEXPORT jint JNICALL
Java_org_webrtc_PeerConnectionFactory_nativeGetVideoHeight(JNIEnv *env, jclass cls, jlong factory)
{
    LOG("nativeGetVideoHeight()");
    return ((Factory *) (intptr_t) factory)->height;
}

JNIEXPORT jint JNICALL
Java_org_webrtc_PeerConnectionFactory_nativeGetVideoFps(JNIEnv *env, jclass cls, jlong factory)
{
    LOG("nativeGetVideoFps()");
    return ((Factory *) (intptr_t) factory)->fps;
}

JNIEXPORT void JNICALL
Java_org_webrtc_PeerConnectionFactory_nativeFreeFactory(JNIEnv *env, jclass cls, jlong factory)
{
    LOG("nativeFreeFactory(factory=%p)", (void *) (intptr_t) factory);
    free((Factory *) (intptr_t) factory);
}

static Connection *connectionOf(JNIEnv *env, jobject peerConnection)
{
    jclass cls = (*env)->GetObjectClass(env, peerConnection);
    return (Connection *) (intptr_t) (*env)->GetLongField(env, peerConnection,
            (*env)->GetFieldID(env, cls, "nativePeerConnection", "J"));
}

/* Hands the remote stream to the observer's onAddStream or onRemoveStream. */
static void notifyObserver(JNIEnv *env, Connection *pc, const char *name)
{
    jobject observer = pc->observer->observer;
    jclass cls = (*env)->GetObjectClass(env, observer);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, "(Lorg/webrtc/MediaStream;)V");
    (*env)->CallVoidMethod(env, observer, mid, pc->remoteStream);
}

static void stopReceiving(JNIEnv *env, Connection *pc)
{
    if (pc->remoteStream != NULL) {
        notifyObserver(env, pc, "onRemoveStream");
        (*env)->DeleteGlobalRef(env, pc->remoteStream);
        pc->remoteStream = NULL;
    }
}

JNIEXPORT void JNICALL
Java_org_webrtc_PeerConnection_close(JNIEnv *env, jobject thiz)
{
    Connection *pc = connectionOf(env, thiz);
    LOG("close(peerConnection=%p)", (void *) pc);
    pc->sendingStream = 0;
    stopReceiving(env, pc);
}

JNIEXPORT void JNICALL
Java_org_webrtc_PeerConnection_freePeerConnection(JNIEnv *env, jclass cls, jlong handle)
{
    Connection *pc = (Connection *) (intptr_t) handle;
    LOG("freePeerConnection(peerConnection=%p)", (void *) pc);
    if (pc->remoteStream != NULL) {
        (*env)->DeleteGlobalRef(env, pc->remoteStream);
    }
    free(pc);
}

JNIEXPORT void JNICALL
Java_org_webrtc_PeerConnection_freeObserver(JNIEnv *env, jclass cls, jlong handle)
{
    Observer *observer = (Observer *) (intptr_t) handle;
    LOG("freeObserver(observer=%p)", (void *) observer);
    (*env)->DeleteGlobalRef(env, observer->observer);
    free(observer);
}

JNIEXPORT jboolean JNICALL
Java_org_webrtc_PeerConnection_nativeStartSendLocalVideo(JNIEnv *env, jobject thiz, jlong stream)
{
    LOG("nativeStartSendLocalVideo(stream=%lld)", (long long) stream);
    connectionOf(env, thiz)->sendingStream = stream;
    return stream != 0;
}

JNIEXPORT void JNICALL
Java_org_webrtc_PeerConnection_nativeStopSendLocalVideo(JNIEnv *env, jobject thiz)
{
    LOG("nativeStopSendLocalVideo()");
    connectionOf(env, thiz)->sendingStream = 0;
}

JNIEXPORT jboolean JNICALL
Java_org_webrtc_PeerConnection_nativeSwitchVideoTrack(JNIEnv *env, jobject thiz, jlong stream, jboolean isCamera)
{
    LOG("nativeSwitchVideoTrack(stream=%lld, isCamera=%d)", (long long) stream, isCamera);
    return stream != 0;
}

JNIEXPORT void JNICALL
Java_org_webrtc_PeerConnection_nativeStartReceviceRemoteVideo(JNIEnv *env, jobject thiz)
{
    Connection *pc = connectionOf(env, thiz);
    LOG("nativeStartReceviceRemoteVideo() someOne=%s", pc->someOne[0] ? pc->someOne : "null");
    if (pc->remoteStream != NULL) {
        return;
    }
    jclass streamClass = (*env)->FindClass(env, "org/webrtc/MediaStream");
    jobject stream = (*env)->NewObject(env, streamClass,
            (*env)->GetMethodID(env, streamClass, "<init>", "(J)V"), newHandle());
    jclass trackClass = (*env)->FindClass(env, "org/webrtc/VideoTrack");
    jobject track = (*env)->NewObject(env, trackClass,
            (*env)->GetMethodID(env, trackClass, "<init>", "(J)V"), newHandle());
    (*env)->CallBooleanMethod(env, stream,
            (*env)->GetMethodID(env, streamClass, "addTrack", "(Lorg/webrtc/VideoTrack;)Z"), track);
    pc->remoteStream = (*env)->NewGlobalRef(env, stream);
    notifyObserver(env, pc, "onAddStream");
}

JNIEXPORT void JNICALL
Java_org_webrtc_PeerConnection_nativeStopReceviceRemoteVideo(JNIEnv *env, jobject thiz)
{
    LOG("nativeStopReceviceRemoteVideo()");
    stopReceiving(env, connectionOf(env, thiz));
}

JNIEXPORT void JNICALL
Java_org_webrtc_PeerConnection_nativeSetSomeOneView(JNIEnv *env, jobject thiz, jstring userName)
{
    Connection *pc = connectionOf(env, thiz);
    if (userName == NULL) {
        pc->someOne[0] = '\0';
    } else {
        text(env, userName, pc->someOne);
    }
    LOG("nativeSetSomeOneView(userName=%s)", userName ? pc->someOne : "null");
}

/* NativeVideoEngine: the engine drives VideoEngineImpl. */

#define VIEW "Landroid/view/SurfaceView;"

JNIEXPORT jobject JNICALL
Java_com_quadania_videoengine_NativeVideoEngine_createRenderView(JNIEnv *env, jobject thiz)
{
    LOG("createRenderView()");
    return callVideoEngine(env, "CreateRenderView", "()" VIEW);
}

JNIEXPORT void JNICALL
Java_com_quadania_videoengine_NativeVideoEngine_destroyRenderView(JNIEnv *env, jobject thiz, jobject view)
{
    LOG("destroyRenderView()");
    callVideoEngine(env, "destroyRenderView", "(" VIEW ")V", view);
}

JNIEXPORT jint JNICALL
Java_com_quadania_videoengine_NativeVideoEngine_observerSomeOneVideo(JNIEnv *env, jobject thiz, jstring username)
{
    char name[TEXT_SIZE];
    LOG("observerSomeOneVideo(username=%s)", text(env, username, name));
    callVideoEngine(env, "SwitchSomeOneView", "(Ljava/lang/String;)V", username);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_quadania_videoengine_NativeVideoEngine_startObserverRemoteVideo(JNIEnv *env, jobject thiz, jobject view)
{
    LOG("startObserverRemoteVideo()");
    callVideoEngine(env, "startObserverRemoteVideo", "(" VIEW ")V", view);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_quadania_videoengine_NativeVideoEngine_stopObserverRemoteVideo(JNIEnv *env, jobject thiz)
{
    LOG("stopObserverRemoteVideo()");
    callVideoEngine(env, "stopObserverRemoteVideo", "()V");
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_quadania_videoengine_NativeVideoEngine_observerLocalVideoWindow(JNIEnv *env, jobject thiz, jboolean isThumb, jobject view)
{
    LOG("observerLocalVideoWindow(isThumb=%d)", isThumb);
    callVideoEngine(env, "observerLocalVideo", "(Z" VIEW ")V", isThumb, view);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_quadania_videoengine_NativeVideoEngine_startSendVideo(JNIEnv *env, jobject thiz)
{
    LOG("startSendVideo()");
    callVideoEngine(env, "startSendVideo", "()V");
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_quadania_videoengine_NativeVideoEngine_stopSendVideo(JNIEnv *env, jobject thiz)
{
    LOG("stopSendVideo()");
    callVideoEngine(env, "stopSendLocalVideo", "()V");
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_quadania_videoengine_NativeVideoEngine_switchCamera(JNIEnv *env, jobject thiz, jint index)
{
    LOG("switchCamera(index=%d)", index);
    /* index is a camera facing: android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT is 1. */
    callVideoEngine(env, "switchCamera", "(Z)V", (jboolean) (index == 1));
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_quadania_videoengine_NativeVideoEngine_enableBeautify(JNIEnv *env, jobject thiz, jboolean enable)
{
    LOG("enableBeautify(enable=%d)", enable);
    callVideoEngine(env, "enableBeautify", "(Z)V", enable);
    return 0;
}
