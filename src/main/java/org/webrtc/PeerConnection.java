/*
 * Wraps a native peer connection handle and the native observer handle it was created with, and
 * forwards each Java call to a native method in the same library. Only the package-private
 * constructor builds instances, and PeerConnectionFactory.createPeerConnection uses it after
 * checking both handles. dispose ends the lifecycle by closing first, then freeing the connection,
 * then freeing the observer.
 */
package org.webrtc;

public class PeerConnection {

    /**
     * Native handle owned by this object and released in dispose; the observer handle below is
     * released there as well.
     */
    private final long nativePeerConnection;
    private final long nativeObserver;

    static {
        // The native methods of this class resolve only once this library is loaded, whichever
        // class is initialized first.
        System.loadLibrary("rtchatsdk");
    }

    /**
     * Passes the stream's native handle; the boolean is whatever the native call reports.
     */
    public boolean startSendLocalVideo(MediaStream stream) {
        return nativeStartSendLocalVideo(stream.nativeStream);
    }

    public boolean switchVideoTrack(MediaStream stream, boolean isCamera){
        return nativeSwitchVideoTrack(stream.nativeStream,isCamera);
    }

    public void setSomeOneView(String userName){
        nativeSetSomeOneView(userName);
    }


    public void startReceviceRemoteVideo() {
        nativeStartReceviceRemoteVideo();
    }

    public void stopSendLocalVideo() {
        nativeStopSendLocalVideo();
    }

    public void stopReceviceRemoteVideo() {
        nativeStopReceviceRemoteVideo();
    }


    /**
     * Callbacks for stream and track changes; the factory passes the observer to native code,
     * which creates the matching native observer.
     */
    public static interface Observer {

        void onAddTrack(MediaStream[] mediaStreams);

        void onAddStream(MediaStream mediaStream);

        void onRemoveStream(MediaStream mediaStream);

        void onRenegotiationNeeded();

    }

    /**
     * Package-private: both handles come from the factory, which has already checked that neither
     * is zero.
     */
    PeerConnection(long nativePeerConnection, long nativeObserver) {
        this.nativePeerConnection = nativePeerConnection;
        this.nativeObserver = nativeObserver;
    }

    public native void close();

    /**
     * Order matters: the connection is closed and freed before the observer it reports to is
     * freed.
     */
    public void dispose(){
        close();
        freePeerConnection(nativePeerConnection);
        freeObserver(nativeObserver);
    }


    //native
    private static native void freePeerConnection(long nativePeerConnection);

    /**
     * Package-private so the factory can free an observer when creating the connection fails.
     */
    static native void freeObserver(long nativeObserver);

    private native void nativeStopSendLocalVideo();

    private native boolean nativeStartSendLocalVideo(long nativeMediaStream);

    private native boolean nativeSwitchVideoTrack(long nativeMediaStream,boolean isCamera);

    private native void nativeStartReceviceRemoteVideo();

    private native void nativeStopReceviceRemoteVideo();

    private native void nativeSetSomeOneView(String userName);

}
