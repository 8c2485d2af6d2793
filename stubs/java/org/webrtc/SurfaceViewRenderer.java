// Stand-in for the customized WebRTC Java layer: a plain SurfaceView that keeps what it is given;
// it draws no frames, as the renderer is not rebuilt here.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {

    private static final String TAG = "SurfaceViewRenderer";
    EglBase.Context eglContext;
    boolean beautify;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(Context context, EglBase.Context sharedContext, Object rendererEvents) {
        eglContext = sharedContext;
    }

    public void enableBeautify(boolean enabled) {
        Logging.d(TAG, "enableBeautify " + enabled);
        beautify = enabled;
    }

    public void release() {
        Logging.d(TAG, "release");
        eglContext = null;
    }
}
