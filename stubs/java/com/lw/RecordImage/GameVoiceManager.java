// Stand-in for the game voice recorder library that NativeVoiceEngine.register hands the activity
// to; that library can't be had. It only keeps the activity.
package com.lw.RecordImage;

import android.app.Activity;

public class GameVoiceManager {

    private static final GameVoiceManager instance = new GameVoiceManager();
    private Activity activity;

    public static GameVoiceManager GetIntance() {
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }
}
