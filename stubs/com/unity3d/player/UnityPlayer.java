/*
 * A plain stand-in for the Unity engine's player view, so that the project's code runs without
 * Unity. It only logs, under the tag "Unity", one line for each call it receives: that log is what
 * the game would have received.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /**
     * Only logs here. In Unity it calls the named GameObject's method.
     */
    public static void UnitySendMessage(String target, String method, String params) {
        Log.i("Unity", target + "." + method + "(" + params + ")");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i("Unity", "configurationChanged(" + newConfig + ")");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i("Unity", "windowFocusChanged(" + hasFocus + ")");
    }

    /** Logs the key and returns false: the stand-in handles no input. */
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        Log.i("Unity", "onKeyMultiple(" + keyCode + ", " + repeatCount + ", " + event + ")");
        return false;
    }
}
