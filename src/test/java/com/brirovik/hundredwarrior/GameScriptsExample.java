package com.brirovik.hundredwarrior;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Android (here Robolectric) launches MainActivity, then this plays the game scripts'
 * part, making a few of their calls and printing what came back.
 * Run with: mvn test -Dtest=GameScriptsExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameScriptsExample {
    @Test
    public void play() {
        // setup() runs create, start and resume, so the activity and its UnityPlayer exist before
        // the game's calls.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.RequestAccount();
        activity.OnShowToast("Welcome, warrior");
        activity.OnUnityQuit("Quit the game?", "Yes", "No");
        // Runs what the calls posted to the main thread; without it, the dialog read below may not
        // exist yet.
        ShadowLooper.idleMainLooper();

        // Each line logged under "Unity" is one message the game received.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            System.out.println("Unity received: " + item.msg);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText()
                + " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                + "] [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
    }
}
