/*
 * Sells one in-app product per setup through the Play Billing client and reports every outcome to
 * a single OnBillingListener. startSetup stores the product id, payload and listener, then creates
 * and connects the client. Setup continues in onBillingSetupFinished, which fetches SKU details
 * for the product unless they are cached; onSkuDetailsResponse caches them and calls
 * queryPurchases. queryPurchases either consumes existing purchases or launches the billing flow,
 * whose result arrives in onPurchasesUpdated. All of these share productId, payload,
 * skuDetailsMap, billingClient and onBillingListener, so startSetup must run before the other
 * public methods, which dereference the client and listener.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pellazo.common.AndroidApi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillingHelper implements BillingClientStateListener, SkuDetailsResponseListener, PurchasesUpdatedListener
{
	private final String TAG = BillingHelper.class.getSimpleName();
	/**
	 * Off by default; enableDebugLogging switches the file copy of log lines on or off, while
	 * logcat output is unaffected.
	 */
	private boolean mDebugLog = false;

	private OnBillingListener onBillingListener;
	/**
	 * SKU details cache keyed by SKU string. onSkuDetailsResponse adds entries,
	 * onBillingSetupFinished uses it to skip a repeat query, and queryPurchases reads the
	 * product's entry when launching the flow.
	 */
	private HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();

	private Activity activity;
	private BillingClient billingClient;

	/**
	 * Set by startSetup and read by the later asynchronous callbacks, so a second startSetup
	 * before the first finishes redirects those callbacks to the new product, payload and
	 * listener.
	 */
	private String productId;
	private String payload;

	public BillingHelper(Activity activity) {
		this.activity = activity;
	}
	/**
	 * Appends the message and a newline to billing_log.txt under the SD resource path, reopening
	 * the file for each line. Any exception from file access is swallowed, so a logging failure
	 * does not reach the billing code.
	 */
	private void DebugLog(String str) 
	{
		try {
			if(!mDebugLog) return;
			
			File f = new File(AndroidApi.GetSDResPath() + "billing_log.txt");
			if (!f.exists()) f.createNewFile();
			FileOutputStream fos = new FileOutputStream(f, true);
			fos.write(str.getBytes("UTF-8"));
			fos.write("\n".getBytes("UTF-8"));
			fos.close();

		} catch (Exception ex) {

		}
	}

	/**
	 * Each of these logging helpers writes to logcat at its own level and also passes the message
	 * to DebugLog.
	 */
	private void Logd(String tag, String msg) 
	{
		Log.d(tag, msg);
		DebugLog(msg);
	}

	private void Loge(String tag, String msg) 
	{
		Log.e(tag, msg);
		DebugLog(msg);
	}

	private void Logi(String tag, String msg) 
	{
		Log.i(tag, msg);
		DebugLog(msg);
	}

	private void Logwtf(String tag, String msg) 
	{
		Log.wtf(tag, msg);
		DebugLog(msg);
	}

	private boolean isUnchangedPurchaseList(List<Purchase> purchases) 
	{
		boolean isUpdated = false;
		Logd(TAG, "isUnchangedPurchaseList: Optimize to avoid updates with identical data");

		return isUpdated;
	}

	/**
	 * Consumes each purchase in the list; consumeAsync itself decides whether a given purchase
	 * qualifies, and each consumption reports back to the listener separately.
	 */
	private void processPurchases(List<Purchase> purchases) 
	{
		Logd(TAG, purchases != null ? "processPurchases: " + purchases.size() + " purchase(s)" : "processPurchases: with no purchases");

		if (isUnchangedPurchaseList(purchases)) {
			Logd(TAG, "processPurchases: Purchase list has not changed");
			onBillingListener.onBillingResponse(BillingResult.newBuilder()
				.setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("Optimize to avoid updates with identical data.").build(), null);
			return;
		}

		if (purchases != null) {
            for (Purchase purchase : purchases) {
                Logd(TAG, "processPurchases: ");
                Logd(TAG, "processPurchases: " + purchase.a().a());
				Logd(TAG, "processPurchases: " + purchase.b());
				Logd(TAG, "processPurchases: " + purchase.e());
				// Called once per purchase, so a list of two consumable purchases can produce two
				// listener callbacks.
				consumeAsync(purchase);
            }
        }
	}

	/**
	 * Dereferences billingClient, so create or startSetup must have run first; the connection is
	 * ended only when it is currently ready.
	 */
	public void destroy() 
	{
		Logd(TAG, "ON_DESTROY");

		if (billingClient.isReady()) {
			Logd(TAG, "BillingClient can only be used once -- closing connection");
			billingClient.endConnection();
		}
	}

	/**
	 * Returns the launch response code and also notifies the listener in the two failure cases
	 * handled here. When the flow does start, the purchase outcome arrives later in
	 * onPurchasesUpdated, because create registered this object as the purchases listener.
	 */
	public int launchBillingFlow(SkuDetails skuDetails) 
	{
		Logd(TAG, "launchBillingFlow");

		int responseCode;

		// A null skuDetails comes from queryPurchases when the product id has no cache entry, and
		// it is reported as ITEM_UNAVAILABLE.
		if (!billingClient.isReady()) {
			Loge(TAG, "launchBillingFlow: BillingClient is not ready");
			responseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
			onBillingListener.onBillingResponse(BillingResult.newBuilder()
				.setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).setDebugMessage("Play Store service is not connected now - potentially transient state.").build(), null);
		} else if (skuDetails == null) {
			Loge(TAG, "launchBillingFlow: SkuDetails is null");
			responseCode = BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
			onBillingListener.onBillingResponse(BillingResult.newBuilder()
				.setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).setDebugMessage("Requested product is not available for purchase.").build(), null);
		} else {
			Logd(TAG, "launchBillingFlow: " + skuDetails.getSku());

			// The payload stored by startSetup is passed to the builder's b method along with the
			// SKU details.
			BillingFlowParams flowParams = BillingFlowParams.newBuilder()
				.setSkuDetails(skuDetails)
				.b(payload)
				.build();
			BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);

			responseCode = billingResult.getResponseCode();
			String debugMessage = billingResult.getDebugMessage();
			
			Logd(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
		}

		return responseCode;
	}

	/**
	 * On success the listener receives OK together with the purchase; on failure it receives the
	 * library's result and a null purchase.
	 */
	public void acknowledgePurchase(final Purchase purchase) 
	{
		Logd(TAG, "acknowledgePurchase");

		if (!billingClient.isReady()) {
			Loge(TAG, "acknowledgePurchase: BillingClient is not ready");
			onBillingListener.onBillingResponse(BillingResult.newBuilder()
				.setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).setDebugMessage("Play Store service is not connected now - potentially transient state.").build(), null);
			return;
		}

		// Only a purchased, not yet acknowledged purchase is sent. In any other case, for example
		// a pending purchase, the method returns without calling the listener.
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
			// Acknowledge the purchase
			AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();

			billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
						int responseCode = billingResult.getResponseCode();
						String debugMessage = billingResult.getDebugMessage();
						
						Logd(TAG, "onAcknowledgePurchaseResponse: " + responseCode + " " + debugMessage);

						if (responseCode == BillingClient.BillingResponseCode.OK) {
							onBillingListener.onBillingResponse(BillingResult.newBuilder()
																.setResponseCode(BillingClient.BillingResponseCode.OK).build(), purchase);
						} else {
							onBillingListener.onBillingResponse(billingResult, null);
						}
					}
				});
		}
	}

	/**
	 * Follows the same readiness check and reporting pattern as acknowledgePurchase, but consumes
	 * the purchase so the in-app product can be bought again.
	 */
	public void consumeAsync(final Purchase purchase) 
	{
		Logd(TAG, "consumeAsync");

		if (!billingClient.isReady()) {
			Loge(TAG, "consumeAsync: BillingClient is not ready");
			onBillingListener.onBillingResponse(BillingResult.newBuilder()
				.setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).setDebugMessage("Play Store service is not connected now - potentially transient state.").build(), null);
			return;
		}

		// Same eligibility test as acknowledgePurchase. A purchase that is pending or already
		// acknowledged is skipped and no listener callback is made for it.
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
			// Consume purchase and let mark it as consumed
			ConsumeParams consumeParams = ConsumeParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();

			billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult billingResult, String outToken) {
						int responseCode = billingResult.getResponseCode();
						String debugMessage = billingResult.getDebugMessage();

						Logd(TAG, "onConsumeResponse: " + responseCode + " " + debugMessage + " " + outToken);

						// The purchase captured by the enclosing call is forwarded on success;
						// outToken is only logged.
						if (responseCode == BillingClient.BillingResponseCode.OK) {
							onBillingListener.onBillingResponse(BillingResult.newBuilder()
																.setResponseCode(BillingClient.BillingResponseCode.OK).build(), purchase);
						} else {
							onBillingListener.onBillingResponse(billingResult, null);
						}
					}
				});
		}
	}

	/**
	 * Registers this object as the PurchasesUpdatedListener, so results of launchBillingFlow are
	 * delivered to onPurchasesUpdated. Pending purchases are enabled before the client is built.
	 */
	public void create() 
	{
		Logd(TAG, "ON_CREATE");

		// Create a new BillingClient.
		BillingClient.Builder builder = BillingClient.newBuilder(activity);
		builder.setListener(this);
		builder.enablePendingPurchases();
		billingClient = builder.build();
	}

	/**
	 * Called either by the library after startConnection or directly by startSetup with a
	 * synthesized OK result when the client is already connected.
	 */
	@Override
	public void onBillingSetupFinished(BillingResult billingResult) 
	{
		if (billingResult != null) {
			final int responseCode = billingResult.getResponseCode();
			final String debugMessage = billingResult.getDebugMessage();
			
			Logd(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
			if (responseCode == BillingClient.BillingResponseCode.OK) {
				// The SKU query is skipped on a cache hit. For example, a second startSetup for
				// the same product goes straight to queryPurchases.
				if (!skuDetailsMap.containsKey(productId)) {
					List<String> skuList = new ArrayList<>();
					skuList.add(productId);
					querySkuDetails(skuList);
				} else {
					Logd(TAG, "onBillingSetupFinished: Query Google Play Billing for existing purchases.");
					queryPurchases();
				}
			} else {
				// Any non-OK setup result is passed to the listener unchanged, and the chain stops
				// here.
				onBillingListener.onBillingResponse(billingResult, null);
			}
		} else {
			Logwtf(TAG, "onBillingSetupFinished: null BillingResult");
			onBillingListener.onBillingResponse(BillingResult.newBuilder()
												.setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("Fatal error during the API action.").build(), null);
		}
	}

	/**
	 * Only logs. No reconnect is attempted here, but the next startSetup reconnects because
	 * isReady() then returns false.
	 */
	@Override
    public void onBillingServiceDisconnected() 
	{
        Logd(TAG, "onBillingServiceDisconnected");
    }

	/**
	 * Queries owned in-app purchases asynchronously and decides between processing them and
	 * starting a new purchase.
	 */
	public void queryPurchases() 
	{
		Logd(TAG, "queryPurchases");

		if (!billingClient.isReady()) {
			Loge(TAG, "queryPurchases: BillingClient is not ready");
			onBillingListener.onBillingResponse(BillingResult.newBuilder()
				.setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).setDebugMessage("Play Store service is not connected now - potentially transient state.").build(), null);
			return;
		}

		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						// A non-OK query result ends the chain here, and no listener callback is
						// made.
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							if (purchases != null && purchases.size() > 0) {
								// If any purchase in the list is PURCHASED, the whole list goes to
								// processPurchases. For example, with [PENDING, PURCHASED] the
								// list is processed, and consumeAsync then consumes only the
								// PURCHASED entry.
								boolean isPurchased = false;
								for (Purchase purchase : purchases) {
									if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
										isPurchased = true;
										break;
									}
								}

								if (isPurchased) {
									// Existing purchases are processed instead of launching a new billing flow.
									Logi(TAG, "queryPurchases: special processPurchases");
									processPurchases(purchases);
									return;
								} else {
									Logi(TAG, "queryPurchases: special launchBillingFlow");
								}
							} else {
								Logi(TAG, "queryPurchasesResume: null purchase result");
							}

							// Reached for a null or empty list, or when no entry is PURCHASED. A
							// missing cache entry yields null, which launchBillingFlow reports as
							// ITEM_UNAVAILABLE; the returned code is ignored.
							launchBillingFlow(skuDetailsMap.get(productId));
						}
					}
				});
	}

	/**
	 * Results are delivered to onSkuDetailsResponse because this object is passed as the response
	 * listener.
	 */
	public void querySkuDetails(List<String> skuList) 
	{
		Logd(TAG, "querySkuDetails");

		if (!billingClient.isReady()) {
			onBillingListener.onBillingResponse(BillingResult.newBuilder()
				.setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).setDebugMessage("Play Store service is not connected now - potentially transient state.").build(), null);
			return;
		}

		Logi(TAG, "querySkuDetailsAsync");

		// Specify a list of product ID's to query
		SkuDetailsParams params = SkuDetailsParams.newBuilder()
			.setType(BillingClient.SkuType.INAPP)
			.setSkusList(skuList)
			.build();

		// Query the SKU details async
		billingClient.querySkuDetailsAsync(params, this);
	}

	@Override
	public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) 
	{
		if (billingResult != null) {
			int responseCode = billingResult.getResponseCode();
			String debugMessage = billingResult.getDebugMessage();
			
			Logd(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);

			if (responseCode == BillingClient.BillingResponseCode.OK) {
				if (skuDetailsList != null) {
					for (SkuDetails skuDetails : skuDetailsList) {
						Logi(TAG, "onSkuDetailsResponse: " + skuDetails.getSku());

						// The first details stored for a SKU are kept, and later responses do not
						// replace them.
						if (!skuDetailsMap.containsKey(skuDetails.getSku())) {
							skuDetailsMap.put(skuDetails.getSku(), skuDetails);
						}
					}

					Logd(TAG, "onSkuDetailsResponse: Query Google Play Billing for existing purchases.");

					// Runs even when the returned list is empty or lacks productId; in that case
					// the cache lookup in queryPurchases yields null and the listener gets
					// ITEM_UNAVAILABLE.
					queryPurchases();
				} else {
					Loge(TAG, "onSkuDetailsResponse: Found null SkuDetails. Check to see if the SKUs you requested are correctly published in the Google Play Console.");
					onBillingListener.onBillingResponse(BillingResult.newBuilder()
						.setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).setDebugMessage("Requested product is not available for purchase.").build(), null);
				}
			} else {
				onBillingListener.onBillingResponse(billingResult, null);
			}
		} else {
			Logwtf(TAG, "onSkuDetailsResponse: null BillingResult");
			onBillingListener.onBillingResponse(BillingResult.newBuilder()
					.setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("Fatal error during the API action.").build(), null);
		}
	}

	/**
	 * Maps each purchase result to exactly one listener call, except OK with purchases, where the
	 * listener is called once for each purchase that consumeAsync actually consumes.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) 
	{
		if (billingResult != null) {
			int responseCode = billingResult.getResponseCode();
			String debugMessage = billingResult.getDebugMessage();
			
			Logd(TAG, "onPurchasesUpdated: " + responseCode + " " + debugMessage);

			switch (responseCode) {
				case BillingClient.BillingResponseCode.OK:
					// Both a null list and an empty list count as no purchase.
					if (purchases != null && purchases.size() > 0) {
						processPurchases(purchases);
					} else {
						Logd(TAG, "onPurchasesUpdated: null purchase list");
						onBillingListener.onBillingResponse(BillingResult.newBuilder()
							.setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).setDebugMessage("Requested product is not available for purchase.").build(), null);
					}
					break;
				case BillingClient.BillingResponseCode.USER_CANCELED:
					Logi(TAG, "onPurchasesUpdated: User canceled the purchase");
					onBillingListener.onBillingResponse(BillingResult.newBuilder()
						.setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).setDebugMessage("User canceled the purchase.").build(), null);
					break;
				case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
					Logi(TAG, "onPurchasesUpdated: The user already owns this item");
					onBillingListener.onBillingResponse(BillingResult.newBuilder()
						.setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).setDebugMessage("The user already owns this item.").build(), null);
					break;
				case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
					Loge(TAG, "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
					onBillingListener.onBillingResponse(BillingResult.newBuilder()
						.setResponseCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR).setDebugMessage("Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.").build(), null);
					break;
				// The original response code is kept, but the library's debug message is replaced
				// with a generic text.
				default:
					Loge(TAG, "onPurchasesUpdated: Fatal error during the API action.");
					onBillingListener.onBillingResponse(BillingResult.newBuilder()
						.setResponseCode(responseCode).setDebugMessage("Fatal error during the API action.").build(), null);
					break;
			}
		} else {
			Logwtf(TAG, "onPurchasesUpdated: null BillingResult");
			onBillingListener.onBillingResponse(BillingResult.newBuilder()
					.setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("Fatal error during the API action.").build(), null);
		}
	}

	public void enableDebugLogging(boolean useDebugLogging)
	{
		mDebugLog = useDebugLogging;
	}

	/**
	 * Overwrites the product, payload and listener on every call, then either connects or, if the
	 * client is already ready, continues setup immediately on the calling thread.
	 */
	public void startSetup(String productId, String developerPayload, OnBillingListener listener) 
	{
		Logd(TAG, "ON_START_SETUP");

		this.productId = productId;
		this.payload = developerPayload;
		this.onBillingListener = listener;

		Logd(TAG, "startSetup: " + productId + " " + developerPayload);
		
		// The client is created lazily, so a single client is reused across repeated setups.
		if (billingClient == null) {
			create();
		}
		
		if (!billingClient.isReady()) {
			Logd(TAG, "BillingClient: Start connection...");
			billingClient.startConnection(this);
		} else {
			onBillingSetupFinished(BillingResult.newBuilder()
				.setResponseCode(BillingClient.BillingResponseCode.OK).build());
		}
	}

	/**
	 * Single callback for every outcome. The purchase argument is non-null only after a successful
	 * consume or acknowledge.
	 */
	public interface OnBillingListener {
		public void onBillingResponse(BillingResult billingResult, Purchase purchase);
	}
}
