/*
 * Drives MainActivity under Robolectric and checks what it sends to the game by reading the lines
 * UnityPlayer logs under the tag "Unity", alongside shadow state for dialogs, toasts, permission
 * requests, the vibrator and process kills. The log is global, so each test reads it through
 * unity(), which also clears it; a later read then sees only calls made since the previous one.
 * Work that MainActivity posts to the main thread, such as dialogs and button listeners, shows up
 * only after the main looper is idled, so helpers idle it before a test reads results.
 */
package com.brirovik.hundredwarrior;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit makes a new instance for each test, so every test starts from its own activity,
     * already taken through setup() by this field.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    {
        // Field initializers run first, so this ID is set after the activity exists; tests that
        // still expect GetDeviceID(device-7) rely on the ID being read when the game asks for it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
    }

    /** What the game received, read from the Unity stand-in's log, and forgotten after. */
    private static List<String> unity() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            calls.add(item.msg);
        // Clearing here keeps one assertion's calls from leaking into the next, e.g. the
        // permission flow reads the log four times and expects only each step's own messages.
        ShadowLog.clear();
        return calls;
    }

    private List<String> deviceInfo() {
        // Model and OS version come from Robolectric's Build values rather than fixed strings, so
        // this list holds whatever SDK the test runs on.
        return Arrays.asList("MainManager.CountryCode(USA)", "MainManager.GetDeviceID(device-7)",
                "MainManager.VersCode(1)", "MainManager.VersionName(1.0)",
                "MainManager.DeviceModel(" + Build.MODEL + ")", "MainManager.OSVersion(" + Build.VERSION.RELEASE + ")",
                "MainManager.OnPermission(YES)");
    }

    /**
     * Quitting is expected to do both: finish the activity and kill the current process, which
     * ShadowProcess records.
     */
    private void assertQuit() {
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private void clickLatestDialog(int button) {
        // The click's effects run as posted work, so idling the looper is what makes them visible
        // to the caller.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The game calls in from its own thread, not Android's UI thread. */
    private static void fromGameThread(Runnable call) throws InterruptedException {
        // join() waits until the game thread has posted its work; only then does idling the main
        // looper run that work.
        Thread game = new Thread(call);
        game.start();
        game.join();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchHostsUnityWithoutTitle() {
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        assertNotNull(activity.vibration);
    }

    @Test
    public void forwardsConfigurationFocusAndMultipleKeysToUnity() {
        // Copying the current configuration changes only orientation, so "land" is the one
        // difference the forwarded call has to show.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        controller.windowFocusChanged(true);
        // ACTION_MULTIPLE with repeat count 3 is forwarded as onKeyMultiple(29, 3, ...), 29 being
        // KEYCODE_A; the plain ACTION_DOWN below adds no log line, which keeps the total at three.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        List<String> calls = unity();
        assertEquals(3, calls.size());
        assertTrue(calls.get(0).startsWith("configurationChanged(") && calls.get(0).contains("land"));
        assertEquals("windowFocusChanged(true)", calls.get(1));
        assertTrue(calls.get(2).startsWith("onKeyMultiple(29, 3, "));
    }

    @Test
    public void countryIsTheLocalesIso3Code() {
        // Robolectric's default locale is en-US, whose ISO3 country is "USA"; qualifiers apply
        // only to an activity set up afterwards, hence the fresh activities below.
        assertEquals("USA", activity.getConutry());
        RuntimeEnvironment.setQualifiers("ko-rKR");
        assertEquals("KOR", Robolectric.setupActivity(MainActivity.class).getConutry());
        RuntimeEnvironment.setQualifiers("ko");
        // A language with no region has an empty country, and its ISO3 code is the empty string.
        assertEquals("", Robolectric.setupActivity(MainActivity.class).getConutry());
    }

    @Test
    public void noCheatDisablesGameOncePerListedPackage() {
        activity.noCheat();
        assertEquals(0, unity().size());
        for (String name : new String[] {"org.aqua.gg.pro", "cn.mc.sq", "com.example.notes"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        // Three packages are installed but two DisableGame messages are expected, one for each of
        // the first two names; com.example.notes adds none.
        activity.noCheat();
        assertEquals(Arrays.asList("ManagerGroup.DisableGame(YES)", "ManagerGroup.DisableGame(YES)"), unity());
    }

    @Test
    public void noRootingDisablesGameWhenSuLaunches() {
        // Under Robolectric a single DisableGame message is expected straight away from one call.
        activity.noRooting();
        assertEquals(Arrays.asList("ManagerGroup.DisableGame(YES)"), unity());
        assertArrayEquals(new String[] {"/system/bin/su", "/system/xbin/su", "/system/app/SuperUser.apk",
                "/data/data/com.noshufou.android.su"}, activity.RootFilesPath);
    }

    @Test
    public void requestAccountSendsDeviceInfoInOrder() {
        activity.RequestAccount();
        assertEquals(deviceInfo(), unity());
    }

    @Test
    public void permissionFlow() {
        // With READ_PHONE_STATE not yet granted, the activity must ask for it with request code
        // 124 and tell the game nothing until an answer arrives.
        activity.OnPermissonOK();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(124, request.requestCode);
        assertEquals(Arrays.asList(permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));
        assertEquals(0, unity().size());

        String[] phoneState = {permission.READ_PHONE_STATE};
        activity.onRequestPermissionsResult(124, phoneState, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(deviceInfo(), unity());
        // A denied result for code 124 sends OnPermissionResult(OKAY) instead of the device info.
        activity.onRequestPermissionsResult(124, phoneState, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("ManagerGroup.OnPermissionResult(OKAY)"), unity());
        activity.onRequestPermissionsResult(225, phoneState, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(deviceInfo(), unity());
        // Empty arrays for code 225 produce the "Permission Denied." dialog and no Unity call.
        activity.onRequestPermissionsResult(225, new String[0], new int[0]);
        assertEquals("Permission Denied.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Once the permission is already held, OnPermissonOK skips the request and sends the
        // device info directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.READ_PHONE_STATE);
        activity.OnPermissonOK();
        assertEquals(deviceInfo(), unity());

        activity.OnPermissonCancle();
        assertQuit();
    }

    @Test
    public void unityQuitDialogSavesThenQuitsOrCancels() {
        // The save message goes out before any choice is made; the dialog only exists after the
        // looper is idled.
        activity.OnUnityQuit("Quit?", "Yes", "No");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("UserDataManager.OnSaveMyData(OKAY)"), unity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit?", shadowOf(dialog).getMessage());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        // Choosing No reports OnSaveMyData(Cancel), closes the dialog and leaves the activity
        // running.
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("UserDataManager.OnSaveMyData(Cancel)"), unity());
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.OnUnityQuit("Quit?", "Yes", "No");
        ShadowLooper.idleMainLooper();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertQuit();
    }

    @Test
    public void finishMessageQuitsOnlyWhenConfirmed() throws InterruptedException {
        // Called from a separate thread first, then from the test thread, to check that both paths
        // reach a dialog.
        fromGameThread(activity::FinishMessage);
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.FinishMessage();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertQuit();
    }

    @Test
    public void applicationQuitFinishesAndKills() {
        activity.OnApplicationQuit();
        assertQuit();
    }

    @Test
    public void noticesShowDialogAndToast() throws InterruptedException {
        fromGameThread(() -> activity.ShowLogUnity("low memory"));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("NOTICS", shadowOf(notice).getTitle());
        assertEquals("low memory", shadowOf(notice).getMessage());
        // The toast text is "Unity Log" directly followed by the message, with no separator.
        assertEquals("Unity Loglow memory", ShadowToast.getTextOfLatestToast());
        fromGameThread(() -> activity.OnShowToast("saved"));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendMessagePassesThroughToUnity() {
        // Arguments go through unchanged as target.method(params).
        activity.sendMessage("Shop", "Buy", "sword");
        assertEquals(Arrays.asList("Shop.Buy(sword)"), unity());
    }

    @Test
    public void vibrationRunsForTheGivenTimeOrPatternAndCancels() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // With no argument, a 100 ms vibration is expected.
        activity.vibration.vibrate();
        assertEquals(100, vibrator.getMilliseconds());
        activity.vibration.vibrate(250);
        assertEquals(250, vibrator.getMilliseconds());
        // The pattern alternates wait and vibrate times in milliseconds; repeat index 1 loops from
        // the second entry.
        activity.vibration.vibrate(new long[] {0, 50, 30, 50}, 1);
        assertArrayEquals(new long[] {0, 50, 30, 50}, vibrator.getPattern());
        assertEquals(1, vibrator.getRepeat());
        assertTrue(activity.vibration.hasVibrator());
        assertTrue(vibrator.isVibrating());
        activity.vibration.cancel();
        assertFalse(vibrator.isVibrating());
    }
}
