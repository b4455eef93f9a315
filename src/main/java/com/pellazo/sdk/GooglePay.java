/*
 * Runs a Google Play purchase through BillingHelper and keeps one finished order on disk in
 * purchase.cf until deletePayOrder removes it. initSdk must run first, because purchase reads
 * mainActivity and the listener on self. startSdkPay first resends any saved order to native code
 * and stops; otherwise it records the order and product ids and calls purchase. The listener saves
 * a successful purchase to the file, reports it through AndroidThirdApi, and resets the ids; every
 * other outcome is sent as a failure.
 */
package com.pellazo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.BillingHelper;
import com.pellazo.common.AndroidApi;
import com.pellazo.common.AndroidThirdApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Pay sdk, google play
 *
 */
public class GooglePay {
    //just for debug
    private static final String TAG = GooglePay.class.getSimpleName() + " ";

    /**
     * Created once by initSdk; purchase reads mBillingListener from it, so calling purchase before
     * initSdk throws a NullPointerException.
     */
    static public GooglePay self;

    /**
     * Id of the order in progress, or "" when there is none; startSdkPay refuses a repeat of this
     * id, and each listener outcome and onDestroy clear it.
     */
    public static String orderId = "";
    public static String productId = "";

    static Context context;
    static Activity mainActivity;

    /**
     * Replaced by each purchase; onDestroy and onResumQueryPurchases act on the latest helper and
     * do nothing while it is null.
     */
    static BillingHelper billingHelper;

    /**
     * SDK initialization is required before Pay.
     *
     * @param av activity
     */
    public static void initSdk(Activity av) {
        if (self == null) {
            self = new GooglePay();
        }

        context = av.getApplicationContext();

        mainActivity = av;
        Log.d(TAG, "GooglePay initSdk.");
    }

    public static void onActivityResult(int i, int res, Intent intent) {
    }

    public static int getUnFinishedOrderStatus() {
        try {

            // The file holds at most one order as JSON with orderId, originalJson and signature,
            // written by SavePaySuccOrder.
            File file2 = new File(AndroidApi.GetSDResPath() + "purchase.cf");
            if (file2.exists()) {
                FileInputStream in = new FileInputStream(file2);
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                in.close();
                String temp = new String(buffer, "UTF-8");
                Log.d(TAG, "getUnFinishedOrderStatus Success");

                JSONObject object = new JSONObject(temp);
                // Returns 1 only after sending all three non-empty values to native code;
                // {"orderId":"A1","originalJson":"","signature":"s"} gives 0, as do a missing file
                // and a parse error.
                if (object.has("orderId") && object.has("originalJson") && object.has("signature")) {
                    String orderId = object.optString("orderId");
                    String originalJson = object.optString("originalJson");
                    String signature = object.optString("signature");

                    if (orderId.length() > 0 && originalJson.length() > 0 && signature.length() > 0) {

                        AndroidThirdApi.CallBackGooglePayResult(orderId, originalJson, signature);
                        return 1;
                    }
                }
            }
        } catch (Exception e) {

            Log.d(TAG, "getUnFinishedOrderStatus Error " + e.getMessage());
            return 0;
        }

        return 0;
    }

    public static void deletePayOrder() {
        try {
            File file = new File(AndroidApi.GetSDResPath() + "purchase.cf");
            if (file.exists()) {
                file.delete();
                Log.d(TAG, "deletePayOrder");
            }

        } catch (Exception e) {
            Log.d(TAG, "deletePayOrder Error " + e.getMessage());
        }
    }


    /*
     * Starts a purchase unless a saved order is pending or the order is already running.
     */
    public static void startSdkPay(String ordId, String  proId) {
        // A saved order is resent here and blocks every new purchase until deletePayOrder removes
        // the file.
        int status = getUnFinishedOrderStatus();
        if (status > 0) {

            return;
        }

        // A match means a purchase for that id is already running; the ids reset after each
        // result, so the same id can be tried again later.
        if (ordId.equals(orderId)) {

            return;
        }

        orderId = ordId;
        productId = proId;

        purchase();
    }

