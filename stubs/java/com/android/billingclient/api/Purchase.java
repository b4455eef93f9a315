// Stand-in for part of Google Play Billing: a paid in-app purchase. b() is its JSON, e() a
// signature made from that JSON, a().a() the developer payload (order id) given to the flow.
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public final class Purchase {
    private final Payload payload;
    private final String purchaseToken = UUID.randomUUID().toString();
    private final String originalJson;
    private final String signature;
    boolean acknowledged;

    Purchase(String productId, String developerPayload) {
        payload = new Payload(developerPayload);
        try {
            originalJson = new JSONObject()
                    .put("orderId", developerPayload)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", PurchaseState.PURCHASED)
                    .put("purchaseToken", purchaseToken)
                    .toString();
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(originalJson.getBytes(StandardCharsets.UTF_8));
            signature = Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public Payload a() {
        return payload;
    }

    public String b() {
        return originalJson;
    }

    public String e() {
        return signature;
    }

    public static final class Payload {
        private final String developerPayload;

        Payload(String developerPayload) {
            this.developerPayload = developerPayload;
        }

        public String a() {
            return developerPayload;
        }
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }
}
