/*
 * Static bridge between a Cocos2d-x game's native code and Android, exposing device, screen,
 * network, clipboard, file, shortcut, app-launch and web-view helpers that mostly return results
 * as strings such as "1"/"0". Every helper reads the shared static mainActivity, so IniAndroidApi
 * must run first; it also creates handlerMsg, to which UI work such as exiting, toasts, dialogs
 * and the web view is posted as Message codes. Cached paths, the last launched user and game IDs,
 * and the pending APK path are process-wide statics shared between calls. Results flow back to
 * native code through the static native methods declared near the end.
 */
package com.pellazo.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("NewApi")
public class AndroidApi {
	/**
	 * User ID decoded from the data string of the last launch that OpenApp actually started; a
	 * different ID on the next call forces the target app's process to be restarted.
	 */
	private static int g_iLastUserID = 0;
	
	/**
	 * Game ID decoded the same way and updated only on a successful OpenApp launch.
	 */
	private static int g_iLastOpenGameID = 0;
	
	/**
	 * User name of the last successful OpenApp launch; any change triggers the kill-and-clear-task
	 * path.
	 */
	private static String m_strLastUserName = "";
	
	/**
	 * Cache for GetSDResPath; empty means not yet computed, and ResetSDResPath empties it to force
	 * recomputation.
	 */
	public static String m_strSdPath = "";
	
	/**
	 * APK path most recently passed to InstallApp; onActivityResult reads it to retry the install
	 * and then clears it.
	 */
	public static String m_strAppInstallPath = "";
	
	/**
	 * Activity every helper works against; assigned in IniAndroidApi, and calls made before that
	 * fail on a null reference.
	 */
	public static Cocos2dxActivity mainActivity;
	
	/**
	 * Last battery percentage seen by GetDevicePower; stays -1 until a valid level is read.
	 */
	public static int iLevel = -1;
	
	/**
	 * Cache for GetImagePhotoPath, filled on first success.
	 */
	public static String m_strPhotoPath = "";
	
	/**
	 * Message codes posted to handlerMsg; MessageHandler switches on msg.what to pick the UI
	 * action.
	 */
	public static final int SHOW_COUTION_DLG_MSG = 0xA1;

	public static final int SHOW_DOWNLOAD_DLG_MSG = 0xA2;
	
	public static final int SHOW_WEB_VIEW_MSG = 0xA3;
	
	public static final int GAME_EXIT_MSG = 0xA4;

	public static final int WEB_VIEW_QUIT_MSG = 0xA5;
	
	public static final int SHOW_TIPS_MSG = 0xA6;
	
	public static final int SHOW_UPDATE_DLG_MSG = 0xA7;
	
	public static final int WEB_VIEW_PARAM = 0xB2;
	/**
	 * Web-view dialog currently on screen; created lazily by SHOW_WEB_VIEW_MSG, set back to null
	 * by WEB_VIEW_QUIT_MSG, and given activity results while present.
	 */
	private static WebViewDialog myWebView;

	public static final int ON_ACT_RT_IMG_FROM_ALBUM = 1;
	
	public static final int GET_APP_VERSION = 0xc3;
	
	
	public static final int ON_ACT_RT_IMG_FROM_CAMERA = 2;
	
	public static final int ON_ACT_RT_IMG_FROM_CLIPPING = 3;

	public static final int ON_ACT_RT_DIANXIN_VAC = 4;
	
	public static final int ON_ACT_RT_BLUE_SHARE = 5;
	
	public static final int ON_ACT_WEB_IMG_FROM_ALBUM = 6;
	
	
	/**
	 * Handler created in IniAndroidApi; GameExit posts to it so the exit runs on the handler's
	 * thread.
	 */
	public static Handler handlerMsg;
	
