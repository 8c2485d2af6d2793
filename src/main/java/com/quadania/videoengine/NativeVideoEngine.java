/*
 * An eagerly created singleton whose methods all call into native code. They create and destroy
 * render views, pick whose remote video to watch, show the local preview, start and stop sending,
 * switch camera and toggle beautify. No library is loaded in this class, so the methods only link
 * once a library that provides them has been loaded.
 */
package com.quadania.videoengine;

import android.view.SurfaceView;

public class NativeVideoEngine {

    private static final String TAG = "NativeVideoEngine";

    //////////////////////////////////////////////////////////////////
    //Factory Method
    private static final NativeVideoEngine instance = new NativeVideoEngine();

    public static NativeVideoEngine getInstance(){
        return instance;
    }
    //////////////////////////////////////////////////////////////////

    public native SurfaceView createRenderView();
    public native void destroyRenderView(SurfaceView view);
    public native int observerSomeOneVideo(String username);
    public native int startObserverRemoteVideo(SurfaceView view);
    public native int stopObserverRemoteVideo();
    public native int observerLocalVideoWindow(boolean isThumb, SurfaceView thumbView);
    public native int stopSendVideo();
    public native int startSendVideo();
    public native int switchCamera(int index);
    public native int enableBeautify(boolean enable);
}
