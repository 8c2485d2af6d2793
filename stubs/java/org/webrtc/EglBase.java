// Stand-in for the customized WebRTC Java layer: holds a plain context object in place of a real
// EGL context, since the renderer is not rebuilt here.
package org.webrtc;

public class EglBase {

    public static class Context {
    }

    private Context eglBaseContext;

    private EglBase(Context eglBaseContext) {
        this.eglBaseContext = eglBaseContext;
    }

    public static EglBase create() {
        return new EglBase(new Context());
    }

    // A real EGL base would share textures with sharedContext; this one gets a context of its own.
    public static EglBase create(Context sharedContext) {
        return new EglBase(new Context());
    }

    public Context getEglBaseContext() {
        return eglBaseContext;
    }

    public void release() {
        eglBaseContext = null;
    }
}
