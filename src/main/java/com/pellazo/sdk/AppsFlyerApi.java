package com.pellazo.sdk;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.share.LinkGenerator;
import com.pellazo.common.AndroidApi;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge to the AppsFlyer attribution SDK: start-up, in-game events and OneLink invite links.
 */
public class AppsFlyerApi {
    private static Context context;

    public static void Ini(Cocos2dxActivity activity) {
        context = activity.getApplicationContext();
        AppsFlyerLib.getInstance().start(context);
    }

    /**
     * Logs the named event with up to two values, each a key and its value; a value whose key is
     * empty is left out.
     */
    public static void trackEvent(String eventName, String key1, String value1, String key2, String value2) {
        Map<String, Object> values = new HashMap<>();
        if (key1 != null && !key1.isEmpty()) {
            values.put(key1, value1);
        }
        if (key2 != null && !key2.isEmpty()) {
            values.put(key2, value2);
        }
        AppsFlyerLib.getInstance().logEvent(context, eventName, values);
    }

    /**
     * Builds an invite link on the OneLink template `token` and hands it to the game through
     * nativeCallBackAfLink: 1 with {"link": ...}, or 0 with {"error": ...}.
     */
    public static void gameShareOneLink(String token, String appId,
                                        String userID, String characterID,
                                        String backToPage, String title,
                                        String description, String mediaSource,
                                        String campaign, String brandDomain) {
        LinkGenerator generator = new LinkGenerator(token)
                .setChannel(mediaSource)
                .setCampaign(campaign)
                .setReferrerUID(userID)
                .setBrandDomain(brandDomain)
                .addParameter("app_id", appId)
                .addParameter("af_sub1", characterID)
                .addParameter("deep_link_value", backToPage)
                .addParameter("af_og_title", title)
                .addParameter("af_og_description", description);
        generator.generateLink(context, new LinkGenerator.ResponseListener() {
            @Override
            public void onResponse(String link) {
                AndroidApi.nativeCallBackAfLink(1, toJson("link", link));
            }

            @Override
            public void onResponseError(String error) {
                AndroidApi.nativeCallBackAfLink(0, toJson("error", error));
            }
        });
    }

    public static String getUID() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public static String getSdkVersion() {
        return AppsFlyerLib.getInstance().getSdkVersion();
    }

    private static String toJson(String key, String value) {
        try {
            return new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
