/*
 * Turns share requests from game code into Android share intents or calls into Facebook and Line
 * helpers, picked by a numeric type sent as a string. IniAndroidShare must run first: it stores
 * the activity that GameShare uses to start every intent. If that never happens, the resulting
 * NullPointerException is caught and reported as an "Open exception." toast. The last type, trans
 * param and error message are kept in static fields. The error runnables read iShareType when they
 * run, not when they are posted, so a later call can change the value they see.
 */
package com.pellazo.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pellazo.sdk.FacebookSdkLogic;
import com.pellazo.sdk.LineSkdLogic;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AndroidShare {
    /**
     * Null until IniAndroidShare sets it; each intent branch of GameShare calls startActivity on
     * it.
     */
    static private Cocos2dxActivity mainActivity = null;
    /**
     * Built by IniAndroidShare; ActivityMessageHandler's handleMessage has an empty body, so
     * messages sent to it do nothing.
     */
    public static Handler handlerMsg;
    /**
     * GameShare compares iShareType against literal numbers (0 to 17), not against these
     * constants.
     */
    public static final int WEI_XIN_SHARE = 161;// 微信分享
    public static final int WEI_XIN_FRIEND_SHARE = 162;// 微信朋友圈分享
    public static final int WEI_XIN_IMG_SHARE = 165;// 微信图片分享
    public static final int QQ_SHARE = 166;// qq分享
    public static final int FB_SHARE = 167;// facebook分享
    /**
     * Stays -1 until the first GameShare or GameImgShare call parses its type string.
     */
    public static int iShareType = -1;// 分享类型
    /**
     * Holds the text of the last ActivityNotFoundException so the posted runnable can show it for
     * type 12.
     */
    public static String msg = "";
    /**
     * Holds the last strParam or strXinParam passed in; this class only writes it.
     */
    public static String strStaticTransParam = "";
    /**
     * Nothing in this class assigns it, so IniAndroidShare prints whatever outside code put here,
     * or "" if nothing did.
     */
    public static String strAppID = "";



    public static void IniAndroidShare(Cocos2dxActivity activity) {
        mainActivity = activity;
        // The implicit Handler() super constructor binds to the calling thread's Looper, so this
        // must run on a thread that has one, such as the UI thread.
        handlerMsg = new ActivityMessageHandler(mainActivity);

        System.out.println("AndroidShare.IniAndroidShare appid: " + strAppID);
    }
    /**
     * Has no try block, so a non-numeric strFrom, strWidth or strHeight throws
     * NumberFormatException back to the caller. strParam is stored before any parsing.
     */
    public static void GameImgShare(String strFrom, String strImgPath, String strisTrue, String strWidth, String strHeight,String strParam) {
        strStaticTransParam = strParam;
        System.out.println("GameShare " + strFrom + " " + strImgPath+" "+strisTrue+" "+strParam);
        iShareType = Integer.valueOf(strFrom);
        // width and height are only validated as numbers
        int iWidth = Integer.valueOf(strWidth);
        int iHeight = Integer.valueOf(strHeight);
        // Only picks which log line to print; a null strisTrue throws NullPointerException here.
        if(strisTrue.equals("1")){
            System.out.println("GameImgShare 111 " + strisTrue+"___"+strImgPath);
        }else{
            System.out.println("GameImgShare 000 " + strisTrue+"___"+strImgPath);

        }


    }
    /**
     * strImgPath is used only by types 8, 9, 10 and 13; types 9 and 10 may replace strSysImgPath
     * with a copy in the system photo folder.
     */
    public static void GameShare(String strFrom, String strImgPath, String strTitle, String strDesc, String strDownloadUrl,String strFBType, String strPrice,String strFBPrice,String strFBId, String strXinParam){
        String strSysImgPath = strImgPath;
        System.out.println("GameShare "+strFrom+" "+strFBType+" "+strPrice+" "+strFBPrice+" "+strTitle+" "+strFBId+" "+strFBId+" transparam "+strXinParam+"strDownloadUrl="+strDownloadUrl);
        try {
            // A non-numeric strFrom is caught by the generic handler below. strStaticTransParam is
            // then left at its previous value, because it is assigned after the parse.
            iShareType = Integer.valueOf(strFrom);
            strStaticTransParam = strXinParam;
            Intent intent;
            Uri uri;
            // Types 0 and 1 return at once without sharing anything.
            if (iShareType == 0 || iShareType == 1) {
                return;
            } else if (iShareType == 3 || iShareType == 6) {
                // No package is set, so any app that accepts text/plain may handle it. The text is
                // the description, a newline, then the URL.
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, strDesc + "\n" + strDownloadUrl);
                mainActivity.startActivity(intent);
            } else if (iShareType == 7) {
                System.out.println("FB shareDialog");
                // Passes an empty string as the fourth argument.
                FacebookSdkLogic.shareDialog(strTitle, strDesc, strDownloadUrl, "");
            } else if (iShareType == 8) {
                System.out.println("FB sharePhoto");
                FacebookSdkLogic.sharePhoto(strImgPath);
            } else if (iShareType == 9) {
                System.out.println("open com.whatsapp");
                intent = new Intent(Intent.ACTION_SEND);
                // Pinning the package limits the target to WhatsApp; if it is missing,
                // startActivity throws ActivityNotFoundException.
                intent.setPackage("com.whatsapp");
                // Title "0" plus description "0" means: open strDownloadUrl directly. The action
                // is switched to VIEW with the parsed URI as data.
                if (strTitle.equals("0") && strDesc.equals("0")) {
                    uri = Uri.parse(strDownloadUrl);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    mainActivity.startActivity(intent);
                    return;
                } else if (strTitle.equals("html")) {
                    intent.setType("text/plain");
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, strDownloadUrl + "\n" + strDesc);
                    mainActivity.startActivity(intent);
                    return;
                }
                try {
                    // "0" means no image; a path that is not an existing file also falls back to
                    // text/plain.
                    if (!strImgPath.equals("0")) {
                        File file = new File(strImgPath);
                        if (file.isFile() && file.exists()) {
                            if (!strImgPath.contains(AndroidApi.GetImagePhotoPath())) {
                                String fileName = strImgPath.substring(strImgPath.lastIndexOf("/") + 1);
                                strSysImgPath = AndroidApi.SendImageToSysPhoto(strImgPath, fileName);
                                System.out.println("SendImageToSysPhoto res = " + strSysImgPath);
                                mainActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + strSysImgPath)));
                            }
                            uri = FileProviderHelper.getUriForFile(mainActivity, new File(strSysImgPath));
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.setType("image/*");
                        } else {
                            intent.setType("text/plain");
                        }
                    } else {
                        intent.setType("text/plain");
                    }
                } catch (Exception e) {
                    intent.setType("text/plain");
                }
                intent.setAction(Intent.ACTION_SEND);
                // The text is attached even when an image stream is set.
                intent.putExtra(Intent.EXTRA_TEXT, strDesc + "\n" + strDownloadUrl);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mainActivity.startActivity(intent);
            } else if (iShareType == 10) {
                System.out.println("Messenger  com.facebook.orca");
                // Same flow as the WhatsApp branch, pinned to Messenger.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage("com.facebook.orca");
                if (strTitle.equals("0") && strDesc.equals("0")) {
                    uri = Uri.parse(strDownloadUrl);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    mainActivity.startActivity(intent);
                    return;
                } else if (strTitle.equals("html")) {
                    intent.setType("text/plain");
                    intent.setAction(Intent.ACTION_SEND);
                    // Unlike the WhatsApp "html" case, the description comes before the URL here.
                    intent.putExtra(Intent.EXTRA_TEXT, strDesc + "\n" + strDownloadUrl);
                    mainActivity.startActivity(intent);
                    return;
                }
                try {
                    if (!strImgPath.equals("0")) {
                        File file = new File(strImgPath);
                        if (file.isFile() && file.exists()) {
                            if (!strImgPath.contains(AndroidApi.GetImagePhotoPath())) {
                                String fileName = strImgPath.substring(strImgPath.lastIndexOf("/") + 1);
                                strSysImgPath = AndroidApi.SendImageToSysPhoto(strImgPath, fileName);
                                System.out.println("SendImageToSysPhoto res = " + strSysImgPath);
                                mainActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + strSysImgPath)));
                            }
                            uri = FileProviderHelper.getUriForFile(mainActivity, new File(strSysImgPath));
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.setType("image/*");
                        } else {
                            intent.setType("text/plain");
                        }
                    } else {
                        intent.setType("text/plain");
                    }
                } catch (Exception e) {
                    intent.setType("text/plain");
                }
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, strDesc + "\n" + strDownloadUrl);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mainActivity.startActivity(intent);
            } else if (iShareType == 11) {
                System.out.println("FB gameRequest");
                FacebookSdkLogic.gameRequest(strTitle, strDesc);
            } else if (iShareType == 12) {
                // Types 12, 15 and 17 only log; any other unlisted type does nothing.
                System.out.println("Line shareDialog");
            } else if (iShareType == 13) {
                System.out.println("Line sharePhoto");
                LineSkdLogic.DoLineSharePhoto(strImgPath);
            } else if (iShareType == 14) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage("com.facebook.katana");
                uri = Uri.parse(strDownloadUrl);
                // The action becomes VIEW, so the URL opens in the Facebook app instead of being
                // sent.
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                mainActivity.startActivity(intent);
            } else if (iShareType == 15) {
                System.out.println("Line DoLineShareAddFriend");
            } else if (iShareType == 17) {
                System.out.println("Line DoLineSharePersonInfo");
            }
        }catch (ActivityNotFoundException e) {
            // 在这里处理activity未找到的异常
            System.out.println("GameShare ActivityNotFoundException:" + e.getMessage());
            // Types 9 and 10 toast an install hint and report 0 through
            // nativeCallBackMessageOpenResult. Type 12 shows the raw message; other types show
            // nothing.
            msg = e.getMessage();
            // Posting to the main looper runs the toast on the UI thread whatever thread GameShare
            // was called on.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(iShareType == 9){
                        Toast.makeText(AndroidApi.mainActivity, "Please Install WhatsApp.", Toast.LENGTH_LONG).show();
                        AndroidApi.nativeCallBackMessageOpenResult(0);
                    }else if(iShareType == 10) {
                        Toast.makeText(AndroidApi.mainActivity, "Please Install Facebook Messenger.", Toast.LENGTH_LONG).show();
                        AndroidApi.nativeCallBackMessageOpenResult(0);
                    }else if(iShareType == 12) {
                        Toast.makeText(AndroidApi.mainActivity, msg, Toast.LENGTH_LONG).show();

                    }
                }
            });
        }catch (Exception e){
            // Catches everything else, including NumberFormatException from the type,
            // NullPointerException from null strings or an unset activity, and errors from the SDK
            // helpers.
            System.out.println("GameShare Exception:" + e.getMessage());
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AndroidApi.mainActivity, "Open exception.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The constructor ignores its argument and keeps no reference to the activity.
     */
    static class ActivityMessageHandler extends Handler {
        ActivityMessageHandler(Cocos2dxActivity cdxActivity) {
        }

        @Override
        public void handleMessage(final Message msg) {
        }
    }
}
