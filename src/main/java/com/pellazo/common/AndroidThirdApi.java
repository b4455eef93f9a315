/*
 * Connects the Cocos2d-x activity to third-party SDKs (Facebook, LINE, Google Play billing,
 * AppsFlyer, Firebase Messaging) and answers the game's string-keyed info queries. IniAndroidVac
 * must run first: it stores the activity and creates the message handler, and most later calls
 * dereference both. A Google payment is tracked through g_iNowVacType, which googleVac sets and
 * which CallBackVacResult, CallBackVacOver and the CALL_VAC_FAIL handler read and clear.
 * sdkThirdGetCommInfo maps a type/sub-type pair to a string and returns "" when nothing matches or
 * a lookup throws. Asset listings are built recursively into shared static state and cached per
 * depth.
 */
package com.pellazo.common;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.pellazo.sdk.AppsFlyerApi;
import com.pellazo.sdk.FacebookSdkLogic;
import com.pellazo.sdk.GooglePay;
import com.pellazo.sdk.LineSkdLogic;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.ExScreenAdapt;

public class AndroidThirdApi {
    public static final int GOOGLE_PAY = 170;
    public static final int TIIRD_SDK_PAY_MSG = 176;
    /**
     * Set only by IniAndroidVac; device queries, asset traversal and application_name all
     * dereference it, so they throw until initialisation has run.
     */
    private static Cocos2dxActivity mainActivity;
    /**
     * Empty until the asynchronous Firebase token task finishes; a failed fetch sets it back to
     * "", so readers must treat "" as "no token yet or none available".
     */
    public static String fireBaseToken = "";
    /**
     * Created in IniAndroidVac; sdkPay posts to it, so sdkPay fails with a NullPointerException if
     * called before initialisation.
     */
    public static Handler handlerMsg;