    public static void purchase() {
        Log.d(TAG, "开始支付");
        // A fresh helper per purchase, given the product and order ids through startSetup, which
        // reports back through mBillingListener.
        billingHelper = new BillingHelper(mainActivity);
        billingHelper.enableDebugLogging(false);
        Log.d(TAG, "Starting setup.");
        billingHelper.startSetup(productId, orderId, self.mBillingListener);
    }

    public static void onDestroy() {
        if (null != billingHelper) {
            billingHelper.destroy();
        }

        // Also clears the ids, so a later startSdkPay with the same order id is not refused as a
        // duplicate.
        onResetOrder();
    }

    public static void  onResumQueryPurchases() {

        if (null != billingHelper) {
            billingHelper.queryPurchases();
        }
    }
    
    private static void onResetOrder(){
    	orderId = "";
        productId = "";
    }

    /**
     * Every branch ends in onResetOrder, so a new order can start after any response.
     */
    BillingHelper.OnBillingListener mBillingListener = new BillingHelper.OnBillingListener() {
        @Override
        public void onBillingResponse(BillingResult billingResult, Purchase purchases) {
            Log.d(TAG, "Billing Response.");
            if (null != billingResult) {
            	int response = billingResult.b();
                String errorCode = billingResult.a();
                Log.d(TAG, "onBillingResponse: " + response + " " + errorCode);
                // Only 0 from b() takes the purchase path; any other value is reported as a
                // failure, with the string from a() as the message.
                switch (response) {
                    case 0:
                    	if(null != purchases){
                    		// A mismatch with the pending orderId is only logged; the purchase is
                    		// still saved and reported.
                    		if (!purchases.a().a().equals(orderId)) {
                                Log.d(TAG, "orderId:" + orderId + ",developerPayload:" + purchases.a().a());
                            }
                    		// Written to disk before it is reported, so getUnFinishedOrderStatus
                    		// can resend it on the next startSdkPay until deletePayOrder runs.
                    		SavePaySuccOrder(purchases.a().a(), purchases.b(), purchases.e());
                    		AndroidThirdApi.CallBackGooglePayResult(purchases.a().a(), purchases.b(), purchases.e());
                    		onResetOrder();
                    	} else {
                    		AndroidThirdApi.CallBackVacResult(AndroidThirdApi.SDK_VAC_FAIL, orderId, "Payment failed GooglePay 2:", 0);
                            onResetOrder();
                    	}
                        break;
                    default:
                    	AndroidThirdApi.CallBackVacResult(AndroidThirdApi.SDK_VAC_FAIL, orderId, errorCode, 0);
                        onResetOrder();
                        break;
                }

            } else {
                AndroidThirdApi.CallBackVacResult(AndroidThirdApi.SDK_VAC_FAIL, orderId, "Payment failed GooglePay 1:", 0);
                onResetOrder();
            }

        }
    };

    void SavePaySuccOrder(String _orderId, String _originalJson, String _signature)
    {
        try{
            File file = new File(AndroidApi.GetSDResPath() + "purchase.cf");
            // An existing file is left untouched, so an older saved order is kept, and this
            // purchase is reported but not saved.
            if(file.exists()){
                Log.d(TAG,  "SavePaySuccOrder Error purchase.cf is not null");
                return;
            }
            file.createNewFile();

            JSONObject object = new JSONObject();
            object.put("orderId", _orderId);
            object.put("originalJson", _originalJson);
            object.put("signature", _signature);

            FileOutputStream fout = new FileOutputStream(file, false);
            byte [] bytes = object.toString().getBytes("UTF-8");
            fout.write(bytes);
            fout.close();

            Log.d(TAG,  "GetSDResPath=" + AndroidApi.GetSDResPath());
            Log.d(TAG,  "SavePaySuccOrder Success " + _orderId);
        } catch (Exception e){
            Log.d(TAG,  "SavePaySuccOrder Error " + e.getMessage());
        }
    }
}