	/**
	 * Asks the launcher to add a home-screen shortcut at most once per app version name. The
	 * preference flag is set before any other check, so even if a later step returns early, the
	 * next attempt waits for a new version.
	 */
	public static void AddShortCut()
	{
		try 
		{
			// 不要重复创建快捷方式
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
			// Key is per version name, e.g. version "1.2.3" gives "int_key_shortcut1.2.3", so an
			// upgrade makes the shortcut attempt run again.
			String strKey = "int_key_shortcut" + GetSelfVersion();
			int iIsCreateInRecentVer = preferences.getInt(strKey, 0);
			if (iIsCreateInRecentVer != 0)
			{
				return;
			}
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt(strKey, 1);
			edit.commit();
		} 
		catch (Exception e)
		{
			// A preference failure is only logged; the code still goes on to try creating the
			// shortcut.
			System.out.println("AddShortCut  error");
			e.printStackTrace();
		}
		// Skips the broadcast when the launcher's favorites table already holds an entry with this
		// app's label.
		if (AndroidApi.hasShortcut(mainActivity)) 
		{
			return;				
		}
		// Icon is looked up by the resource name "icon" in drawables; the shortcut name comes from
		// the "app_name" string resource.
		int iconID = mainActivity.getResources().getIdentifier("icon", "drawable", GetSelfPackageName());
		Intent shortcutintent = new Intent(
							"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		int iAppName = mainActivity.getResources().getIdentifier("app_name", "string", mainActivity.getPackageName());
		
		String strAppName = null;
		if (iAppName > 0) 
		{
			strAppName = mainActivity.getResources().getString(iAppName);
		}
		// Without an app_name resource there is no label, so no shortcut is requested at all.
		if (strAppName == null) 
		{
			return;
		}
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strAppName);
		
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				mainActivity, iconID);
		
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,icon);
		// Extra "duplicate" set to false asks the launcher not to add a second copy.
		shortcutintent.putExtra("duplicate", false);
		
		// Launch intent the shortcut fires: a launcher-category MAIN intent aimed explicitly at
		// the main activity's class.
		Intent intend = new Intent(Intent.ACTION_MAIN);
		
		intend.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		
		intend.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intend.addCategory(Intent.CATEGORY_LAUNCHER);
		
		intend.setClass(mainActivity, mainActivity.getClass());
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intend);
		// 发送广播
		mainActivity.sendBroadcast(shortcutintent);
	}
	
	/**
	 * Sends the uninstall-shortcut broadcast; the name and launch intent are built exactly as in
	 * AddShortCut so the launcher can match the shortcut that was added.
	 */
	public static void DelShortCut()
	{
		Intent shortcutintent = new Intent( "com.android.launcher.action.UNINSTALL_SHORTCUT");
		int iAppName = mainActivity.getResources().getIdentifier("app_name", "string", mainActivity.getPackageName());
		
		String strAppName = null;
		if (iAppName > 0) 
		{
			strAppName = mainActivity.getResources().getString(iAppName);
		}
		if (strAppName == null) {
			return;
		}
		
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strAppName);
		Intent intend = new Intent(Intent.ACTION_MAIN);
		
		intend.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intend.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intend.addCategory(Intent.CATEGORY_LAUNCHER);

		intend.setClass(mainActivity, mainActivity.getClass());
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intend);
		// 发送广播
		mainActivity.sendBroadcast(shortcutintent);
	}
	
	/**
	 * Inserts the image file into the system media store and returns the file path the store
	 * recorded, or "" when the insert fails.
	 */
	public static String SendImageToSysPhoto(String strImgPath, String strName)
	{
		String strFilePath;
		System.out.println("SendImageToSysPhoto:strImgPath=" + strImgPath + "strName=" + strName);
		try {
			String strUri = MediaStore.Images.Media.insertImage(mainActivity.getContentResolver(),strImgPath, strName, null);
			// insertImage reports failure by returning null; the thrown FileNotFoundException
			// routes that into the catch below, which sets the result to "".
			if (strUri == null) {
				throw new FileNotFoundException("insertImage failed: " + strImgPath);
			}
			Uri uri = Uri.parse(strUri);
			
			 strFilePath =getFilePathFromContentUri(uri, mainActivity.getContentResolver());
			
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			strFilePath = "";
		}
		// The media-scanner broadcast for the source file is sent whether or not the insert
		// succeeded.
		mainActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
				  Uri.parse("file://"+ strImgPath)));
		return strFilePath;
	}
	
	/**
	 * Version name of this package, or "" if the lookup fails (see GetAppVersionRt).
	 */
	public static String GetSelfVersion()
	{
		return GetAppVersionRt(mainActivity.getPackageName());
	}
	
	/**
	 * Starts the system installer for the APK at apkPath. The path is stored first so
	 * onActivityResult can retry after the install-permission screen, and the method always ends
	 * by re-arming m_bInstallRequestPermission.
	 */
	public static void InstallApp(final String apkPath)
	{
        AndroidApi.m_strAppInstallPath = apkPath;
        System.out.println("InstallApp::apkPath=" + apkPath);
		
        
        Context context = AndroidApi.mainActivity;
        // Empty path: nothing to install, and the permission flag at the end is not reset on this
        // path.
        if( m_strAppInstallPath.isEmpty())
        {
        	return;
        }
        File file = new File(AndroidApi.m_strAppInstallPath);
        if (file.exists()) 
        {
        	Intent intent;
        	// Android 8.0+ needs the "install unknown apps" grant; without it, a permission
        	// request is made instead of starting the installer.
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        	{
        		System.out.println("Build.VERSION.SDK_INT >= 26");
        		// API 30 (R) is let through even when canRequestPackageInstalls is false.
        		if(context.getPackageManager().canRequestPackageInstalls()
        				|| android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.R)
            	{
        			System.out.println("InstallApp canRequestPackageInstalls");
        			//提权
        			ShellUtils.execCommand(new String 
        					[]{"chmod", "644", apkPath});
        			intent = new Intent();
                	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 授予目录临时共享权限
                	intent.setAction(Intent.ACTION_VIEW);
                	//获取文件file的URI
                	Uri uri = FileProviderHelper.getUriForFile(AndroidApi.mainActivity, file);
                	intent.setDataAndType(uri, "application/vnd.android.package-archive");
                	System.out.println("InstallGame uri=" + uri);
                	context.startActivity(intent);
            	}
        		else
				{
        			// Is false only while onActivityResult is retrying, so a retry that still
        			// lacks permission does not ask a second time.
        			if(m_bInstallRequestPermission)
        			{
        				System.out.println("InstallApp requestPermissions");
        				//申请权限
        				ActivityCompat.requestPermissions(AndroidApi.mainActivity,
        						new String[]{Manifest.permission
        								.REQUEST_INSTALL_PACKAGES}, 20190226);
        			}
        			else
        			{
        				System.out.println("InstallApp skip requestPermissions");
        			}
					
				}
        			
        		
        	}
        	else 
        	{
        		//提权
    			ShellUtils.execCommand(new String 
    					[]{"chmod", "644", apkPath});
        		intent = new Intent();
            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 授予目录临时共享权限
            	intent.setAction(Intent.ACTION_VIEW);
            	
            	Uri uri;
        		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) 
        		{
        			System.out.println("Build.VERSION.SDK_INT >= 24");	
        			uri = FileProviderHelper.getUriForFile(AndroidApi.mainActivity, file);
        		} 
        		else
        		{
        			System.out.println("Build.VERSION.SDK_INT < 24");	
        			uri = Uri.fromFile(file);
        		}
        		intent.setDataAndType(uri, "application/vnd.android.package-archive");
            	System.out.println("InstallGame uri=" + uri);
            	context.startActivity(intent);
        	}
        	
		} 
        else
        {
        	// Missing file is reported through VacResultMessage instead of starting the installer.
        	VacResultMessage.sendResultMessage("error", "no file" , "");
		}  
        m_bInstallRequestPermission = true;
	}
	
	
	/**
	 * "1" when PackageManager knows strPackage, "0" when it throws NameNotFoundException.
	 */
	public static String CanOpenApp(String strPackage)
	{
		PackageInfo packageInfo = null;
        try {
        	
        	PackageManager packageManager = mainActivity.getPackageManager();
            packageInfo = packageManager.getPackageInfo(strPackage, 0);
            
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(packageInfo == null)
        {
        	return "0";
        }
        else
        {
        	return "1";
        }
    }
	
	/**
	 * Maps ShellUtils.isNickNameCorrect to "1" or "0".
	 */
	public static String CheckNickNameCorrect(String strNickName)
	{
		if (ShellUtils.isNickNameCorrect(strNickName))
		{
			return "1";
		}
		return "0";
	}
	
	/**
	 * Launches another app's activity with login data and returns "1" on launch or "0" otherwise.
	 * It first decides whether the target's running process must be killed and its task cleared:
	 * the caller's own old version with a lobby target, a changed user name, or changed game or
	 * user IDs inside strDataUser. The last-launch fields are updated only when the activity
	 * actually starts.
	 */
	public static String OpenApp(String strPackage, String strClass, String strUserName, String strPws, String strDataUser )
	{
		// GetAppVersionCode falls back to "1", so this parse gets a number even when the lookup
		// fails.
		int iCurVersion = Integer.parseInt(AndroidApi.GetAppVersionCode(AndroidApi.GetSelfPackageName()));
		final int ERROR_VERSION = 10000;
		boolean bNeedKill = false;
		// Own versionCode below 10000 with a lobby package target always forces a restart.
		if( (iCurVersion < ERROR_VERSION)
			&&( strPackage.equals("com.pellazo.lobby")
				|| strPackage.equals("com.pellazo.lobby.baidu")) )
		{
			bNeedKill = true;
		}
		
		//检测用户是否有切换
		if( !strUserName.equals(m_strLastUserName) )
		{
			bNeedKill = true;
		}
		
		int iOpenGameID = 0;
		int iOpenUserID = 0;
		// strDataUser holds hex digits; characters 0–7 and 16–23 each encode a 4-byte value in
		// little-endian order.
		int iLengthData = strDataUser.length();
		if(iLengthData > 6)
		{
			StringBuffer strOpenGameID = new StringBuffer();
			// Reads byte pairs from index 6 down to 0, reversing byte order: "78563412…" becomes
			// "12345678", which parses as 0x12345678.
			for (int i = 6; i >= 0; i -= 2) 
			{
				strOpenGameID.append(strDataUser.substring(i, i + 2));
			}
			
			try 
			{
				// Values of 0x80000000 and above overflow int, so parseInt throws and the ID
				// becomes 0.
				iOpenGameID = Integer.parseInt(strOpenGameID.toString(), 16);
			} 
			catch (Exception e)
			{
				System.out.println("szUserLoginData = " + strDataUser);
				iOpenGameID = 0;
			}
			
			// User ID is decoded only when at least 24 characters are present; shorter data keeps
			// it at 0.
			if (strDataUser.length() >= 24) 
			{
				StringBuffer strUserIDConvert = new StringBuffer();
				// Same byte reversal over characters 16–23, e.g. "01000000" becomes "00000001", so
				// the user ID is 1.
				for (int i = 22; i >= 16; i -= 2) 
				{
					strUserIDConvert.append(strDataUser.substring(i, i + 2));
				}
				try 
				{
					iOpenUserID = Integer.parseInt(strUserIDConvert.toString(), 16);
				} 
				catch (Exception e) 
				{
					System.out.println("strUserIDConvert = " + strUserIDConvert);
					iOpenUserID = 0;
				}
			}
			
			if( (g_iLastOpenGameID != iOpenGameID)
				|| (g_iLastUserID != iOpenUserID) )
			{
				bNeedKill = true;
			}
		}
		
		System.out.println("g_iLastOpenGameID:" + g_iLastOpenGameID + "" + iOpenGameID
				+ ",g_iLastUserID=" + g_iLastUserID + "" + iOpenUserID
				+ ",m_strLastUserName=" + m_strLastUserName
				+ ",strUserName=" + strUserName 
				+ ",bNeedKill=" + bNeedKill );
		if(bNeedKill)
		{
			ActivityManager am = (ActivityManager) mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
			
			List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
			
			// getRunningAppProcesses may return null; then nothing is killed, but the task is
			// still cleared below.
			if (null!=apps) {
				// 关闭目标应用的进程
				for (ActivityManager.RunningAppProcessInfo p : apps) {
					System.out.println("processName: " + p.processName);
					if (p.processName.equals(strPackage)) {
						android.os.Process.killProcess(p.pid);
						// Below API 8 (FROYO) restartPackage is used; later releases use
						// killBackgroundProcesses.
						int	SDK_INT =  Integer.valueOf(android.os.Build.VERSION.SDK);
						if(SDK_INT<Build.VERSION_CODES.FROYO){
							am.restartPackage(p.processName);
						}else{
							am.killBackgroundProcesses(p.processName);
						}
					}
				}
			}
		}
		
		
		
        Intent intent = new Intent();
        if(bNeedKill)
        {
        	// After a kill, CLEAR_TASK drops the target's old activity stack so it starts fresh
        	// with the new login.
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        else
        {
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        }
        
        intent.setComponent(new ComponentName(strPackage,strClass)); 
        intent.setAction(android.content.Intent.ACTION_SEND);
        // Credentials are attached only when a user name is given.
        if( strUserName.length() >0 )
        {
        	intent.putExtra("userName", strUserName); 
        	intent.putExtra("password", strPws); 
        }
        
        if( strDataUser.length() >0 )
        {
        	// One specific package receives the data string as the intent URI; every other target
        	// gets it as the "dateUser" text extra.
        	if(strPackage.equalsIgnoreCase("air.com.pellazo.crazyhammer"))
        	{
        		System.out.println("-------------intent.setData---------------");
        		intent.setData(Uri.parse(strDataUser));
        	}
        	else
        	{
        		intent.putExtra("dateUser", strDataUser);
        		intent.setType("text/plain");
        	}
        	
        } 
        
        // Checks that some activity resolves the explicit component before starting, so a missing
        // class does not throw.
        List<ResolveInfo> applist = mainActivity.getPackageManager()
              .queryIntentActivities(intent, 0);
        if (applist.size() > 0 ) 
        {
              mainActivity.startActivity(intent);
              // Stored only after a successful start, so a failed launch leaves the next call
              // comparing against the previous launch.
              g_iLastOpenGameID = iOpenGameID;
              g_iLastUserID = iOpenUserID;
              m_strLastUserName = strUserName;
              return "1";
        } 
        else 
        {
        	// Fallback: retry once with the fixed lobby class; if that class itself fails, "0"
        	// ends the recursion.
        	if( strClass.equalsIgnoreCase("com.pellazo.lobby.lobby") )
        	{
        		return "0";
        	}
        	return OpenApp(strPackage, "com.pellazo.lobby.lobby", strUserName, strPws, strDataUser);
        } 
	}
	
	
	/**
	 * Returns versionCode as a string, or "1" when the package is unknown or the lookup throws.
	 */
	public static String GetAppVersionCode(String strPackage) 
	{       
		String version = "1";        
		try 
		{           
			PackageManager manager = mainActivity.getPackageManager();            
			PackageInfo info = manager.getPackageInfo(strPackage, 0);           
			if(info != null)             
			{              
				version = String.valueOf(info.versionCode);           
			}
		} 
		catch (Exception e) 
		{  
			version = "1"; 
		}        
		return version; 
	}
	
	/**
	 * Returns versionName, or "" when the lookup throws.
	 */
	public static String GetAppVersionRt(String strPackage) 
	{
		try 
        {		
            PackageInfo pi = mainActivity.getPackageManager().getPackageInfo(strPackage, 0);
            if(pi != null)
            {
            	return pi.versionName;
            }
        } 
		catch (Exception e) 
        {
            
        }
        return "";
	}

	public static String GetSelfPackageName()
	{
		return mainActivity.getPackageName();
	}
	
	/**
	 * Writable path from Cocos2dxHelper plus a trailing "/", computed once and then served from
	 * the cache.
	 */
	public static String GetSDResPath() 
	{
		if(m_strSdPath.length() > 0)
		{
			return m_strSdPath;
		}
		
		m_strSdPath = Cocos2dxHelper.getCocos2dxWritablePath()+"/";
		System.out.println("GetSDResPath:strPath=" + m_strSdPath + "," + AndroidApi.mainActivity.getApplicationInfo().packageName);
        
		
        return m_strSdPath;
    }
	
	/**
	 * Builds a fixed subfolder under the public DCIM directory and creates it if absent. When the
	 * DCIM path is empty, it uses the app's data directory instead; after an exception the cache
	 * keeps whatever was assigned before it.
	 */
	public static String GetImagePhotoPath() 
	{
		
		if(m_strPhotoPath.length() > 0)
		{
			return m_strPhotoPath;
		}
		try
		{
			
			m_strPhotoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
			if(m_strPhotoPath.length() > 0)
			{
				m_strPhotoPath += "/pellazo_neptune/";
				File file = new File(m_strPhotoPath);
				if(!file.exists())
				{
					// mkdir creates only the last path level and its result is ignored; DCIM
					// itself must already exist.
					file.mkdir();
				}
				System.out.println("GetImagePhotoPath:strPath=" + m_strPhotoPath + "," + mainActivity.getApplicationInfo().packageName);
			}
			else
			{
				m_strPhotoPath = "/data/data/" + mainActivity.getApplicationInfo().packageName + "/";
				System.out.println("GetImagePhotoPath find sd card resPath" + ",strPath=" + m_strPhotoPath);
			}
		}
		catch(Exception e)
		{
		    System.out.println("GetImagePhotoPath:Exception=" + e.getMessage());
		}
        
        return m_strPhotoPath;
    }
	
	/**
     * 
     * 
     * 重新计算到的SD卡路径
     */
	public static void ResetSDResPath() 
	{
		m_strSdPath = "";
		GetSDResPath();
    }
	
	/**
	 * Returns the screen height minus the height of the window's visible frame, i.e. the pixels
	 * hidden by the soft keyboard and system bars. For example, 1920 − 1100 = 820.
	 */
	public static String GetKeybordHeight() 
	{
		DisplayMetrics dm = new DisplayMetrics();
		int statusBarHeight = 0;
		Display display = mainActivity.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		Rect rect = new Rect();
		View view = mainActivity.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		statusBarHeight = rect.bottom - rect.top;
		int screenHeight = dm.heightPixels;
		int height = screenHeight - statusBarHeight;
		return String.valueOf(height);
    }
	
	public static String GetScreenHeight() 
	{
		DisplayMetrics dm = new DisplayMetrics();
		Display display = mainActivity.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
        return String.valueOf(dm.heightPixels);
    }
	
	public static String GetScreenWidth() 
	{
		DisplayMetrics dm = new DisplayMetrics();
		Display display = mainActivity.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
        return String.valueOf(dm.widthPixels);
    }
	

	/**
	 * "1" when taller than wide (portrait), otherwise "0"; a square display counts as landscape.
	 */
	public static String GetScreenOrientation() 
	{
		DisplayMetrics dm = new DisplayMetrics();
		Display display = mainActivity.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		int iWidth = dm.widthPixels;
		int iHeight = dm.heightPixels;
		if(iHeight > iWidth)	// 竖屏
		{
			return "1";
		}
		else
		{
			return "0";
		}
    }
	
	/**
	 * "0" requests user landscape and "1" portrait; any other number does nothing, and a
	 * non-numeric string throws NumberFormatException. The early returns avoid re-requesting the
	 * orientation already set.
	 */
	public static void SetScreenOrientation(String strOrientation) 
	{
		int iOrientation = Integer.valueOf(strOrientation);
		if (iOrientation == 0) 
		{
			if (mainActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) 
			{
				return;
			}
			mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		}
		else if (iOrientation == 1) 
		{
			if (mainActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) 
			{
				return;
			}
			mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	public static void SetInputString(String strInput) 
	{
    }
	
	/**
	 * Only posts GAME_EXIT_MSG; the finish and kill happen later on the handler's thread.
	 */
	public static void GameExit(String strInfo) 
	{
		Message message = new Message();
		
		message.what = GAME_EXIT_MSG;
        handlerMsg.sendMessage(message);
    }
	
	/**
	 * Only logs the event fields; nothing is sent anywhere.
	 */
	public static void ReportCustomEvent(String strGameUserID,String strGameChannel, String strCustomDescription,String strJsonString) 
	{
		try
		{
			System.out.println("ReportCustomEvent:userId=" + strGameUserID+"_serverId=" + strGameChannel+"_eventKey"+strCustomDescription+"_eventValue"+strJsonString);
		}
		catch(Exception e)
		{
		    System.out.println("ReportCustomEvent:Exception=" + e.getMessage());
		}
	}
	
	
	/**
	 * Text handed to the clipboard thread; the thread reads this static field when it runs, not at
	 * call time.
	 */
	static String m_strClipCopyText;
	/**
	 * Writes text to the system clipboard from a new worker thread. Looper.prepare gives that
	 * thread a message queue before the clipboard service is obtained there.
	 */
	public static void CopyTextToSysClipBoard(String strCopyText)
	{
		m_strClipCopyText = strCopyText;
		new Thread(new Runnable(){
			  @SuppressLint("NewApi")
			@Override
			  public void run() {
				
			   int sdk = android.os.Build.VERSION.SDK_INT;
			   // Above API 11 (HONEYCOMB) the ClipData-based content ClipboardManager is used; at
			   // or below it, the older text ClipboardManager.
			   if(sdk > Build.VERSION_CODES.HONEYCOMB) 
			   { 	// 高版本 
				   Looper.prepare();
				   ClipboardManager clipboard = (ClipboardManager)mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);     
				   ClipData clip = ClipData.newPlainText("text", m_strClipCopyText );
				   clipboard.setPrimaryClip( clip );
			   } 
			   else if(sdk <= Build.VERSION_CODES.HONEYCOMB) 
			   { 	// 低版本
				   Looper.prepare();
				   android.text.ClipboardManager clipboard = (android.text.ClipboardManager)mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);     
				   clipboard.setText(m_strClipCopyText);
				   
			   }
			}
		}).start();
	}
	
	static String m_strGetClipText;
	
	/**
	 * Obtains the clipboard service once on a prepared worker thread and discards it;
	 * IniAndroidApi calls this at startup.
	 */
	public static void StartSysClipBoard()
	{
		new Thread(new Runnable(){
			  @SuppressLint("NewApi")
			@Override
			  public void run() {
				
			   int sdk = android.os.Build.VERSION.SDK_INT;
			   if(sdk > Build.VERSION_CODES.HONEYCOMB) 
			   { 	// 高版本 
				   Looper.prepare();
				   mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			   } 
			   else if(sdk <= Build.VERSION_CODES.HONEYCOMB) 
			   { 	// 低版本
				   Looper.prepare();
				   mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			   }
			}
		}).start();
	}
	
	/**
	 * Returns the clipboard text, or "" when the clipboard is empty; the value is also kept in
	 * m_strGetClipText.
	 */
	public static String GetSysClipBoardText()
	{
		int sdk = android.os.Build.VERSION.SDK_INT;
		if(sdk > Build.VERSION_CODES.HONEYCOMB) 
		{ 	// 高版本 
			ClipboardManager clipboard = (ClipboardManager)mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);     
 			ClipData cd = clipboard.getPrimaryClip();
	        m_strGetClipText = null;
	        if ( cd != null && cd.getItemCount() > 0)  
	        {     
	            // coerceToText turns a URI or intent item into text, so non-text clips still give
	            // a string.
	            CharSequence clipText = cd.getItemAt(0).coerceToText(mainActivity);  
	            m_strGetClipText = clipText.toString(); 
        	}
	        if(m_strGetClipText == null)
	        {
	        	m_strGetClipText = "";
	        	System.out.println("GetSysClipBoardText 11 m_strGetClipText=null");
	        }
	        else
	        {
	        	System.out.println("GetSysClipBoardText 12 m_strGetClipText=" + m_strGetClipText);
	        }
		} 
		else if(sdk <= Build.VERSION_CODES.HONEYCOMB) 
		{ 	// 低版本
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager)mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);     
			CharSequence clipText = clipboard.getText();
	        m_strGetClipText = clipText == null ? null : clipText.toString();  
	        if(m_strGetClipText == null)
	        {
	        	m_strGetClipText = "";
	        	System.out.println("GetSysClipBoardText 21 m_strGetClipText=null");
	        }
	        else
	        {
	        	System.out.println("GetSysClipBoardText 22 m_strGetClipText=" + m_strGetClipText);
	        }
		}
		
		return m_strGetClipText;
	}
	
	/**
	 * Locale.toString can contain a "#" before the script, e.g. "zh_CN_#Hans"; removing it gives
	 * "zh_CN_Hans".
	 */
	public static String GetSysLanguageName()
	{
		String strLanguage = Locale.getDefault().toString();
		strLanguage = strLanguage.replace("#", "");
		System.out.println("GetSysLanguageName():" + strLanguage);
		return strLanguage;
	}

	public static String GetCountryName()
	{
		String strLanguage = Locale.getDefault().getCountry();
		strLanguage = strLanguage.replace("#", "");
		System.out.println("GetCountryName():" + strLanguage);
		return strLanguage;
	}
	
	/**
	 * Device model cut to its first 15 characters.
	 */
	public static String GetDeviceUserName()
	{
		String strDeivceName = android.os.Build.MODEL;
		if( strDeivceName.length() > 15 )
		{
			strDeivceName = strDeivceName.substring(0, 15);
		}
		return strDeivceName;
	}
	
	/**
	 * Brand cut to 15 characters, like the model.
	 */
	public static String GetDeviceManufacturer()
	{
		String strDeivceManu = android.os.Build.BRAND;
		if( strDeivceManu.length() > 15 )
		{
			strDeivceManu = strDeivceManu.substring(0, 15);
		}
		return strDeivceManu;
	}
	
	/**
	 * OS release string cut to 31 characters.
	 */
	public static String GetOsVersion()
	{
		String osVersion = android.os.Build.VERSION.RELEASE;
		if( osVersion.length() > 31 )
		{
			osVersion = osVersion.substring(0, 31);
		}
		return osVersion;
	}
	
	public static String GetNetWorkOperator()
	{
		String strOperator = "0";
		TelephonyManager telephonyManager = (TelephonyManager)mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// "0" is returned only when no telephony service exists.
		if (telephonyManager == null) {
			return strOperator;

		} else {
			String operator = "";
			String networkOperator = "";
			System.out.println(networkOperator + "" + ",info=" + operator);
			strOperator = operator;
			return strOperator;
		}
	}
	
	/**
	 * "NO NETWORK" when there is no usable active network, "WIFI" for Wi-Fi, and "" for any other
	 * connected type.
	 */
	public static String GetNetStatusName()
	{
		String strNetStatus = "NO NETWORK";
		ConnectivityManager manager = (ConnectivityManager)mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if( info == null || !info.isAvailable() || !info.isConnected() )
		{
			return strNetStatus;
		}
		int iCurStatus = info.getType();
		if( iCurStatus == ConnectivityManager.TYPE_WIFI )
		{
			strNetStatus = "WIFI";
		}
		else
		{
			strNetStatus = "";
		}
		return strNetStatus;
	}
	
	/**
	 * Encodes type*10000 + subtype: Wi-Fi (type 1, subtype 0) gives "10000", and mobile LTE (type
	 * 0, subtype 13) gives "13"; "0" means no connection.
	 */
	public static String GetNetStatusTypeToString()
	{
		int iType = 0;
		ConnectivityManager manager = (ConnectivityManager)mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if( info == null || !info.isAvailable() || !info.isConnected() )
		{
			iType = 0;
		}
		else
		{
			int iCurStatus = info.getType();
			int iSubType = info.getSubtype();
			iType = iCurStatus*10000 + iSubType;
		}
		String strRet = String.valueOf(iType);
		System.out.println(" cocos GetNetTypeToString : " + strRet);
		return strRet;
	}
	
	
	/**
	 * Returns the battery percentage, or the last known value, or "-1" if none is known.
	 * Registering for the sticky ACTION_BATTERY_CHANGED broadcast returns its last intent
	 * immediately; the receiver also unregisters itself after its first delivery and updates
	 * iLevel then.
	 */
	public static String GetDevicePower()
	{
		Intent battery = mainActivity.registerReceiver(new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent){
					context.unregisterReceiver(this);
					int rawlevel = intent.getIntExtra("level", -1);
					int scale = intent.getIntExtra("scale", -1);
					int level = -1;
					if (rawlevel >= 0 && scale > 0){
					  // Scales the raw reading to percent, e.g. level 45 on scale 50 gives 90; a
					  // missing extra keeps -1.
					  level = (rawlevel * 100) / scale;
					  System.out.println("level: " + level);
					  iLevel = level;
					}
				}
		}, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// the sticky battery broadcast comes back at once, so the first call has the level too
		int level = DeviceInfo.getBatteryLevel(battery);
		// A negative result leaves the previous iLevel in place.
		if (level >= 0) {
			iLevel = level;
		}
		//获取设备当前电池电量
		return String.valueOf(iLevel);
	}
	
	/**
	 * App-specific external files directory, or "" when storage is unavailable or the call throws.
	 */
	public static String GetExternalPath()
	{
		File f_external = null;
	    String path = "";
	    try 
	    {
	        f_external = mainActivity.getExternalFilesDir(null);
	        if (f_external != null) 
	        {
	            path = f_external.getPath();
	        }
	    } 
	    catch (Exception exception) 
	    {
	    }
	    return path;
	}
	
	/**
	 * Wraps GetWifiMac and returns "" if it throws.
	 */
	public static String GetMacAddr()
	{
		System.out.println("GetMacAddr");
		String strMacaddress = "";
		try 
		{
			strMacaddress = GetWifiMac();
			System.out.println("GetMacAddr2 = " + strMacaddress);
		}
		catch (Exception ex)
		{
			System.out.println("GetMacAddr  Exception: " + ex.getMessage());
		}
		return strMacaddress;
	}
	
	
	/**
	 * Looks through the network interfaces for a hardware address string. When the loop returns
	 * nothing, the secure ANDROID_ID setting, cut to 30 characters, is returned instead.
	 */
	public static String GetWifiMac()
	{
		System.out.println("GetWifiMac");
		String strMacaddress = "";
		try 
		{
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) 
			{
			    if (nif.getName().equalsIgnoreCase(""))
			    {
			        byte[] macBytes = nif.getHardwareAddress();
			        if(macBytes != null)
			        {
			        	StringBuilder res1 = new StringBuilder();
				        for (byte b : macBytes) 
				        {
				            res1.append(String.format("", b));                   
				        }
				        if (res1.length() > 0) 
				        {
				            res1.deleteCharAt(res1.length() - 1);
				        }
				        strMacaddress = res1.toString();
				        return strMacaddress;
			        }
			    }
			}
		}
		catch (Exception ex)
		{
			System.out.println("GetWifiMac  Exception: " + ex.getMessage());
		}
		System.out.println("GetWifiMac 2 = " + strMacaddress);
		String androidId = Settings.Secure.getString(mainActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		if(androidId.length() > 30)
			androidId = androidId.substring(0, 30);
		strMacaddress = androidId;
		System.out.println("GetWifiMac 3 = " + strMacaddress);
	    return strMacaddress;
	}
	
	/**
	 * Deletes a directory's contents and then the directory itself. Returns "1" only if every
	 * entry and the directory were removed; "0" if the path is not a directory or any deletion
	 * fails, stopping at the first failure.
	 */
	public static String DeleteLowVerRes(String strRecourcePath)
	{
		System.out.println("DeleteLowVerRes:  " + strRecourcePath);
		// A trailing separator is added so the path is always treated as a directory path.
		if(!strRecourcePath.endsWith(File.separator))
		{
			strRecourcePath = strRecourcePath + File.separator;
			System.out.println("DeleteLowVerRes:  " + strRecourcePath);
		}
		File dirFile = new File(strRecourcePath);
		if(!dirFile.exists() || !dirFile.isDirectory())
		{
			System.out.println("DeleteLowVerRes:  ");
			return "0";
		}
		boolean bRetFlag = true;
		File[] files = dirFile.listFiles();
		for(int i=0; i<files.length; i++)
		{
			if(files[i].isFile())
			{
				bRetFlag = deleteFile(files[i].getAbsolutePath());
				if(!bRetFlag)
				{
					break;
				}
			}
			else
			{
				bRetFlag = deleteDirectory(files[i].getAbsolutePath());
				if(!bRetFlag)
				{
					break;
				}
			}
		}
		if(!bRetFlag)
		{
			return "0";
		}
		if(dirFile.delete())
		{
			return "1";
		}
		return "0";
	}
	
	/**
	 * Deletes only the direct children named *.apk or *.patch; subdirectories are not searched,
	 * and failed deletes are ignored.
	 */
	public static void DeleteTempApkFile(String strPath)
	{
		File dirFile = new File(strPath);
		// Matches are gathered into a list first and deleted afterwards.
		List<File> listDelete = new ArrayList<File>();
		if (dirFile.exists())
		{
			File[] files = dirFile.listFiles();
			if (files != null)
			{
				for (File file : files)
				{
					// 只删除安装包和补丁文件
					if (file.getName().endsWith(".apk") || file.getName().endsWith(".patch"))
					{
						listDelete.add(file);
					}
				}
			}
		}
		if (!listDelete.isEmpty())
		{
			for (int i = 0; i < listDelete.size(); i++)
			{
				listDelete.get(i).delete();
			}
		}
	}
	
	/**
	 * 删除单个文件
	 * @param   sPath    被删除文件的文件名
	 * @return 单个文件删除成功返回true，否则返回false
	 */
	public static boolean deleteFile(String sPath)
	{
	    // Returns false when the path is not an existing file; otherwise returns File.delete's
	    // result.
	    boolean flag = false;
	    File file = new File(sPath);
	    // 路径为文件且不为空则进行删除
	    if (file.isFile() && file.exists())
	    {
	        flag = file.delete();
	    }
	    return flag;
	}
	
	/**
	 * 删除目录
	 * @param sPath 将要删除的目录路径
	 */
	public static boolean deleteDirectory(String sPath)
	{
	    // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
	    if (!sPath.endsWith(File.separator)) 
	    {
	        sPath = sPath + File.separator;
	    }
	    File dirFile = new File(sPath);
	    // 如果dir对应的文件不存在，或者不是一个目录，则退出
	    if (!dirFile.exists() || !dirFile.isDirectory())
	    {
	        return false;
	    }
	    // Recurses depth-first, since a directory can be deleted only once it is empty; the first
	    // failure stops the walk and returns false.
	    boolean flag = true;
	    // 删除文件夹下的所有文件(包括子目录)
	    File[] files = dirFile.listFiles();
	    for (int i = 0; i < files.length; i++) 
	    {
	        // 删除子文件
	        if (files[i].isFile()) 
	        {
	            flag = deleteFile(files[i].getAbsolutePath());
	            if (!flag) break;
	        } // 删除子目录
	        else 
	        {
	            flag = deleteDirectory(files[i].getAbsolutePath());
	            if (!flag) break;
	        }
	    }
	    if (!flag) return false;
	    // 删除当前目录
	    if (dirFile.delete()) 
	    {
	        return true;
	    }
	    else 
	    {
	        return false;
	    }
	}
	
	/**
	 * Must run before any other helper. It stores the activity, creates handlerMsg, fills the
	 * writable-path cache, keeps the screen on, and warms up the clipboard service. The Handler
	 * binds to the calling thread's Looper, so calling this on the UI thread makes the posted UI
	 * work run there.
	 */
	public static void IniAndroidApi(Cocos2dxActivity activity)
	{
		AndroidApi.mainActivity = activity;
		
		handlerMsg = new MessageHandler(mainActivity);
		AndroidApi.GetSDResPath();
		
		// 设置不休眠
		mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		StartSysClipBoard();
	}

	
	/**
	 * Called with the activity's results. It forwards every result to the open web view first,
	 * then handles the install-permission return.
	 */
	public static void onActivityResult(int requestCode, int resultCode ,Intent data) 
	{
		System.out.println("AndroidApi onActivityResult requestCode=" + requestCode + " resultCode="
				+resultCode + "apkPath=" + m_strAppInstallPath);
		if(myWebView != null){
			myWebView.handleActivityResult(requestCode, resultCode, data);
		}
		// Request code 10012 retries InstallApp with the permission prompt turned off, then clears
		// the saved path so a later result does not install again.
		if(requestCode == 10012)
		{
			if(m_strAppInstallPath.length() > 0)
			{
				m_bInstallRequestPermission = false;
        		AndroidApi.InstallApp(m_strAppInstallPath);
        		m_strAppInstallPath = "";
			}
		}
	  }
	/**
	 * Allows InstallApp to ask for the install permission; onActivityResult clears it for the
	 * retry, and InstallApp sets it back to true at its end.
	 */
	public static boolean m_bInstallRequestPermission = true;
	
	/**
	 * Decodes the bytes with the charset named by strOldType and re-encodes them in strCodeType;
	 * returns null if either charset name is unsupported.
	 */
	public static byte[] convertToPointedCode(final String strOldType , final String strCodeType , byte[] bSrcByte)
	{
		System.out.println("convertToPointedCode:strOldType=" + strOldType + ",strCodeType=" + strCodeType);
		byte[] ret = null;
		try 
		{
			String json = new String(bSrcByte , strOldType);
			ret = json.getBytes(strCodeType);
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return ret;
		
    }
	
	public static void StartListenInstallPackage(final String strWaitPackage,final String callbackExt , final String callbackFunc)
	{
	}
	
	/**
	 * Runs UI actions for the codes posted to handlerMsg; the activity argument is unused and the
	 * fields it needs are read from AndroidApi's statics.
	 */
	@SuppressLint("NewApi")
	static class MessageHandler extends Handler 
	{
		MessageHandler(Cocos2dxActivity activity)
	      {           
	      }
		
	      @Override
	      public void handleMessage(Message msg) 
	      {
	    	  
	    	  switch (msg.what) 
	    	  {
	    	  case SHOW_WEB_VIEW_MSG:
		  		 {
			  			{
			  				System.out.println("SHOW_WEB_VIEW_MSG:strNeedRotate="+ OrientationHelper.needRotate+",strWidth=("+ OrientationHelper.width.length()+")"+ OrientationHelper.width+",strHeight=("+ OrientationHelper.height.length()+")"+ OrientationHelper.height);
			  				// The fixed-size dialog is used only when rotation is not requested
			  				// and both width and height are given; otherwise the rotating init is
			  				// used.
			  				if (!OrientationHelper.needRotate.equalsIgnoreCase("1") && OrientationHelper.width.length() != 0 && OrientationHelper.height.length() != 0) 
			  				{
			  					WebViewDialog.initWithSize(OrientationHelper.url, OrientationHelper.title,OrientationHelper.width,OrientationHelper.height);
							} 
			  				else 
			  				{
			  					WebViewDialog.init(OrientationHelper.url, OrientationHelper.title ,OrientationHelper.needRotate);
							}
			  				
			  				// An existing dialog is reused, so repeated show messages do not stack
			  				// dialogs.
			  				if(myWebView == null){
			  					myWebView = new WebViewDialog(mainActivity);
							}		  				
			  				myWebView.show();
			  			}
			  			break;
			  		}
				  case WEB_VIEW_PARAM:
				  {
					  // msg.obj must be a String; it is passed straight to native code.
					  nativeCallBackWebViewReturnParam((String)msg.obj);
				  }
				  break;
	    	  case WEB_VIEW_QUIT_MSG:
	  		 {
	  			if(myWebView != null){
	  				if (OrientationHelper.currentOrientation.equalsIgnoreCase("1") && AndroidApi.GetScreenOrientation().equalsIgnoreCase("")) 
	  				{
	  					mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  				}
	  				else if(OrientationHelper.currentOrientation.equalsIgnoreCase("0") && AndroidApi.GetScreenOrientation().equalsIgnoreCase(""))
	  				{
	  					mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
	  				// Teardown order: detach the WebView from its parent before destroying it,
	  				// stop loading, disable JavaScript, and clear its state. The dialog is then
	  				// dismissed, released and reported closed to native code.
	  				if(myWebView.getWebView() != null){
	  					ViewParent parent = myWebView.getWebView().getParent();
	  				    if (parent != null) 
	  				    {
	  				      ((ViewGroup) parent).removeView(myWebView.getWebView());
	  				    }
	  				    myWebView.getWebView().stopLoading(); 
	  				    myWebView.getWebView().getSettings().setJavaScriptEnabled(false); 
	  				    myWebView.getWebView().clearHistory(); 
	  				    myWebView.getWebView().clearView(); 
	  				    myWebView.getWebView().removeAllViews(); 
	  				    try {
	  					    myWebView.getWebView().destroy(); 
	  				    } catch (Exception e) {
	  				    	// If destroy throws, the dialog's quitSent flag is reset to false.
	  				    	myWebView.quitSent = false;
	  				    }
	  				}
	  				System.out.println("dismiss webView");
	  				myWebView.dismiss();
	  				myWebView = null;
	  				nativeWebViewClose();
	  				
				}
	  		 }
	  		 break;
	  		 
	    	  case SHOW_TIPS_MSG:
	    	  {
	    		  // msg.obj must be a String; a ClassCastException occurs otherwise.
	    		  String strObj = (String) msg.obj;
	    		  Toast.makeText(mainActivity, strObj, Toast.LENGTH_SHORT).show();
	    		  break;
	    	  }
	    	  case GAME_EXIT_MSG:	
	    		  
	    	  {
	    		  // 处理游戏退出
	    		  System.out.println("here exit");
	    		  // Finishes the activity, then kills this app's own process.
	    		  mainActivity.finish();
	    		  android.os.Process.killProcess(android.os.Process.myPid());
	    		  ActivityManager am = (ActivityManager) mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
	    		  int	SDK_INT =  Integer.valueOf(android.os.Build.VERSION.SDK);
	    		  if(SDK_INT<Build.VERSION_CODES.FROYO){
	    			  am.restartPackage(AndroidApi.GetSelfPackageName());
	    		  }else{
	    			  am.killBackgroundProcesses(AndroidApi.GetSelfPackageName());
	    			  }
	    	  }
	    		  break;
	    	  case SHOW_COUTION_DLG_MSG:
	    	  {
	    		  // msg.obj must be a VacResultMessage supplying the title, message and button
	    		  // text. A positive button with a null listener just dismisses the dialog, and
	    		  // touches outside it are ignored.
	    		  VacResultMessage alert = (VacResultMessage)msg.obj;
	    		  
	    		  AlertDialog dialog = new AlertDialog.Builder(mainActivity)
								  .setTitle(alert.title)
								  .setMessage(alert.message)
								  .setPositiveButton(alert.buttonText, null).create();
	    		  dialog.setCanceledOnTouchOutside(false);
	    		  dialog.show();
	    	  }
	    	  	break;
	    	  }
	      }
	}
	
	/**
	 * Only type 3 is handled, returning "1" or "0"; every other type returns "-1". A non-numeric
	 * strType throws NumberFormatException.
	 */
	public static String GetXuNiJiState(String strType)
	{
		System.out.println("GetXuNiJiState strType = " + strType);
		int nVType = Integer.valueOf(strType).intValue();
		int nResult = -1;
		// 没有光线传感器视为模拟器
		if (nVType == 3)
		{
			SensorManager sensorManager = ((SensorManager) mainActivity.getSystemService(Context.SENSOR_SERVICE));
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			int nVirt = 1;
			if (sensor != null)
			{
				nVirt  = 0; 
			}
			nResult = nVirt;
		}
		return String.valueOf(nResult);
	}
	
	/**
	 * Only type 2 reads the "LOCATION" entry from the "OCEANWAR" preferences, returning it or the
	 * literal text "null" when it is absent; other types return "0".
	 */
	public static String SetJWDBase(String strType)
	{
		System.out.println("SetJWDBase strType = " + strType);
		int nVType = Integer.valueOf(strType).intValue();
		String nResult = "0";
		if (nVType == 2)
		{
			SharedPreferences sp = mainActivity.getSharedPreferences("OCEANWAR",Context.MODE_PRIVATE);
			String strLocation = sp.getString("LOCATION", null);
			System.out.println("SharedPreferences get LOCATION = " + strLocation);
			if (strLocation != null)
			{
				nResult = strLocation;
			}
			else 
			{
				nResult = "null";
			}
		}
		
		return nResult;
	}
	
	/**
	 * Implemented in the game's native library; calling any of these before that library is loaded
	 * throws UnsatisfiedLinkError.
	 */
	public static native void nativeCallBackVacResult(int iResult,String strUserName,String strPws,int type);
	public static native void nativeSendUserData(String szUserData);
	public static native void nativeCallBackKeyboardChanged(int iResult , int iShow);
	public static native void nativeCallBackWebViewReturnParam(String arg);
	public static native void nativeSendSetUserNameAndPwdReq(String name, String pwd);
	public static native void nativeWebViewClose();
	public static native void nativeCallBackGoogleVacData(String strGoogleData,String strMacaddress,String strToken);
	public static native void nativeCallBackHttpsRes(final int baKRetCode, final int key,final String baKData);
	public static native boolean nativeCallBackKeyDown(int keyCode ,int downTime);
	public static native void nativeCallBackGPS(int iOpt , final String  strData);
	public static native void nativeCallBackIntentMsg(final String strType , final String strKey, final String strValue);
	public static native void nativeCallBackInstallPackage(final String strPackgeName,final int iSuccess , final int iVerCode);
	public static native void nativeCallBackImageTake(int iResult);
	
	public static native void nativeCallBackFBAuthReult(int result,String userName,String accessToken);
	public static native void nativeCallBackWXAuthReult(int result,String accessToken);
	public static native void nativeCallBackQQAuthReult(int result,String openId,String accessToken,String birthday);
	
	public static native void nativeCallBackFireBaseMessaging(String information, int type);
	public static native void nativeCallBackFireBaseExtraMessage(int type, int subType, int requestType);
	
	public static native void nativeCallBackLineAuthReult(int result,String accessToken,String url);
	public static native void nativeCallBackAfLink(int result,String strjson);
	
	public static native void nativeSendShareLogByPlatformType(final int platformType,final int logType,final String strShareID);
	public static native void nativeRewardedAdLoadLogByPlatformType(final int nZone,final int logType);
	
	public static native void nativeCallBackImeActionDone(final int cursorPos);
	
	public static native void nativeCallBackMMBCheck(final int mmb_vertify);
	
	public static native void nativeCallBackMessageOpenResult(final int result);
	
	/**
	 * Like the other Report methods below, this only logs its arguments.
	 */
	public static void ReportEventLogin(String strUserName,String strServer)
	{
		try
		{
			System.out.println("ReportEventLogin:userId=" + strUserName + "_serverId=" + strServer);
		}
		catch (Exception e) 
		{
		    System.out.println("ReportEventLogin:Exception=" + e.getMessage());
		}
    }
	public static void ReportEventLogout(String strUserName,String strServer)
	{
		try
		{
			System.out.println("ReportEventLogout:userId=" + strUserName + "_serverId=" + strServer);
		}
		catch (Exception e) 
		{
		    System.out.println("ReportEventLogout:Exception=" + e.getMessage());
		}
    }
	
	public static void ReportEndGame(String strUserName,String strServer,String strGameKey,String strGameTime)
	{
		// Parsed outside the try, so a non-numeric duration throws NumberFormatException to the
		// caller before anything is logged.
		long glGameTime = Long.parseLong(strGameTime);
		try
		{
			System.out.println("ReportEndGame:userId=" + strUserName + "_serverId=" + strServer+"_gameId"+strGameKey+"_duration"+strGameTime);
		}
		catch (Exception e) 
		{
		    System.out.println("ReportEndGame:Exception=" + e.getMessage());
		}
    }
	
	public static void ReportEventRegister(String strUserName,String strServer,String strType)
	{
		try
		{
			System.out.println("ReportEventRegister:userId=" + strUserName + "_serverId=" + strServer + "_inviterId" + strType);
		}
		catch (Exception e) 
		{
		    System.out.println("ReportEventRegister:Exception=" + e.getMessage());
		}
    }
	
	public static void ReportIntoActivity(String strUserName,String strServer,String strType)
	{
		try
		{
			System.out.println("ReportIntoActivity:userId=" + strUserName + "_serverId=" + strServer + "_activityId" + strType);
		}
		catch (Exception e) 
		{
		    System.out.println("ReportIntoActivity:Exception=" + e.getMessage());
		}
    }
	
	public static void ReportIntoGame(String strUserName,String strServer,String strGameKey)
	{
		try
		{
			System.out.println("ReportIntoGame:userId=" + strUserName + "_serverId=" + strServer+"_gameId"+strGameKey);
		}
		catch (Exception e)
		{
			
		    System.out.println("ReportIntoGame:Exception=" + e.getMessage());
		}
    }
	
	public static void ReportShare(String strUserName,String strServer,String strShareBid)
	{
		try
		{
			System.out.println("ReportShare:userId=" + strUserName + "_serverId=" + strServer + "_extraInfo" + strShareBid);
		}
		catch (Exception e) 
		{
		    System.out.println("ReportShare:Exception=" + e.getMessage());
		}
    }
	public static void ReportEventOrder(String strUserName,String strServer,String strMoney,String strCurType,String strOrderId)
	{
		// The amount must be an integer string; a parse failure reaches the caller because it
		// happens outside the try.
		int nMoney = Integer.parseInt(strMoney);
		try
		{
			System.out.println("ReportEventOrder:userId=" + strUserName + "_serverId=" + strServer + "_infullAmount" + nMoney + "_productId" + strCurType + "_orderNo" + strOrderId);
		}
		catch (Exception e) 
		{
		    System.out.println("ReportEventOrder:Exception=" + e.getMessage());
		}
    }
	
	/**
	 * Always returns "1" after logging.
	 */
	public static String ReportDeviceActivate()
	{
		try {
			System.out.println("ReportDeviceActivate");
		}catch (Exception e) 
		{
		    System.out.println("ReportDeviceActivate:Exception=" + e.getMessage());
		}
		return "1";
	}
	
	/**
	 * Available memory as a formatted size string such as "1.2 GB", as produced by
	 * Formatter.formatFileSize.
	 */
	private static String getAvailMemory()
	{
//	   获取android当前可用内存大小
		ActivityManager am = (ActivityManager)mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new  ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		
		return Formatter.formatFileSize(mainActivity, mi.availMem);  //将获取的内存大小规格化
	}
	
	/**
	 * reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower.
	 * OpenGL ES 3.0 is 0x30000, logged as "30000" in hex but returned as "196608" in decimal.
	 */
	private static String getOpenGLVersion()
	{
		final ActivityManager activityManager = (ActivityManager)mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		System.out.println("cocos getOpenGLVersion 1 : " + Integer.toString(configurationInfo.reqGlEsVersion, 16));
		return String.valueOf(configurationInfo.reqGlEsVersion);
	}

	/**
	 * Looks for a launcher favorites row titled with this app's label and returns true only if at
	 * least one row is found. Returns false when no launcher settings provider is found or the
	 * query throws.
	 */
	public static boolean hasShortcut(Context context) 
	{
		boolean isInstallShortcut = false;
		final ContentResolver cr = context.getContentResolver();
		String title = null;
		try 
		{
			final PackageManager pm = context.getPackageManager();
			title = pm.getApplicationLabel(
					pm.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA)).toString();
		} 
		catch (Exception e) 
		{

		}
		// The launcher's provider authority is found through its read-settings permission, falling
		// back to its write-settings permission.
		String AUTHORITY = getAuthorityFromPermission(context,
				"com.android.launcher.permission.READ_SETTINGS");
		if (AUTHORITY == null) 
		{
			AUTHORITY = getAuthorityFromPermission(context,
					"com.android.launcher.permission.WRITE_SETTINGS");
		}

		if (AUTHORITY == null) 
		{
			System.out.println("hasShortcut:title:no authority");
			return isInstallShortcut;
		}
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
				+ "favorites" + "?notify=true");
		try 
		{
			Cursor c = cr.query(CONTENT_URI, null, "title=?",
					new String[] { title }, null);
			if (c != null && c.getCount() > 0)
			{
				isInstallShortcut = true;
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception e) 
		{

		}
		return isInstallShortcut;
	}
	
	
	/**
	 * Scans every installed package's providers and returns the authority of the first one whose
	 * read or write permission equals the given string; returns null if none matches or permission
	 * is null.
	 */
	static String getAuthorityFromPermission(Context context, String permission) 
	{
		if (permission == null)
			return null;
		List<PackageInfo> packinfos = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packinfos != null) 
		{
			for (PackageInfo info : packinfos) 
			{
				ProviderInfo[] providers = info.providers;
				if (providers != null) 
				{
					for (ProviderInfo provider : providers) 
					{
						if (permission.equals(provider.readPermission))
							return provider.authority;
						if (permission.equals(provider.writePermission))
							return provider.authority;
					}
				}
			}
		}
		return null;
	}

 	
 	/**
 	 * Returns the DATA column of the first row the URI query gives back.
 	 */
 	public static String getFilePathFromContentUri(Uri contentUri, ContentResolver contentResolver) {
 		String filePath;
 		String[] filePathColumn = {MediaStore.MediaColumns.DATA};

 		Cursor cursor = contentResolver.query(contentUri, filePathColumn, null, null, null);
 		cursor.moveToFirst();

 		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
 		filePath = cursor.getString(columnIndex);
 		cursor.close();
 		return filePath;
 	}
	
	/**
	 * Opens a URL outside the app. The store listing for this app's own package goes to the
	 * com.android.vending package; any other URL goes to the stock browser activity by explicit
	 * class name. If either start throws, a plain VIEW intent is tried, and a failure of that is
	 * ignored.
	 */
	public static void OpenBrowser(String strUrl)
	{
		try
		{
		    Uri uri;
		    Intent intent;
		    if (strUrl.equals("https://play.google.com/store/apps/details?id=" + GetSelfPackageName())){
		    	intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(strUrl));
				intent.setPackage("com.android.vending");
		    } else {
		    	intent = new Intent();
				intent.setAction("android.intent.action.VIEW"); 
				uri = Uri.parse(strUrl);
				intent.setData(uri); 
				intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
		    }
		 
		    mainActivity.startActivity(intent);
			
		}
		catch (Exception e)
		{
			try 
			{
				Uri uri = Uri.parse(strUrl);
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				mainActivity.startActivity(intent);
			} catch (Exception e1) 
			{
			}
		}
    }
	
	/**
	 * Always returns "1" without restarting anything.
	 */
	public static String RestartApplication()
	{
		return("1");
	}
	
	/**
	 * Hands the page data to OrientationHelper; the SHOW_WEB_VIEW_MSG case later reads
	 * OrientationHelper's url, title, needRotate, width and height fields to build the dialog.
	 */
	public static void OpenWebView(String strUrl,String strTitle,String strNeedRotate)
	{
		System.out.println("OpenWebView   "+strUrl+"  "+strTitle+" "+strNeedRotate);
		
		OrientationHelper.init(AndroidApi.mainActivity, strTitle, strUrl, strNeedRotate, "", "");
	}
	
	/**
	 * Same as OpenWebView but passes rotate "0" together with explicit width and height.
	 */
	public static void OpenWebViewWithSize(String strUrl,String strTitle,String strWidth,String strHeight)
	{
		System.out.println("OpenWebViewWithSize   "+strUrl+"  "+strTitle+" "+strWidth+" "+strHeight);
		
		OrientationHelper.init(AndroidApi.mainActivity, strTitle, strUrl, "0", strWidth, strHeight);
	}
	
	/**
	 * Calls a JavaScript function in the open web view, and only when iHaveParam is positive. For
	 * example, "f" with 1,2,3,4 and "it's" loads javascript:f(1,2,3,4,'it\'s');. A null string
	 * parameter is inserted as the text 'null'.
	 */
	public static void CallBackJSFunc(String strFuncName,int iHaveParam, int iParamValue1, int iParamValue2, int iParamValue3,String strParamValue1)
	{
		System.out.println("CallBackJSFunc: " + strFuncName);
		// Does nothing when no dialog or WebView is open.
		if( myWebView == null || myWebView.getWebView() == null)
		{
			return ;
		}
		if(strFuncName == null)
		{
			return ;
		}
		if( iHaveParam > 0)
		{
			// 转义字符串参数，避免破坏JS字面量
			String strSafeParam = strParamValue1 == null ? null
					: strParamValue1.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
			String strJS = "javascript:" + strFuncName + "(" + iHaveParam + "," + iParamValue1 + "," + iParamValue2 + "," + iParamValue3 + "," + "'" + strSafeParam + "'" + ");";
			System.out.println("CallBackJSFunc: " + strJS);
			myWebView.getWebView().loadUrl(strJS);
		}
		
	}
	
    
}
