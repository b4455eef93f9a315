/*
 * Hosts the cocos2d-x game activity and passes Android events to AndroidApi and AndroidThirdApi.
 * onCreate initialises those helpers. Each onResume then runs handleLaunchIntent, which forwards
 * the launch URI, push payloads and shared login data to AndroidApi's native calls. Image picking
 * runs as a chain of activity results: album or camera results go to a square crop, and the crop
 * is saved as head.jpg and reported with 0 for success or 1 for failure. Static fields keep push
 * deduplication and one-time login handling across activity instances in the same process.
 */
package com.pellazo.lobby;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.pellazo.common.AndroidApi;
import com.pellazo.common.AndroidShare;
import com.pellazo.common.AndroidThirdApi;
import com.pellazo.common.ResourceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class lobby extends Cocos2dxActivity {
    /**
     * Because this flag is static, it stays false for later instances in the same process, so only
     * the first onCreate sends message 0.
     */
    private static boolean firstLaunch = true;

    static {
        // Loads the native game library when the class is first initialised, before any native
        // call can run.
        System.loadLibrary("game");
    }

    public static MessageHandler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidApi.IniAndroidApi(this);
        AndroidThirdApi.IniAndroidVac(this);
        AndroidShare.IniAndroidShare(this);
        ResourceHelper.init(this);
        System.out.println("MainActivity onCreate:" + this.toString());

        // Each onCreate creates a new handler that replaces the static one. Its handleMessage only
        // defers to Handler, so message 0 triggers nothing here.
        messageHandler = new MessageHandler();
        if (firstLaunch) {
            firstLaunch = false;
            Message msg = new Message();
            msg.what = 0;
            messageHandler.sendMessage(msg);
        }

        AndroidApi.GetSDResPath();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try {
            // Logs the Base64 of the SHA digest of each signing certificate. Any failure is only
            // printed, and onCreate carries on.
            PackageInfo info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
            System.out.println("Package Name=" + getApplicationContext().getPackageName());

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                System.out.println("Key Hash=" + keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            System.out.println("Name not found" + e1.toString());
        } catch (NoSuchAlgorithmException e) {
            System.out.println("No such an algorithm" + e.toString());
        } catch (Exception e) {
            System.out.println("Exception" + e.toString());
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        System.out.println("MainActivity onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
        AndroidThirdApi.onPause();
        System.out.println("MainActivity  onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so intent data is processed again unless it
        // has been cleared at the end of handleLaunchIntent.
        handleLaunchIntent();
        AndroidThirdApi.onResume();
        System.out.println("MainActivity  onResume");
    }

    public class MessageHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        final Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // The arguments are the red, green, blue, alpha, depth and stencil sizes: a 565 colour
        // buffer with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        System.out.println("MainActivity onDestroy");
        super.onDestroy();
        AndroidThirdApi.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        System.out.println("onNewIntent");
        super.onNewIntent(intent);
        // Replacing the stored intent makes the next onResume read the new extras and data through
        // getIntent.
        setIntent(intent);
        AndroidThirdApi.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        System.out.println("onRequestPermissionsResult:requestCode=" + reqCode);
        super.onRequestPermissionsResult(reqCode, permissions, grantResults);
        // Only this request code is handled. A grant installs the package at
        // AndroidApi.m_strAppInstallPath. A denial or an empty result opens the system screen for
        // allowing unknown app sources, with request code 10012.
        switch (reqCode) {
            case 20190226:
                System.out.println("onRequestPermissionsResult:grantResults.length=" + grantResults.length);
                if (grantResults.length > 0)
                    System.out.println("onRequestPermissionsResult:grantResults[0]=" + grantResults[0]);
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AndroidApi.InstallApp(AndroidApi.m_strAppInstallPath);
                } else {
                    System.out.println("onRequestPermissionsResult: Do startActivityForResult");
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    startActivityForResult(intent, 10012);
                }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AndroidThirdApi.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("MainActivity", "onStop");
        AndroidThirdApi.onStop();
    }

    /**
     * Process-wide state: launchIntentHandled stops the login step once it has run,
     * shortcutChecked limits shortcut changes to the first pass, and pushCounts remembers the
     * push_Count values already acted on.
     */
    private static boolean launchIntentHandled = false;
    private static boolean shortcutChecked = false;
    private static List<Integer> pushCounts = new ArrayList<>();

    private void handleLaunchIntent() {
        String event = "";
        String strUrl, strUserName, strPassWord, strMsg;
        int iEventID, iEventType, iEventTime;
        System.out.println(" processExtraData ******* 1 getDataString=" + getIntent().getDataString());
        // String concatenation turns a missing data URI into the text null, so the native side
        // receives game_ProcessExtraData=null.
        event = "game_ProcessExtraData=" + getIntent().getDataString();
        AndroidApi.nativeSendUserData(event);
        System.out.println(" processExtraData ******* 2 getDataString=" + event);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String strFireBase = bundle.getString("firebase_key");
            if (strFireBase != null) {
                try {
                    JSONObject json = new JSONObject(strFireBase);
                    iEventID = json.getInt("event_id");
                    iEventType = json.getInt("event_type");
                    iEventTime = json.getInt("event_time");
                    System.out.println("processExtraData lobby event_id: " + iEventID + " event_type: " + iEventType + " event_time " + iEventTime);
                    AndroidApi.nativeCallBackFireBaseExtraMessage(iEventID, iEventType, iEventTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            strMsg = bundle.getString("push_Msg");
            strUrl = bundle.getString("push_IniUrl");
            strUserName = bundle.getString("push_UserName");
            strPassWord = bundle.getString("push_PassWd");
            // getInt returns 0 when push_Count is absent, so a push is processed only when its
            // count is positive and not already in pushCounts. A repeated count, such as after
            // resuming with the same intent, is skipped.
            int iPushcount = bundle.getInt("push_Count");
            boolean bFind = false;
            if (iPushcount > 0) {
                for (int i = 0; i < pushCounts.size(); i++) {
                    if (pushCounts.get(i).intValue() == iPushcount) {
                        bFind = true;
                        break;
                    }
                }
                System.out.println("processExtraData:strMsg=" + strMsg + ",strUrl=" + strUrl + ",strUserName="
                        + strUserName + ",strPassWord=" + (strPassWord == null ? null : "***") + ",iPushcount=" + iPushcount + ",bFind=" + bFind);
                if (!bFind) {
                    pushCounts.add(new Integer(iPushcount));
                    // A URL starting with http takes precedence over the message. Otherwise the
                    // message is passed on, with any missing credential replaced by the string
                    // nll.
                    if (strUrl != null && strUrl.startsWith("http")) {
                        AndroidApi.OpenWebView(strUrl, "", "0");
                    } else if (strMsg != null) {
                        if (strUserName == null)
                            strUserName = "nll";
                        if (strPassWord == null)
                            strPassWord = "nll";
                        AndroidApi.nativeCallBackIntentMsg(strUserName, strPassWord, strMsg);
                    }
                }
            }
        }
        if (!launchIntentHandled) {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            // isLogin is false only for an ACTION_SEND text/plain intent where consumeIntentLogin
            // returns 1. Because of short-circuiting, consumeIntentLogin runs only for such
            // intents.
            boolean isLogin = !Intent.ACTION_SEND.equals(action) || type == null || !"text/plain".equals(type)
                    || consumeIntentLogin(intent) != 1;
            if (isLogin) {
                launchIntentHandled = true;
                AndroidApi.nativeSendUserData("1");
                // On the first pass, a login adds the shortcut and a shared dateUser removes it.
                // After that, shortcutChecked blocks both.
                if (!shortcutChecked) {
                    AndroidApi.AddShortCut();
                }
            } else if (!shortcutChecked) {
                AndroidApi.DelShortCut();
            }
            shortcutChecked = true;
        }

        // Clearing the data URI stops later resumes from reporting the same link again.
        getIntent().setData(null);
    }

    /**
     * Sends userName and password to native code when both are present. If dateUser has more than
     * 10 characters, it is reported, the activity intent's extras are cleared and 1 is returned;
     * otherwise the result is 0.
     */
    int consumeIntentLogin(Intent intent) {
        String userName = intent.getStringExtra("userName");
        String password = intent.getStringExtra("password");
        if (userName != null && password != null) {
            AndroidApi.nativeSendSetUserNameAndPwdReq(userName, password);
        }
        String dateUser = intent.getStringExtra("dateUser");
        int iRet = 0;
        if (dateUser != null && dateUser.length() > 10) {
            iRet = 1;
            AndroidApi.nativeSendUserData(dateUser);
            getIntent().replaceExtras((Bundle) null);
        }
        return iRet;
    }

    /**
     * On KitKat and later, the picker accepts images and videos through EXTRA_MIME_TYPES with a
     * wildcard type; earlier versions accept images only. The result arrives with
     * ON_ACT_WEB_IMG_FROM_ALBUM.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void openImageChooser() {
        System.out.println("onActivityResult");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] mimeTypes = {"image/*", "video/*"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            intent.setType("*/*");
        } else {
            intent.setType("image/*");
        }

        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), AndroidApi.ON_ACT_WEB_IMG_FROM_ALBUM);
    }

    /**
     * Writes the bitmap as a JPEG at quality 60 to head.jpg under the SD resource path. Returns
     * false only when the output stream cannot be opened. A failed create, flush or close is
     * printed or ignored and still yields true.
     */
    public boolean saveHeadImage(Bitmap bitmap) {
        String filename = AndroidApi.GetSDResPath() + "head.jpg";
        File file = new File(filename);
        try {
            file.createNewFile();
        } catch (IOException e1) {
        }
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        try {
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Asks a crop activity for a square 150 by 150 result returned inline as a bitmap.
     * onActivityResult reads it from the data extra under ON_ACT_RT_IMG_FROM_CLIPPING.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, AndroidApi.ON_ACT_RT_IMG_FROM_CLIPPING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult:requestCode=" + requestCode);
        Bitmap bitmap = null;
        switch (requestCode) {
            case AndroidApi.ON_ACT_RT_IMG_FROM_ALBUM:
                // A cancelled pick, or one without a URI, reports failure code 1. Otherwise the
                // picked URI goes on to cropping.
                if (resultCode != RESULT_OK || data == null || data.getData() == null) {
                    AndroidApi.nativeCallBackImageTake(1);
                } else {
                    Uri uri = data.getData();
                    cropImage(uri);
                }
                break;
            case AndroidApi.ON_ACT_RT_IMG_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The camera image is read from tmp.jpg in the SD resource path, not from the
                    // returned intent.
                    File file = new File(AndroidApi.GetSDResPath() + "tmp.jpg");
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        cropImage(uri);
                    } else {
                        AndroidApi.nativeCallBackImageTake(1);
                    }
                } else {
                    AndroidApi.nativeCallBackImageTake(1);
                }
                break;
            case AndroidApi.ON_ACT_RT_IMG_FROM_CLIPPING:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // The crop activity returns the image in the data extra because
                            // return-data was set. The save result maps to 0 for success and 1 for
                            // failure.
                            bitmap = extras.getParcelable("data");
                            if (bitmap != null) {
                                AndroidApi.nativeCallBackImageTake(saveHeadImage(bitmap) ? 0 : 1);
                            } else {
                                AndroidApi.nativeCallBackImageTake(1);
                            }
                        } else {
                            AndroidApi.nativeCallBackImageTake(1);
                        }
                    } else {
                        System.out.println("nativeCallBackImageTake 6");
                        AndroidApi.nativeCallBackImageTake(1);
                    }
                } else {
                    AndroidApi.nativeCallBackImageTake(1);
                }
                break;
            case AndroidApi.ON_ACT_WEB_IMG_FROM_ALBUM:
                // Web album results go only to AndroidApi here; the check after the switch stops
                // them from being forwarded a second time.
                AndroidApi.onActivityResult(requestCode, resultCode, data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

        // Every result, including the image ones above, is also passed to AndroidThirdApi and,
        // except for web album results, to AndroidApi.
        AndroidThirdApi.onActivityResult(requestCode, resultCode, data);
        if (requestCode != AndroidApi.ON_ACT_WEB_IMG_FROM_ALBUM) {
            AndroidApi.onActivityResult(requestCode, resultCode, data);
        }
    }
}
