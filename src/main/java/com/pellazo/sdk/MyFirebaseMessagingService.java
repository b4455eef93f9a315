package com.pellazo.sdk;

import android.util.Log;

import com.pellazo.common.AndroidApi;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives Firebase Cloud Messaging callbacks. Data payloads call scheduleJob; notification
 * payloads are only logged.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		
		Log.d(TAG, "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {

			Log.d(TAG, "Message data payload: " + remoteMessage.getData());

			scheduleJob();

		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}
	}

	/**
	 * Called if InstanceID token is updated. This may occur if the security of
	 * the previous token had been compromised. Note that this is called when the InstanceID token
	 * is initially generated so this is where you would retrieve the token.
	 */

	@Override
	public void onNewToken(String token) {
		Log.d(TAG, "Refreshed token: " + token);
		System.out.println("fireBase onNewToken=" + token);
		sendRegistrationToServer(token);
	}

	private void scheduleJob() {
	}

	/**
	 * Handle time allotted to BroadcastReceivers.
	 */
	private void handleNow() {
		Log.d(TAG, "Short lived task is done.");
	}

	/**
	 * Passes the token to the native layer.
	 *
	 * @param token The new token.
	 */
	private void sendRegistrationToServer(String token) {
		try {
			// A failing native call is logged under the ERROR tag and not rethrown, so it never
			// escapes the service.
			AndroidApi.nativeCallBackFireBaseMessaging(token, 0);
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
		}
	}

	private void sendNotification(String messageBody) {
	}

	private static final String TAG = "MyFirebaseMsgService";
}
