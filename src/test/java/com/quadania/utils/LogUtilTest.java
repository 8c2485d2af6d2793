/*
 * Checks LogUtil through the shared debug switch set by NativeVoiceEngine.setDebugLogEnabled.
 * Debug, verbose and info lines appear only when the switch is on, while warnings and errors
 * always appear. Every line goes under the RTChatSDK tag, with the caller's tag prefixed in
 * brackets and a tab, or with no prefix when the tag is empty. startMethod and endMethod time a
 * span and append the elapsed milliseconds. tearDown turns the switch off because it is static and
 * outlives the test.
 */
package com.quadania.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.quadania.voiceengine.NativeVoiceEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @After
    public void tearDown() {
        NativeVoiceEngine.setDebugLogEnabled(false);
    }

    private static List<ShadowLog.LogItem> logs() {
        return ShadowLog.getLogsForTag("RTChatSDK");
    }

    @Test
    public void debugSwitchGatesDebugLinesButNotWarnings() {
        NativeVoiceEngine.setDebugLogEnabled(false);
        LogUtil.d("Tag", "hidden");
        LogUtil.v("Tag", "hidden");
        LogUtil.i("Tag", "hidden");
        LogUtil.w("Tag", "warning");
        LogUtil.e("", "error");
        assertEquals(2, logs().size());
        assertEquals(Log.WARN, logs().get(0).type);
        assertEquals("[Tag]\twarning", logs().get(0).msg);
        assertEquals("error", logs().get(1).msg);

        NativeVoiceEngine.setDebugLogEnabled(true);
        LogUtil.d("Tag", "shown");
        LogUtil.v("Tag", "shown");
        LogUtil.i("Tag", "shown");
        // Three more lines on top of the earlier two make five, and index 2 is the first debug
        // line.
        assertEquals(5, logs().size());
        assertEquals("[Tag]\tshown", logs().get(2).msg);
    }

    @Test
    public void endMethodAppendsTheMillisecondsSinceStartMethod() throws InterruptedException {
        NativeVoiceEngine.setDebugLogEnabled(true);
        LogUtil.startMethod();
        Thread.sleep(25);
        LogUtil.endMethod("Amr", "decode ");
        String msg = logs().get(0).msg;
        assertTrue(msg, msg.matches("\\[Amr\\]\tdecode \\d+"));
        // The number after the last space is the elapsed time, which must be at least the 25 ms
        // slept.
        assertTrue(msg, Long.parseLong(msg.substring(msg.lastIndexOf(' ') + 1)) >= 25);
    }
}
