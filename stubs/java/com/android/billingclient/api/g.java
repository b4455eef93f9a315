// Stand-in for part of Google Play Billing: the service. Answers are posted to the main looper;
// a flow answers USER_CANCELED (unpaid) unless a test called setNextPurchasePaid(true).
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class g extends BillingClient {
    private static final BillingResult OK = result(BillingResponseCode.OK, "");
    private static final BillingResult NOT_OWNED =
            result(BillingResponseCode.ITEM_NOT_OWNED, "Unknown purchase token.");

    /** Paid purchases not consumed yet, by token (kept per install). */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean nextPurchasePaid;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    g(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** Test switch: the next billing flow (that one only) is paid instead of canceled. */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        main.post(() -> listener.onBillingSetupFinished(OK));
    }

    @Override
    public void endConnection() {
        ready = false;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        main.post(() -> listener.onSkuDetailsResponse(OK, details));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        main.post(() -> listener.onQueryPurchasesResponse(OK, new ArrayList<>(owned.values())));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        main.post(() -> {
            if (!paid) {
                purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED,
                        "Purchase not paid (billing stand-in)."), null);
                return;
            }
            Purchase purchase = new Purchase(params.skuDetails.getSku(), params.payload);
            owned.put(purchase.getPurchaseToken(), purchase);
            purchasesListener.onPurchasesUpdated(OK, Collections.singletonList(purchase));
        });
        return OK;
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener listener) {
        main.post(() -> new l1(this, params, listener).call());
    }

    /** Called on the main looper through l1. */
    void G(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = owned.get(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        listener.onAcknowledgePurchaseResponse(purchase != null ? OK : NOT_OWNED);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        main.post(() -> listener.onConsumeResponse(
                owned.remove(params.purchaseToken) != null ? OK : NOT_OWNED, params.purchaseToken));
    }
}
