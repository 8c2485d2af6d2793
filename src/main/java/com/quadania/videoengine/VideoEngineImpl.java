/*
 * Wraps the RTChatVideoClient singleton for video chat. Init builds one shared EGL context and
 * hands it to the client's peer connection factory, and CreateRenderView binds each render view to
 * that same context. The other calls forward to the client only while it exists. Callers set the
 * context, then call Init, then create views and start or stop local and remote video. release
 * tears down the EGL base and the client, so a later Init rebuilds both, and the client's event
 * callbacks keep isInitial current.
 */
package com.quadania.videoengine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.SurfaceView;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;

public class VideoEngineImpl implements RTChatVideoClient.RTChatVideoEvents {

    private static final String TAG = "VideoEngineImpl";
    private RTChatVideoClient rtchatvideoclient = null;
    private Context mContext;
    private EglBase rootEglBase = null;
    private boolean isInitial = false;
    /**
     * Static, so an activity stored through startScreenCapture is shared by all instances.
     */
    private static Activity activity;
    private final static int CAPTURE_PERMISSION_REQUEST_CODE = 1001;
    //是否开启美颜
    public static boolean enableBeautify = false;
    /**
     * Returns 0 and does nothing below API 19, otherwise 1. Only the first call after construction
     * or release creates the EGL base and factory; later calls return 1 without rebuilding.
     * setContext must come first because the factory receives mContext.
     */
    public int Init(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {//录屏需要21以上的版本,初始化化需要增加19版本以上限制
            return 0;
        }
        if(rootEglBase == null){
            rootEglBase = EglBase.create();
            rtchatvideoclient = RTChatVideoClient.getInstance();
            rtchatvideoclient.createPeerConnectionFactory(mContext, false, this, rootEglBase.getEglBaseContext());
        }

        return 1;
    }

    public void setContext(Context context){
        mContext = context;
    }

    /**
     * The consent result reaches the activity's onActivityResult with request code 1001 and must
     * be passed on to onActivityResult below together with a render view.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void startScreenCapture(Activity activity) {
        this.activity = activity;
        MediaProjectionManager mediaProjectionManager =(MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), CAPTURE_PERMISSION_REQUEST_CODE);
    }



    /**
     * Does nothing until Init has created the client; the view is cast, so it must be a
     * SurfaceViewRenderer such as one from CreateRenderView.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data,SurfaceView surfaceview) {
        if (rtchatvideoclient != null) {
            rtchatvideoclient.onActivityResult(requestCode, resultCode, data,(SurfaceViewRenderer)surfaceview);
        }
    }

    /**
     * Returns null without a context; otherwise the renderer is initialised on the shared EGL
     * context, so Init must have run first.
     */
    public SurfaceView CreateRenderView(){
        if(mContext==null) return null;
        SurfaceViewRenderer mSurfaceView = new SurfaceViewRenderer(mContext);
        mSurfaceView.init(mContext, rootEglBase.getEglBaseContext(), null);
        return mSurfaceView;
    }

    /**
     * With no client, neither the client nor the static flag changes.
     */
    public void enableBeautify(boolean enableBeautify){
        if(rtchatvideoclient != null) {
            rtchatvideoclient.enableBeautify(enableBeautify);
            this.enableBeautify = enableBeautify;
        }
    }

    public static VideoEngineImpl getInstance(){
        return instance;
    }

    public void destroyRenderView(SurfaceView surfaceview){
        if(surfaceview != null){
            SurfaceViewRenderer mSurfaceView = (SurfaceViewRenderer)surfaceview;
            mSurfaceView.release();
        }
    }

    /**
     * Both fields are nulled so later forwarding calls do nothing and the next Init recreates
     * them.
     */
    public void release(){
        if(rootEglBase!=null) {
            rootEglBase.release();
            rootEglBase = null;
        }

        if(rtchatvideoclient != null) {
            rtchatvideoclient.close();
            rtchatvideoclient = null;
        }
    }

    public void switchCamera(boolean toFrontCamera){
        if(rtchatvideoclient != null) {
            rtchatvideoclient.switchCamera(toFrontCamera);
        }
    }

    /**
     * A null or empty name is passed to the client as null.
     */
    public void SwitchSomeOneView(final String userName){
        if(rtchatvideoclient != null)
        {
            if (userName != null && !userName.isEmpty())
            {
                rtchatvideoclient.setSomeOneView(userName);
            } else
            {
                rtchatvideoclient.setSomeOneView(null);
            }
        }
    }

    public void startObserverRemoteVideo(SurfaceView surfaceview){
        if(rtchatvideoclient!=null) {
            rtchatvideoclient.startRecevieRemoteVideo((SurfaceViewRenderer)surfaceview);
        }
    }

    public void stopObserverRemoteVideo(){
        if(rtchatvideoclient!=null) {
            rtchatvideoclient.stopReceviceRemoteVideo();
        }
    }

    public void startSendVideo()
    {
        if (rtchatvideoclient!=null)
        {
            rtchatvideoclient.startSendLocalVideo();
        }
    }

    public void stopSendLocalVideo(){
        if (rtchatvideoclient!= null)
        {
            rtchatvideoclient.stopSendLocalVideo();
        }
    }


    public void observerLocalVideo(boolean flag, SurfaceView surfaceview) {
        if (null != rtchatvideoclient) {
            rtchatvideoclient.enableLocalView(flag, (SurfaceViewRenderer)surfaceview);
        }
    }

    @Override
    public void onConnectionClosed() {
        isInitial = false;
    }

    @Override
    public void onInitSuccess() {
        isInitial = true;
    }

    @Override
    public void onConnectionError(String s) {

    }

    private static final VideoEngineImpl instance = new VideoEngineImpl();
}
