/*
 * Creates a native factory and builds peer connections, local media streams, video sources and
 * video tracks on it, passing its native handle to each static native call. The optional
 * hardware-acceleration setup keeps two EGL wrappers, and createVideoSource later uses the local
 * one's context. Video width, height and frame rate are kept in static fields written by
 * onNetworkThreadReady, while the instance getters ask native code each time. dispose frees the
 * native factory and releases any EGL wrappers.
 */
package org.webrtc;

public class PeerConnectionFactory {

    private static final String TAG = "PeerConnectionFactory";
    /**
     * Written only in the static initializer; volatile makes the result visible to all threads.
     */
    private static volatile boolean nativeLibLoaded;

    /**
     * These stay 0, the static int default, until onNetworkThreadReady writes them; they are
     * shared by every factory.
     */
    public static int videoWidth;
    public static int videoHeight;
    public static int videoFps;

    static {
        // Load the native library; remember whether it succeeded.
        try {
            System.loadLibrary("rtchatsdk");
            nativeLibLoaded = true;
        } catch (UnsatisfiedLinkError t) {
            // Only UnsatisfiedLinkError is caught, so the class still initializes, but any native
            // call made afterwards throws that error.
            nativeLibLoaded = false;
        }
    }



    public static native boolean initializeAndroidGlobals(
            Object context);


    /**
     * Non-zero after construction; every instance method passes it to native code.
     */
    private final long nativeFactory;
    /**
     * Set only by setVideoHwAccelerationOptions; while it is null, createVideoSource passes a null
     * EGL context.
     */
    private EglBase localEglbase;
    private EglBase remoteEglbase;

    public PeerConnectionFactory() {
        // A zero handle means native creation failed, so the constructor throws rather than
        // leaving an unusable object.
        nativeFactory = nativeCreatePeerConnectionFactory();
        if (nativeFactory == 0) {
            throw new RuntimeException("Failed to initialize PeerConnectionFactory!");
        }
    }

    public PeerConnection createPeerConnection(PeerConnection.Observer observer) {
        // The observer is created first because the connection needs its handle. If either step
        // returns 0, the method returns null, and a connection failure first frees the observer
        // already made.
        long nativeObserver = nativeCreateObserver(observer);
        if (nativeObserver == 0)
            return null;
        long nativePeerConnection = nativeCreatePeerConnection(nativeFactory, nativeObserver);
        if (nativePeerConnection == 0) {
            PeerConnection.freeObserver(nativeObserver);
            return null;
        }
        return new PeerConnection(nativePeerConnection, nativeObserver);
    }

    public MediaStream createLocalMediaStream(String id) {
        return new MediaStream(nativeCreateLocalMediaStream(nativeFactory, id));
    }

    /**
     * The native track source is created with the local EGL context (or null) and the screencast
     * flag. Its handle is wrapped in a capturer observer, native code initializes the capturer
     * with that observer, and the VideoSource returned wraps the same handle.
     */
    public VideoSource createVideoSource(VideoCapturer cap){
        EglBase.Context eglContext = localEglbase == null ? null : localEglbase.getEglBaseContext();
        long nativeAndroidVideoTrackSource = nativeCreateVideoSource(nativeFactory, eglContext, cap.isScreencast());
        VideoCapturer.CapturerObserver capturerObserver = new VideoCapturer.AndroidVideoTrackSourceObserver(nativeAndroidVideoTrackSource);
        nativeInitializeVideoCapturer(nativeFactory, cap, nativeAndroidVideoTrackSource, capturerObserver);

        return new VideoSource(nativeAndroidVideoTrackSource);
    }

    public VideoTrack createVideoTrack(String id, VideoSource videoSource){
        return new VideoTrack(nativeCreateVideoTrack(nativeFactory, id, videoSource.nativeSource));
    }

    /**
     * Calling this again releases the earlier wrappers before creating new ones from the given
     * contexts; both new contexts are then passed to native code.
     */
    public void setVideoHwAccelerationOptions(
            EglBase.Context localEglContext, EglBase.Context remoteEglContext) {
        if (localEglbase != null) {
            Logging.w(TAG, "Egl context already set.");
            localEglbase.release();
        }
        if (remoteEglbase != null) {
            Logging.w(TAG, "Egl context already set.");
            remoteEglbase.release();
        }
        localEglbase = EglBase.create(localEglContext);
        remoteEglbase = EglBase.create(remoteEglContext);
        nativeSetVideoHwAccelerationOptions(nativeFactory, localEglbase.getEglBaseContext(), remoteEglbase.getEglBaseContext());
    }


    public void dispose() {
        // Frees the native factory before releasing the EGL wrappers; the handle field is left
        // unchanged.
        nativeFreeFactory(nativeFactory);
        if (localEglbase != null) {
            localEglbase.release();
        }
        if (remoteEglbase != null) {
            remoteEglbase.release();
        }
    }

    /**
     * Writes the static fields read through videoWidth, videoHeight and videoFps.
     */
    private static void onNetworkThreadReady(int width, int height, int fps) {
        videoWidth=width;
        videoHeight=height;
        videoFps=fps;
    }



    public void threadsCallbacks() {
        nativeThreadsCallbacks(nativeFactory);
    }

    /**
     * Asks native code on each call instead of reading the static fields.
     */
    public int getVideoWidth() {
        return nativeGetVideoWidth(nativeFactory);
    }

    public int getVideoHeight() {
        return nativeGetVideoHeight(nativeFactory);
    }

    public int getVideoFps() {
        return nativeGetVideoFps(nativeFactory);
    }

    private static native long nativeCreatePeerConnectionFactory();

    private static native long nativeCreateObserver(PeerConnection.Observer observer);

    private static native long nativeCreatePeerConnection(long nativeFactory, long nativeObserver);

    private static native long nativeCreateLocalMediaStream(long nativeFactory, String label);

    private static native long nativeCreateVideoSource(
            long nativeFactory, EglBase.Context eglContext, boolean isScreencast);

    private static native void nativeInitializeVideoCapturer(long nativeFactory,
                                                             VideoCapturer videoCapturer, long nativeAndroidVideoTrackSource,
                                                             VideoCapturer.CapturerObserver nativeCapturerObserver);

    private static native long nativeCreateVideoTrack(long nativeFactory, String id, long nativeSource);

    private static native void nativeSetVideoHwAccelerationOptions(
            long nativeFactory, Object localEGLContext, Object remoteEGLContext);

    private static native void nativeThreadsCallbacks(long nativeFactory);

    private static native int nativeGetVideoWidth(long nativeFactory);

    private static native int nativeGetVideoHeight(long nativeFactory);

    private static native int nativeGetVideoFps(long nativeFactory);

    private static native void nativeFreeFactory(long nativeFactory);


}
