/*
 * Stand-in for the AppsFlyer SDK's OneLink invite link generator (no AppsFlyer server to
 * shorten it here): the long link is built from the values given, on the OneLink id's domain.
 */
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator {
    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }

    private final String oneLinkId;
    private String brandDomain = "";
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public LinkGenerator(String oneLinkId) {
        this.oneLinkId = oneLinkId;
    }

    public LinkGenerator setChannel(String channel) {
        return addParameter("pid", channel);
    }

    public LinkGenerator setCampaign(String campaign) {
        return addParameter("c", campaign);
    }

    public LinkGenerator setReferrerUID(String uid) {
        return addParameter("af_referrer_uid", uid);
    }

    public LinkGenerator setBrandDomain(String domain) {
        brandDomain = domain == null ? "" : domain;
        return this;
    }

    public LinkGenerator addParameter(String key, String value) {
        if (value != null && !value.isEmpty()) {
            parameters.put(key, value);
        }
        return this;
    }

    public void generateLink(Context context, ResponseListener listener) {
        if (oneLinkId == null || oneLinkId.isEmpty()) {
            listener.onResponseError("no OneLink id");
            return;
        }
        Uri.Builder builder = new Uri.Builder().scheme("https")
                .authority(brandDomain.isEmpty() ? "app.onelink.me" : brandDomain)
                .appendPath(oneLinkId);
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        // The listener is answered at once, on the calling thread and before generateLink returns,
        // whereas the SDK answers only after its network request completes.
        listener.onResponse(builder.build().toString());
    }
}
