/*
 * Hosts the Unity player and links it to Android: public methods take plain strings, and results
 * go back through UnityPlayer.UnitySendMessage to objects named ManagerGroup, MainManager and
 * UserDataManager. Two integrity checks, an installed-package scan and a root probe, send
 * DisableGame to ManagerGroup when they find a match. The permission path runs from OnPermissonOK
 * to sendMarshmellowPermission, which either requests READ_PHONE_STATE or goes straight to
 * SendAccountInfo; onRequestPermissionsResult picks the path up again after a request. Dialog,
 * toast and quit helpers build their UI on the UI thread, and quitting calls finish and then kills
 * the process.
 */
package com.brirovik.hundredwarrior;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MainActivity extends UnityPlayerActivity {

	// Runtime Permission check
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	
	
	/**
	 * Request codes handled as separate cases in onRequestPermissionsResult;
	 * sendMarshmellowPermission sends only REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS.
	 */
	private static final int REQEUEST_READ_STORAGE = 223;
	private static final int REQEUEST_READ_GETACCOUNT = 224;
	private static final int REQUEST_READ_PHONE_STATE_PERMISSION = 225;
	private TelephonyManager m_tele = null;
	
	private String strRegId = null; 
	
    /**
     * bPush and bBack are static, so they outlive one activity instance and are reset on each
     * create. requestWindowFeature only works before content is added, so it comes ahead of
     * super.onCreate.
     */
    protected void onCreate(Bundle savedInstanceState)
    {	
    	
        bPush = false;
        bBack = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);        
        vibration = new Vibration(this);
    }

    
    /**
     * Returns the three-letter ISO country code of the current configuration's locale; for
     * example, a ko_KR locale gives "KOR".
     */
    public String getConutry()
    {    	
    	return getResources().getConfiguration().locale.getISO3Country();
    }

	/**
	 * Scans every installed application and sends DisableGame once per match, so several matching
	 * packages send several messages. indexOf is a substring test, so a listed name also matches
	 * any longer package name that contains it.
	 */
	protected void noCheat(){
        final List<ApplicationInfo> appList = getPackageManager().getInstalledApplications(0);
        final int size = appList.size();
        for(int i = 0; i < size; i++){
            if(appList.get(i).packageName.indexOf("com.android.xxx") != -1
            || appList.get(i).packageName.indexOf("mon.blue.warcat340") != -1
            || appList.get(i).packageName.indexOf("mon.blue.warcat521") != -1
            || appList.get(i).packageName.indexOf("mon.blue.warcat520") != -1
            || appList.get(i).packageName.indexOf("mon.blue.warcat510") != -1
            || appList.get(i).packageName.indexOf("mon.blue.warcat500") != -1
            || appList.get(i).packageName.indexOf("mon.blue.warcat400") != -1
            || appList.get(i).packageName.indexOf("mon.blue.warcat331") != -1
            || appList.get(i).packageName.indexOf("mon.blue.warcat310") != -1
            || appList.get(i).packageName.indexOf("mon.blue.warcat203") != -1
            || appList.get(i).packageName.indexOf("mon.blue.warcat332") != -1
            || appList.get(i).packageName.indexOf("com.google.android.xyz") != -1
            || appList.get(i).packageName.indexOf("idv.aqua.bulldog") != -1
            || appList.get(i).packageName.indexOf("com.google.android.kkk") != -1
            || appList.get(i).packageName.indexOf("com.cih.game_cih") != -1
            || appList.get(i).packageName.indexOf("com.cih.gamecih") != -1
        	|| appList.get(i).packageName.indexOf("cn.maocai.gamekiller") != -1
        	|| appList.get(i).packageName.indexOf("cn.luomao.gamekiller") != -1
        	|| appList.get(i).packageName.indexOf("com.cih.gamecih2") != -1
        	|| appList.get(i).packageName.indexOf("co.kr.fuckingdetect") != -1
        	|| appList.get(i).packageName.indexOf("cn.mc.sq") != -1
        	|| appList.get(i).packageName.indexOf("org.aqua.gg") != -1
        	|| appList.get(i).packageName.indexOf("com.bluestacks.home") != -1
        	|| appList.get(i).packageName.indexOf("com.cih.gamecih2co.kr.fuckingdetect") != -1
        	|| appList.get(i).packageName.indexOf("org.aqua.gg") != -1
        	|| appList.get(i).packageName.indexOf("com.bluestacks.home") != -1
            || appList.get(i).packageName.indexOf("com.android.ggjb") != -1)
            {
            	UnityPlayer.UnitySendMessage("ManagerGroup", "DisableGame", "YES");
            }
        }        
    }
    
    /**
     * The concatenation turns the external storage File into its path string once, when the class
     * loads.
     */
    public static final String ROOT_PATH = "" + Environment.getExternalStorageDirectory();
    public static final String ROOTING_PATH_1 = "/system/bin/su";
    public static final String ROOTING_PATH_2 = "/system/xbin/su";
    public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
    /**
     * Static, so every instance shares them; onCreate resets both to false.
     */
    public static boolean bPush;
    public static boolean bBack;
    
    /**
     * The absolute locations of the usual root files.
     */
    public String[] RootFilesPath = {ROOTING_PATH_1, ROOTING_PATH_2, ROOTING_PATH_3, ROOTING_PATH_4};
    // Rooting check: disables the game on rooted devices
	protected void noRooting(){
		boolean isRootFlag = false;
		
		// exec succeeds only if an su binary can be launched; the process is destroyed at once
		// because only a successful launch matters. An IOException leaves the flag false.
		try {
			Runtime.getRuntime().exec("su").destroy();
			isRootFlag = true;
		} catch(IOException e){
		}
		
		// The file probe runs only when the exec test did not detect root.
		if( !isRootFlag )
		{
			isRootFlag = checkRootingFiles( createFiles( RootFilesPath) );
		}
		
		if( isRootFlag )
		{
			UnityPlayer.UnitySendMessage("ManagerGroup", "DisableGame", "YES");
		}		
		
	}
	
	/**
	 * Builds one File per path, keeping the input order; an empty array gives an empty array.
	 */
	private File[] createFiles(String[] sfiles){
		File[] rootingFiles = new File[ sfiles.length ];
		for( int i=0; i<sfiles.length; i++ ){
			rootingFiles[i] = new File( sfiles[i] );
		}
		return rootingFiles;
	}
	/**
	 * Returns true at the first entry that is non-null and exists as a regular file, and the loop
	 * breaks there. A path that exists as a directory does not count, and empty input returns
	 * false.
	 */
	private boolean checkRootingFiles(File... file){
		boolean result = false;
		for( File f : file ){
			if( f != null && f.exists() && f.isFile() ){
				result = true;
				break;
			} else {
				result = false;
			}
		}
		return result;
	}
	public Vibration vibration;
	
	/**
	 * Both SDK branches call SendAccountInfo directly, so no runtime permission request starts
	 * from here.
	 */
	void RequestAccount()
	{
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
		{			
			SendAccountInfo();
		}
		else
		{
			SendAccountInfo();
		}
		
	}

    // 종료시 앱 종료한다.
	protected void OnApplicationQuit()
    {		
		// finish alone would leave the process, and the Unity runtime in it, alive; killProcess
		// ends it.
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
    
	
    @Override
    protected void onDestroy ()
    {
       super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Configuration and focus changes are passed on to the Unity player after the platform has
        // handled them.
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events, which carry a repeat count or a character string, go to the
        // Unity player; every other action takes the normal dispatch path.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.onKeyMultiple(event.getKeyCode(), event.getRepeatCount(), event);
        return super.dispatchKeyEvent(event);
    }

    
    /**
     * Lets callers that hold the activity reach a Unity object by its name, a method and a string
     * argument.
     */
    public void sendMessage(String target, String method, String params)
    {
    	UnityPlayer.UnitySendMessage(target, method, params);
    }
    
    
    /**
     * The save request goes out before the dialog is shown. The dialog's confirm button kills the
     * process, and its cancel button sends OnSaveMyData again, with "Cancel".
     */
    @SuppressLint("HandlerLeak")
    @JavascriptInterface
    public void OnUnityQuit(final String Msg, final String strYes, final String strNo)
    {
    	UnityPlayer.UnitySendMessage("UserDataManager", "OnSaveMyData", "OKAY");
		runOnUiThread(new Runnable() {
	           @Override
	           @JavascriptInterface
	           public void run() {
	        	   //popup to be displayed
	        	   	alertMessage(Msg, strYes, strNo);
	           }
	      });

	    
    }

    @SuppressLint("HandlerLeak")
    @JavascriptInterface
    public void ShowLogUnity(final String arg0)
    {
		// Like OnUnityQuit, this can be called from another thread, so the dialog and toast are
		// made on the UI thread.
		runOnUiThread(new Runnable() {
	           @Override
	           public void run() {
	        	   // The same text appears as a dialog and as a short toast prefixed with "Unity
	        	   // Log", with no separating space.
	        	   auSmartAlram(arg0);
	        	   Toast.makeText(MainActivity.this, "Unity Log" + arg0, Toast.LENGTH_SHORT).show();
	           }
	      });
    }
    
    public void FinishMessage()
    {

        // The dialog asks whether to quit the program; confirming ends the process, and cancelling
        // closes the dialog. It is made on the UI thread, as the caller's thread may be another.
        runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(MainActivity.this)
                .setMessage("프로그램을 종료하시겠습니까?")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	finish();
                		android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    // Empty handler: a button press already dismisses the dialog, so there is
                    // nothing more to do.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
            }
        });
    }

    @JavascriptInterface
    public void alertMessage(String Msg, String strYes, String strNo){

        // Built on UnityPlayer.currentActivity rather than this, and must run on the UI thread;
        // OnUnityQuit reaches it through runOnUiThread.
        AlertDialog.Builder d = new AlertDialog.Builder(UnityPlayer.currentActivity);
        d.setMessage(Msg);
        d.setPositiveButton(strYes, new DialogInterface.OnClickListener() {
           @Override
           @JavascriptInterface
           public void onClick(DialogInterface dialog, int which) {
        	   finish();
        	   android.os.Process.killProcess(android.os.Process.myPid());
           }
        });
        d.setNegativeButton(strNo, new AlertDialog.OnClickListener() {
            @JavascriptInterface
            public void onClick(DialogInterface dialog, int which) {
            	UnityPlayer.UnitySendMessage("UserDataManager", "OnSaveMyData", "Cancel");
                dialog.cancel();
            }
        });
        d.create().show();
    }

    // 권한 체크 영역--------------------------------------------------
    private void sendMarshmellowPermission()
    {
    	// READ_PHONE_STATE is added to permissionsList only when it is not granted. If
    	// addPermission returns false, its name also goes into permissionsNeeded. Either way, a
    	// non-empty list leads to requestPermissions with code 124 and a return, and the outcome
    	// arrives in onRequestPermissionsResult. SendAccountInfo runs directly only when the
    	// permission is already granted.
    	String[] permissions = new String[] {
                android.Manifest.permission.READ_PHONE_STATE
        };
    	
        List<String> permissionsNeeded = new ArrayList<String>();
        
        List<String> permissionsList = new ArrayList<String>();        
		if (!addPermission(permissionsList, android.Manifest.permission.READ_PHONE_STATE))
			permissionsNeeded.add("READ_PHONE_STATE");
        
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);

                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
        SendAccountInfo();
    }
    
    /**
     * Adds the permission whenever it is not granted. It returns false only when it is not granted
     * and no rationale is due, as on a first request; it returns true when the permission is
     * granted or a rationale should be shown.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * Built with this activity, so callers must be on the UI thread. The OK handler is empty
     * because pressing the button dismisses the dialog.
     */
    public void auSmartAlram(String Msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("NOTICS");
	    builder.setMessage(Msg);
	    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int which) 
	       {
	        }
	    });	
	    builder.show();		
	}
    
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // READ_PHONE_STATE is first set to granted and then overwritten by the actual
                // results. An empty result array, as from an interrupted request, therefore counts
                // as granted and continues to SendAccountInfo.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(android.Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for READ_PHONE_STATE
                if (perms.get(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                {
                	// final String permissions granted
                	SendAccountInfo();                	
                }
                else
                {
                	// Permission Denied
                	UnityPlayer.UnitySendMessage("ManagerGroup", "OnPermissionResult", "OKAY");
                }
                break;
                
            case REQEUEST_READ_STORAGE:
            	if(grantResults.length > 0)
            	{
            		int Permit = grantResults[0];
            	}            	
            	break;
            case REQEUEST_READ_GETACCOUNT:
            	if(grantResults.length > 0)
            	{
            		int Permit = grantResults[0];
            	}
            	break;
            case REQUEST_READ_PHONE_STATE_PERMISSION:
            	// A grant sends the account info; a denial or an empty result shows a notice
            	// dialog instead.
            	if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            	{
            		// permission Yes
            		SendAccountInfo();           		
            	}
            	else
            	{
            		auSmartAlram("Permission Denied.");
            	}
            	break;
            default:
            	// Request codes not handled above are passed to the superclass.
            	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            	break;            		
        }
	}
    
    public void OnPermissonOK()
    {
    	// Permisson Check 창을 띄워야 함.
    	sendMarshmellowPermission();
    }
    
    public void OnPermissonCancle()
    {
		// Shuts down the same way as OnApplicationQuit: finish, then kill the process.
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    
    /**
     * Sends device and app facts to MainManager, one message each, in this order: country code,
     * ANDROID_ID, version code, version name, model, OS release, and finally OnPermission "YES".
     */
    @SuppressWarnings("deprecation")
	public void SendAccountInfo()
    {
    	

    	PackageInfo pinfo = null;
    	try {
			// Looks up this app's own package; a NameNotFoundException is printed and pinfo stays
			// null.
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	String androidId = Settings.Secure.getString(getContentResolver(),  Settings.Secure.ANDROID_ID);
    	UnityPlayer.UnitySendMessage("MainManager", "CountryCode", getResources().getConfiguration().locale.getISO3Country());
    	UnityPlayer.UnitySendMessage("MainManager", "GetDeviceID", androidId);

    	int versionNumber = pinfo.versionCode;
    	String versionName = pinfo.versionName;
		// The version code is sent as a decimal string, so 12 becomes "12".
		UnityPlayer.UnitySendMessage("MainManager", "VersCode", String.valueOf(versionNumber));
		UnityPlayer.UnitySendMessage("MainManager", "VersionName", versionName);
		
		UnityPlayer.UnitySendMessage("MainManager", "DeviceModel", android.os.Build.MODEL);
		UnityPlayer.UnitySendMessage("MainManager", "OSVersion", android.os.Build.VERSION.RELEASE);
		
    	UnityPlayer.UnitySendMessage("MainManager", "OnPermission", "YES");
    }
    
    public void OnShowToast(final String strMsg1)
    {
    	// The toast is made on the UI thread, because the caller may be on another thread.
    	runOnUiThread(new Runnable() {
    		public void run() {
    			Toast.makeText(MainActivity.this, strMsg1, Toast.LENGTH_SHORT).show();
    		}
    	});
    }        
}