    public static void IniAndroidVac(Cocos2dxActivity activity) {
        mainActivity = activity;
        // The no-argument Handler constructor binds to the calling thread's Looper, so this method
        // must run on a thread that has one, such as the UI thread, and messages are handled
        // there.
        handlerMsg = new VacFailHandler(mainActivity);

        FacebookSdkLogic.initFacebookSdk(mainActivity);
        FacebookSdkLogic.setFacebookRegCallback();
        LineSkdLogic.initLineSdk(mainActivity);
        GooglePay.initSdk(mainActivity);
        AppsFlyerApi.Ini(mainActivity);

        try {
            // getToken returns at once and the listener fires later, so fireBaseToken is still ""
            // right after this method returns; the catch covers only failures thrown synchronously
            // while starting the request.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        fireBaseToken = "";
                        System.out.println("Fetching FCM registration token failed");
                    } else {
                        // Get new FCM registration token
                        fireBaseToken = task.getResult();
                       System.out.println("fireBase CurToken="+fireBaseToken);
                    }
                }
            });

        } catch(Exception e ) {
            Log.e("ERROR",e.toString());
        }

        // The return values are discarded here; sdkThirdGetCommInfo makes the same calls again
        // when the game asks for battery_level or gaid.
        DeviceInfo.getBatteryLevel(mainActivity);
        DeviceInfo.getGaid(mainActivity);
    }

    public static void onResume() {
        System.out.println("AndroidThirdApi.onResume g_iNowVacType="+g_iNowVacType);

    }
    public static void onPause() {
    }

    public static void onStart() {
    }
    public static void onStop() {
    }

    public static void onDestroy() {
        GooglePay.onDestroy();
    }

    public static void onNewIntent(Intent intent) {
    }
    /**
     * Every activity result goes to both SDKs, Facebook first and then Google Play billing,
     * whatever the request code.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookSdkLogic.onActivityResult(requestCode, resultCode, data);
        GooglePay.onActivityResult(requestCode, resultCode, data);

    }

    public static final int CALL_VAC_FAIL = 177;
    /**
     * Result codes passed as the first argument of CallBackVacResult; the handler uses
     * SDK_VAC_CANCLE when it reports a cancelled payment.
     */
    public static int SDK_VAC_SUC=1;
    public static int SDK_VAC_FAIL=0;
    public static int SDK_VAC_CANCLE=2;

    /**
     * Zero means no payment is in flight; the only other value the shown code assigns is
     * GOOGLE_PAY (170), set by googleVac.
     */
    private static int g_iNowVacType = 0;


    public static void CallBackVacResult(
            int result,
            String strData,
            String strErrorType,
            int line)
    {
        System.out.println("AndroidThirdApi.CallBackVacResult g_iNowVacType="+g_iNowVacType);
        // Cleared before the native callback so a later CALL_VAC_FAIL message finds no pending
        // payment and does not report a second result.
        g_iNowVacType = 0;

        AndroidApi.nativeCallBackVacResult(result,strData,strErrorType,line);
    };

    public static void CallBackGooglePayResult(String strResult,String strProductId,String strInfo) {
        AndroidApi.nativeCallBackGoogleVacData(strResult,strProductId,strInfo);
    }

    public static void CallBackVacOver(String strResult) {
        System.out.println("CallBackVacOver:"+strResult);
        // Only a pending Google payment triggers cleanup; for any other state the call just resets
        // the type.
        if (g_iNowVacType == GOOGLE_PAY) {
            // Only the exact string "0" deletes the pending order; for "1" the code skips deletion
            // and only calls GooglePay.onDestroy. A null strResult throws here when a Google
            // payment is pending.
            if (strResult.equals("0")){
                GooglePay.deletePayOrder();
            }
            GooglePay.onDestroy();
        }
        g_iNowVacType = 0;
    }

    /**
     * Reacts only to CALL_VAC_FAIL; messages with any other code reach the default branch and are
     * dropped without action.
     */
    static class VacFailHandler extends Handler {

        VacFailHandler(Cocos2dxActivity activity) {
            new WeakReference<Cocos2dxActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CALL_VAC_FAIL:
                    System.out.println("AndroidThirdApi CALL_VAC_FAIL g_iNowVacType="+g_iNowVacType);
                    // Reports a cancel only while a payment is pending, passing the literal string
                    // "null" as data and 0 as the line argument; CallBackVacResult then clears the
                    // state.
                    if(g_iNowVacType != 0) {
                        CallBackVacResult(SDK_VAC_CANCLE,"null","支付已取消",0);
                    }
                    break;
                default:
                    return;
            }
        }

    }








    /**
     * Logs and delegates to CallBackVacOver, so the result string follows the same "0" rule for
     * order deletion.
     */
    public static void closeGoogleVac(String strResult) {
        System.out.println("closeGoogleVac strResult="+strResult);
        CallBackVacOver(strResult);
    }


    public static void WXAuth(String strInfo) {
    }
    public static void QQAuth(String strInfo) {

    }
    public static void lineLogin(String strInfo) {
        System.out.println("lineLogin");

    }
    public static void lineLogingOut(String strInfo) {
        System.out.println("lineLogingOut");
    }
    public static void googleVac(String strInfo,String strProductId) {
        // The state is set before the SDK starts so that any result or fail callback raised during
        // startSdkPay already sees GOOGLE_PAY.
        g_iNowVacType = GOOGLE_PAY;

        GooglePay.startSdkPay(strInfo,strProductId);
    }

    public static void WXVac(String strInfo1, String strInfo2, String strInfo3, String strInfo4, String strInfo5, String strInfo6, String strInfo7) {
    }

    public static void facebookLogin(String strInfo) throws IOException {
        System.out.println("facebookLogin");
        FacebookSdkLogic.loginFacebook();
    }
    public static void facebookLogingOut(String strInfo) {
        System.out.println("facebookLogingOut");

        FacebookSdkLogic.logOutFacebook();
    }

    public static void gameShareOneLink( String token, String appId,
                                   String UserID, String CharaterID,
                                   String backToPage, String strTitle,
                                   String strDescription, String strMediaSource,
                                   String strCampaign, String brandDomain) {
        // Any exception from the AppsFlyer link builder is logged and swallowed, so the caller
        // gets no failure signal.
        try {
            AppsFlyerApi.gameShareOneLink(token,  appId,
                     UserID,  CharaterID,
                     backToPage,  strTitle,
                     strDescription,  strMediaSource,
                     strCampaign,  brandDomain);

        } catch (Exception e) {
            System.out.println("gameShareOneLink Error----- " + e.getMessage());
        }

    }

    /**
     * Commands match case-insensitively and unknown commands do nothing; a null strCommand throws
     * inside the try and is only logged.
     */
    public static void sdkThirdApiCommand(String strCommand, String strExParam1, String strExParam2, String strExParam3, String strExParam4, String strExParam5) {
        System.out.println("sdkThirdApiCommand ----- strCommand:" + strCommand);

        try {
            if (strCommand.equalsIgnoreCase("af_event")) {
                AppsFlyerApi.trackEvent(strExParam1,strExParam2,strExParam3,strExParam4,strExParam5);
            } else if (strCommand.equalsIgnoreCase("restart_app")) {
                AndroidApi.RestartApplication();
            }
        } catch (Exception e) {
            System.out.println("sdkThirdApiCommand Error----- " + e.getMessage());
        }

    }


    /**
     * Numeric results are converted with String.valueOf, so ("device_info", "os_sdk_version")
     * returns the SDK level as decimal text. An unmatched type or sub-type, a null argument, or
     * any thrown exception leaves the result "".
     */
    public static String sdkThirdGetCommInfo(String strType, String strExParam) {

        System.out.println("sdkThirdGetCommInfo ----- strType:" + strType + "--strExParam:" + strExParam);

        String strInfo = "";
        try {
            if (strType.equalsIgnoreCase("bootTime")) {
                // Milliseconds since boot, including deep sleep, so the value keeps growing while
                // the device sleeps.
                strInfo = String.valueOf(SystemClock.elapsedRealtime());
            } else if(strType.equalsIgnoreCase("device_info")) {
                if (strExParam.equalsIgnoreCase("device_type")) {
                    strInfo = DeviceInfo.getDeviceType();
                } else if (strExParam.equalsIgnoreCase("os_version")) {
                    strInfo = DeviceInfo.getOsVersion();
                }else if (strExParam.equalsIgnoreCase("os_sdk_version")) {
                    strInfo = String.valueOf(DeviceInfo.getOsSdkVersion());
                }
                else if (strExParam.equalsIgnoreCase("android_id")) {
                    strInfo = DeviceInfo.getAndroidId(mainActivity);
                }
                else if (strExParam.equalsIgnoreCase("root_flag")) {
                    strInfo = String.valueOf(DeviceInfo.getRootFlag());
                }else if (strExParam.equalsIgnoreCase("device_brand")) {
                    strInfo = DeviceInfo.getDeviceBrand();
                }else if (strExParam.equalsIgnoreCase("device_name")) {
                    strInfo = DeviceInfo.getDeviceName();
                }else if (strExParam.equalsIgnoreCase("device_product")) {
                    strInfo = DeviceInfo.getDeviceProduct();
                }else if (strExParam.equalsIgnoreCase("device_cpu_abi")) {
                    strInfo = DeviceInfo.getDeviceCpuAbi();
                }else if (strExParam.equalsIgnoreCase("device_fingerprint")) {
                    strInfo = DeviceInfo.getDeviceFingerprint();
                }
                else if (strExParam.equalsIgnoreCase("cache_dir")) {
                    strInfo = DeviceInfo.getCacheDir(mainActivity);
                }
                else if (strExParam.equalsIgnoreCase("sensor_num")) {
                    strInfo = String.valueOf(DeviceInfo.getSensorNum(mainActivity));
                }
                else if (strExParam.equalsIgnoreCase("sensor_step_flag")) {
                    strInfo = String.valueOf(DeviceInfo.getSensorStepFlag(mainActivity));
                }
                else if (strExParam.equalsIgnoreCase("adb_flag")) {
                    strInfo = String.valueOf(DeviceInfo.getAdbFlag(mainActivity));
                }
                else if (strExParam.equalsIgnoreCase("battery_level")) {
                    strInfo = String.valueOf(DeviceInfo.getBatteryLevel(mainActivity));
                }
                else if (strExParam.equalsIgnoreCase("battery_capacity")) {
                    strInfo = String.valueOf(DeviceInfo.getBatteryCapacity(mainActivity));
                }
                else if (strExParam.equalsIgnoreCase("os_memory")) {
                    strInfo = String.valueOf(DeviceInfo.getOsMemory());
                }
                else if (strExParam.equalsIgnoreCase("os_internal_memory")) {
                    strInfo = String.valueOf(DeviceInfo.getOsInternalMemory());
                }
                else if (strExParam.equalsIgnoreCase("net_status")) {
                    strInfo = DeviceInfo.getNetStatus(mainActivity);
                } else if (strExParam.equalsIgnoreCase("cpu_model")) {
                    strInfo = DeviceInfo.getCpuModel();
                }else if (strExParam.equalsIgnoreCase("build_time")) {
                    strInfo = String.valueOf(DeviceInfo.getBuildTime());
                }
                else if (strExParam.equalsIgnoreCase("ro_simulated_phone")) {
                    strInfo = DeviceInfo.getSystemProperty("ro.simulated.phone");
                }
                else if (strExParam.equalsIgnoreCase("ro_build_characteristics")) {
                    strInfo = DeviceInfo.getSystemProperty("ro.build.characteristics");
                }
                else if (strExParam.equalsIgnoreCase("af_uid")) {
                    strInfo = AppsFlyerApi.getUID();
                }
                else if (strExParam.equalsIgnoreCase("signature")) {
                    strInfo = DeviceInfo.getSignature(mainActivity);
                }
                else if (strExParam.equalsIgnoreCase("af_sdk_version")) {
                    strInfo = AppsFlyerApi.getSdkVersion();
                }
                else if (strExParam.equalsIgnoreCase("gaid")) {
                    strInfo = DeviceInfo.getGaid(mainActivity);
                }
                else if (strExParam.equalsIgnoreCase("my_api_version")) {
                    strInfo = DeviceInfo.getMyApiVersion();
                }
                else if (strExParam.equalsIgnoreCase("install_referrer")) {
                    strInfo = DeviceInfo.getInstallReferrer(mainActivity);
                }
                else if (strExParam.equalsIgnoreCase("client_id")) {
                    strInfo = DeviceInfo.getClientId(mainActivity);
                }
                else if (strExParam.equalsIgnoreCase("emulator_flag")) {
                    strInfo =String.valueOf(EmulatorCheck.getInstance().getEmulatorFlag());
                }
                else if (strExParam.equalsIgnoreCase("package_info")) {
                    strInfo = DeviceInfo.getPackageInfo(mainActivity);
                }
            } else if (strType.equalsIgnoreCase("get_assets_all_folders")) {
                 // A non-numeric parameter makes parseInt throw NumberFormatException, which the
                 // catch turns into an empty result.
                 strInfo = GetAssetsFolders(Integer.parseInt(strExParam));
            } else if (strType.equalsIgnoreCase("get_net_states_type")) {
                strInfo = AndroidApi.GetNetStatusTypeToString();
            } else if (strType.equalsIgnoreCase("application_name")) {
                // Gives the runtime class name of the application context object, not a display
                // name.
                strInfo = mainActivity.getApplicationContext().getClass().getName();
                System.out.println("sdkThirdGetCommInfo ----- application_name:"+strInfo);
            }  else if (strType.equalsIgnoreCase("has_notch")) {
                strInfo = ExScreenAdapt.hasNotch(mainActivity);
            } else if (strType.equalsIgnoreCase("get_external_path")) {
                strInfo = AndroidApi.GetExternalPath();
            }

        } catch (Exception e) {
            System.out.println("GetCommInfo Error----- " + e.getMessage());
        }

        return strInfo;
    }

    /**
     * May return "" if called before the asynchronous token fetch started in IniAndroidVac
     * completes or after it failed.
     */
    public static String GetFireBaseToken() {
        System.out.println("GetFireBaseToken="+fireBaseToken);
        return fireBaseToken;
    }



    /**
     * Cache of finished listings keyed by the normalised depth as text; each depth is traversed
     * once per process and then served from here.
     */
    private static final Map<String, String> m_mapAssetsAllFolders = new HashMap<>();
    /**
     * Scratch buffer shared by the recursion; GetAssetsFolders resets it before each uncached
     * traversal.
     */
    static String m_strAssetsAllFolders = "";
    static AssetManager m_sAssetManager = null;

    //获取Android assets目录下的所有文件名。
    public static String GetAssetsFolders(int levelSize) {
        // All negative depths collapse to -1 so they share one cache key, "-1". Starting from -1
        // the recursion passes -2, -3 and so on and never hits 0, so the whole tree is listed.
        if (levelSize < 0) {
            // a negative depth means no depth limit
            levelSize = -1;
        }
        String levelKey = Integer.toString(levelSize);

        if (m_mapAssetsAllFolders.containsKey(levelKey)) {
            return m_mapAssetsAllFolders.get(levelKey);
        } else {
            m_strAssetsAllFolders = "";
            m_sAssetManager = mainActivity.getAssets();
            TraverseAssetsFolders("",levelSize);
            m_mapAssetsAllFolders.put(levelKey, m_strAssetsAllFolders);
            return m_strAssetsAllFolders;
        }
    }


    public static void TraverseAssetsFolders(String strFloderpath, int levelSize) {
        // Depth counts the levels still to list: 1 lists one directory's entries without
        // descending, and 0 lists nothing.
        if (levelSize == 0) {
            return;
        }

        try {
            // AssetManager.list returns an empty array for a plain file, so recursion ends at
            // files without checking whether an entry is a directory.
            String[] files = m_sAssetManager.list(strFloderpath);
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    String strSubValue;
                    if ("".equals(strFloderpath)) {
                        strSubValue = files[i];
                    } else {
                        strSubValue = strFloderpath + "/" + files[i];
                    }

                    // Entries are newline-separated with no leading or trailing newline; an asset
                    // tree with no entries yields "".
                    if (m_strAssetsAllFolders.length() > 0) {
                        m_strAssetsAllFolders += "\n" + strSubValue;
                    } else {
                        m_strAssetsAllFolders += strSubValue;
                    }


                    // Example with depth 2 and an assets root holding only "images/a.png": the
                    // root adds "images", this call lists "images" at depth 1 and adds
                    // "images/a.png", and its own child call gets depth 0 and returns.
                    TraverseAssetsFolders(strSubValue, levelSize - 1);
                }
            }
        } catch (Exception e) {
            // A listing error stops only that branch; entries already appended stay in the result,
            // and that partial result is cached.
            e.printStackTrace();
        }
    }


    /**
     * Packs the order fields into a PayRequest, attaches it as msg.obj with code
     * TIIRD_SDK_PAY_MSG, and returns without waiting; whatever happens next depends on how
     * handlerMsg handles that code.
     */
    public static void sdkPay(String productId, String goodsId, String goodsName, String price, String currency, String orderId) {
        Message msgPay = new Message();
        msgPay.what = TIIRD_SDK_PAY_MSG;
        PayRequest payRequest = new PayRequest(productId,goodsId,goodsName,price,currency,orderId);
        msgPay.obj = payRequest;
        handlerMsg.sendMessage(msgPay);
    }

}
