/*
 * Exercises AndroidThirdApi's bridges from the game to billing, Facebook login and friends,
 * attribution links, device facts, Firebase push and pay requests, each after a plain start.
 * Results are read from calls(), ShadowLog and the intents the activity started. The billing tests
 * share purchase.cf in the files folder: a saved order there is sent instead of a new purchase
 * until closeGoogleVac("0") deletes it. Billing results are posted to handlerMsg, so idle() must
 * run before reading calls. Index 2 of calls() is the first call after the two calls a plain start
 * produces.
 */
package com.pellazo.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.android.billingclient.api.g;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.pellazo.common.AndroidApi;
import com.pellazo.common.AndroidThirdApi;
import com.pellazo.sdk.FacebookSdkLogic;
import com.pellazo.sdk.GooglePay;
import com.pellazo.sdk.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

/** Billing, Facebook, attribution, device facts, push, pay requests. */
public class ThirdApiTest extends LobbyTestBase {
    private File savedOrder() {
        // The saved order sits beside the game's other files, under the same path prefix the lobby
        // tests use.
        return new File(AndroidApi.GetSDResPath() + "purchase.cf");
    }

    private void saveOrder(String orderId) throws Exception {
        // Writes the three fields a saved order needs; the empty-field test passes "" as orderId.
        String saved = new JSONObject().put("orderId", orderId).put("originalJson", "{}").put("signature", "sig").toString();
        try (FileOutputStream out = new FileOutputStream(savedOrder())) {
            out.write(saved.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void unpaidPurchaseFailsWithTheOrderId() throws Exception {
        start();
        // A purchase not marked as paid ends as user-canceled: result 0 with the order id and
        // message, and no order file is written.
        AndroidThirdApi.googleVac("ORDER-1", "coin_100");
        idle();
        assertCalls("nativeSendUserData(\"game_ProcessExtraData=null\")", "nativeSendUserData(\"1\")",
                "nativeCallBackVacResult(0, \"ORDER-1\", \"User canceled the purchase.\", 0)");
        assertFalse(savedOrder().exists());
    }

    @Test
    public void paidPurchaseIsSavedAndSent() throws Exception {
        start();
        g.setNextPurchasePaid(true);
        AndroidThirdApi.googleVac("ORDER-2", "coin_100");
        idle();
        // The saved file's originalJson carries the productId; the game receives the order id,
        // that JSON with its quotes escaped in the log, and the signature, and no VacResult call.
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(savedOrder().toPath()), StandardCharsets.UTF_8));
        assertEquals("ORDER-2", saved.getString("orderId"));
        assertEquals("coin_100", new JSONObject(saved.getString("originalJson")).getString("productId"));
        assertTrue(calls().get(2).startsWith("nativeCallBackGoogleVacData(\"ORDER-2\", \"{\\\"orderId\\\":\\\"ORDER-2\\\""));
        assertTrue(calls().get(2).endsWith(", \"" + saved.getString("signature") + "\")"));
        assertFalse(calls().toString().contains("nativeCallBackVacResult"));
    }

    @Test
    public void savedOrderIsSentAgainInsteadOfANewPurchaseUntilClosed() throws Exception {
        start();
        saveOrder("ORDER-OLD");
        // A saved order found by googleVac is sent at index 2, and no new purchase starts, so
        // there are only three calls.
        AndroidThirdApi.googleVac("ORDER-3", "coin_100");
        idle();
        assertEquals("nativeCallBackGoogleVacData(\"ORDER-OLD\", \"{}\", \"sig\")", calls().get(2));
        assertEquals(3, calls().size());
        // closeGoogleVac("1") keeps the file; only "0" deletes it.
        AndroidThirdApi.closeGoogleVac("1");
        assertTrue(savedOrder().exists());
        AndroidThirdApi.googleVac("ORDER-3", "coin_100");
        AndroidThirdApi.closeGoogleVac("0");
        assertFalse(savedOrder().exists());
    }

    @Test
    public void savedOrderWithAnEmptyFieldIsNotSent() throws Exception {
        start();
        saveOrder("");
        // A saved order with an empty orderId is ignored, so a new purchase runs and ends as
        // canceled for ORDER-4.
        AndroidThirdApi.googleVac("ORDER-4", "coin_100");
        idle();
        assertEquals("nativeCallBackVacResult(0, \"ORDER-4\", \"User canceled the purchase.\", 0)", calls().get(2));
    }

    @Test
    public void repeatedOrderStartsOnePurchase() throws Exception {
        start();
        AndroidThirdApi.googleVac("ORDER-5", "coin_100");
        // The same order id twice before idle starts one purchase, so there is one result on top
        // of the two launch calls.
        AndroidThirdApi.googleVac("ORDER-5", "coin_100");
        idle();
        assertEquals(3, calls().size());
    }

    @Test
    public void vacFailCancelsOnlyWhileAPurchaseIsPending() throws Exception {
        start();
        // With no purchase pending, CALL_VAC_FAIL sends nothing and the count stays at 2.
        AndroidThirdApi.handlerMsg.sendEmptyMessage(AndroidThirdApi.CALL_VAC_FAIL);
        idle();
        assertEquals(2, calls().size());
        saveOrder("ORDER-OLD");
        AndroidThirdApi.googleVac("ORDER-6", "coin_100");
        // Two failures while a purchase is pending produce a single result with code 2.
        AndroidThirdApi.handlerMsg.sendEmptyMessage(AndroidThirdApi.CALL_VAC_FAIL);
        AndroidThirdApi.handlerMsg.sendEmptyMessage(AndroidThirdApi.CALL_VAC_FAIL);
        idle();
        assertEquals(1, calls().stream().filter(c -> c.equals("nativeCallBackVacResult(2, \"null\", \"支付已取消\", 0)")).count());
    }

    private ShadowActivity.IntentForResult loginScreen() throws Exception {
        // With no current token, facebookLogin starts the login screen for a result under
        // LoginManager's request code.
        AndroidThirdApi.facebookLogin("");
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.REQUEST_CODE, login.requestCode);
        return login;
    }

    @Test
    public void facebookLoginAnswerReachesTheGame() throws Exception {
        start();
        loginScreen();
        // The granted permissions arrive as a comma-separated extra; user_friends is granted and
        // email is not.
        activity.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("user_id", "1001")
                .putExtra("access_token", "tok").putExtra("permissions", "public_profile,user_friends"));
        assertEquals("nativeCallBackFBAuthReult(1, \"1001\", \"tok\")", calls().get(2));
        assertTrue(FacebookSdkLogic.isFacebookLogin());
        assertTrue(FacebookSdkLogic.hasFacebookPermission("user_friends"));
        assertFalse(FacebookSdkLogic.hasFacebookPermission("email"));
        // A second login with the token already held answers at once with the same id and token.
        AndroidThirdApi.facebookLogin("");
        assertEquals("nativeCallBackFBAuthReult(1, \"1001\", \"tok\")", calls().get(3));
        AndroidThirdApi.facebookLogingOut("");
        assertFalse(FacebookSdkLogic.isFacebookLogin());
        assertFalse(FacebookSdkLogic.hasFacebookPermission("user_friends"));
    }

    @Test
    public void facebookCancelOrErrorTellsTheGameZero() throws Exception {
        start();
        loginScreen();
        // A canceled login and an error result each send 0, with a fixed text repeated in both
        // string arguments.
        activity.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        loginScreen();
        activity.onActivityResult(LoginManager.REQUEST_CODE, 7, new Intent().putExtra("error", "network"));
        assertEquals("nativeCallBackFBAuthReult(0, \"Batalkan Login\", \"Batalkan Login\")", calls().get(2));
        assertEquals("nativeCallBackFBAuthReult(0, \"Login error, please try again.\", \"Login error, please try again.\")", calls().get(3));
        assertFalse(FacebookSdkLogic.isFacebookLogin());
    }

    @Test
    public void facebookFriendRequestsAreSentAndAnswered() throws Exception {
        start();
        // A current token set beforehand makes facebookLogin answer at once with it, without a
        // login screen.
        AccessToken.setCurrentAccessToken(new AccessToken("saved", "1001", Collections.singleton("user_friends")));
        AndroidThirdApi.facebookLogin("");
        assertEquals("nativeCallBackFBAuthReult(1, \"1001\", \"saved\")", calls().get(2));
        ShadowLog.clear();
        FacebookSdkLogic.getGameFriends();
        // The friends request is logged with its graph path and the current token.
        assertEquals("/me/friends token=saved", ShadowLog.getLogsForTag("GraphRequest").get(0).msg);
        FacebookSdkLogic.getNoGameFriends();
        idle();
        // The tag has a trailing space and must match exactly.
        assertEquals(1, ShadowLog.getLogsForTag("FacebookSdkLogic ").stream()
                .filter(log -> log.msg.equals("getNoGameFriends() onCompleted!")).count());
        FacebookSdkLogic.inviteFriends();
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://developers.facebook.com/android", invite.getStringExtra("link"));
    }

    @Test
    public void attributionEventIsLoggedAndTheLinkReachesTheGame() throws Exception {
        start();
        // af_event logs an event named by the second argument, with a one-entry map from the third
        // argument to the fourth.
        AndroidThirdApi.sdkThirdApiCommand("af_event", "af_purchase", "af_revenue", "5", "", "x");
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(log -> log.msg.equals("logEvent af_purchase {af_revenue=5}")));
        AndroidThirdApi.gameShareOneLink("AbCd", "lobby", "42", "7", "shop", "Play", "Fun", "invite", "spring", "go.example.com");
        // The callback's text is unwrapped: the call name and result code are stripped, escaped
        // quotes are undone before escaped backslashes, then the JSON is parsed for its link.
        String link = new JSONObject(calls().get(2).replaceAll("^nativeCallBackAfLink\\(1, \"(.*)\"\\)$", "$1").replace("\\\"", "\"")
                .replace("\\\\", "\\")).getString("link");
        // Traced: the domain and template id form the base, then pid and c come from the eighth
        // and ninth arguments, af_referrer_uid from the third, app_id from the second, af_sub1
        // from the fourth, deep_link_value from the fifth, and the og title and description from
        // the sixth and seventh.
        assertEquals("https://go.example.com/AbCd?pid=invite&c=spring&af_referrer_uid=42&app_id=lobby&af_sub1=7"
                + "&deep_link_value=shop&af_og_title=Play&af_og_description=Fun", link);
        // An empty template id gives result 0.
        AndroidThirdApi.gameShareOneLink("", "lobby", "42", "7", "shop", "Play", "Fun", "invite", "spring", "go.example.com");
        assertTrue(calls().get(3).startsWith("nativeCallBackAfLink(0, "));
    }

    private String info(String param) {
        return AndroidThirdApi.sdkThirdGetCommInfo("device_info", param);
    }

    @Test
    public void deviceFactsForTheGame() throws Exception {
        start();
        // The Android id is read from the secure setting, so writing it here controls the answer.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals(Build.MODEL, info("device_type"));
        assertEquals(Build.VERSION.RELEASE, info("os_version"));
        // Matches the SDK level Robolectric runs this test at.
        assertEquals("35", info("os_sdk_version"));
        assertEquals("a1b2c3", info("android_id"));
        assertEquals("0", info("root_flag"));
        assertEquals(Build.BRAND, info("device_brand"));
        assertEquals(Build.DEVICE, info("device_name"));
        assertEquals(Build.PRODUCT, info("device_product"));
        assertEquals(Build.SUPPORTED_ABIS[0], info("device_cpu_abi"));
        assertEquals(Build.FINGERPRINT, info("device_fingerprint"));
        assertEquals(activity.getCacheDir().getAbsolutePath(), info("cache_dir"));
        // Robolectric reports no sensors, so both sensor answers are 0.
        assertEquals("0", info("sensor_num"));
        assertEquals("0", info("sensor_step_flag"));
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertEquals("1", info("adb_flag"));
        // The battery level is a percentage of the sticky broadcast's level over its scale: 40 of
        // 50 gives 80.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 50));
        assertEquals("80", info("battery_level"));
        // Only checks that the answer parses as a number.
        Long.parseLong(info("battery_capacity"));
        assertTrue(Long.parseLong(info("os_memory")) > 0);
        Long.parseLong(info("os_internal_memory"));
        assertEquals("MOBILE", info("net_status"));
        assertFalse(info("cpu_model").isEmpty());
        assertEquals(String.valueOf(Build.TIME), info("build_time"));
        ShadowSystemProperties.override("ro.simulated.phone", "false");
        ShadowSystemProperties.override("ro.build.characteristics", "tablet");
        assertEquals("false", info("ro_simulated_phone"));
        assertEquals("tablet", info("ro_build_characteristics"));
        assertFalse(info("af_uid").isEmpty());
        // af_uid must be stable across calls.
        assertEquals(info("af_uid"), info("af_uid"));
        // Called only to show that the request does not throw.
        info("signature");
        assertEquals("stand-in 1.0", info("af_sdk_version"));
        // The gaid is filled in later on another thread, so this polls up to 100 times 20 ms,
        // about two seconds, until it is non-empty.
        for (int i = 0; i < 100 && info("gaid").isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(36, info("gaid").length());
        assertEquals("1", info("my_api_version"));
        assertEquals("", info("install_referrer"));
        // client_id is 36 characters and stays the same between calls.
        assertEquals(36, info("client_id").length());
        assertEquals(info("client_id"), info("client_id"));
        assertEquals("0", info("emulator_flag"));
        assertEquals("com.pellazo.lobby", new JSONObject(info("package_info")).getString("package_name"));
        // An unknown parameter, an unknown type and a null type each give an empty string instead
        // of an exception.
        assertEquals("", info("no_such_fact"));
        assertEquals("", AndroidThirdApi.sdkThirdGetCommInfo("no_such_type", ""));
        assertEquals("", AndroidThirdApi.sdkThirdGetCommInfo(null, ""));
        // These types are answered directly, without a parameter.
        assertEquals(AndroidApi.GetNetStatusTypeToString(), AndroidThirdApi.sdkThirdGetCommInfo("get_net_states_type", ""));
        assertEquals(activity.getApplication().getClass().getName(), AndroidThirdApi.sdkThirdGetCommInfo("application_name", ""));
        assertEquals("0", AndroidThirdApi.sdkThirdGetCommInfo("has_notch", ""));
        assertEquals(AndroidApi.GetExternalPath(), AndroidThirdApi.sdkThirdGetCommInfo("get_external_path", ""));
        assertTrue(Long.parseLong(AndroidThirdApi.sdkThirdGetCommInfo("bootTime", "")) >= 0);
    }

    @Test
    public void emulatorIsToldByBuildsFields() throws Exception {
        start();
        // The first fingerprint alone gives 1; with a device-like fingerprint, hardware "ranchu"
        // alone still gives 1.
        org.robolectric.shadows.ShadowBuild.setFingerprint("generic/sdk_gphone/emu:15");
        assertEquals("1", info("emulator_flag"));
        org.robolectric.shadows.ShadowBuild.setFingerprint("samsung/a54/a54:15/release-keys");
        org.robolectric.shadows.ShadowBuild.setHardware("ranchu");
        assertEquals("1", info("emulator_flag"));
    }

    @Test
    public void assetFoldersByDepthAreCached() throws Exception {
        start();
        // A negative depth such as -5 returns every folder, the same text as -1; the result is
        // cached in m_mapAssetsAllFolders, which freshProcess clears.
        String all = AndroidThirdApi.sdkThirdGetCommInfo("get_assets_all_folders", "-5");
        assertTrue(all.contains("error.html"));
        assertEquals(all, AndroidThirdApi.GetAssetsFolders(-1));
        // Depth 1 lists the top level joined by newlines with no trailing newline; depth 0 is
        // empty, and a non-numeric depth gives an empty string.
        String top = AndroidThirdApi.GetAssetsFolders(1);
        assertTrue(top.startsWith("error.html\n"));
        assertFalse(top.endsWith("\n"));
        assertTrue(all.startsWith(top));
        assertEquals("", AndroidThirdApi.GetAssetsFolders(0));
        assertEquals("", AndroidThirdApi.sdkThirdGetCommInfo("get_assets_all_folders", "two"));
    }

    @Test
    public void pushTokenMessagesAndNewTokens() throws Exception {
        start();
        String token = AndroidThirdApi.GetFireBaseToken();
        // The token is 32 characters long.
        assertEquals(32, token.length());
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        ShadowLog.clear();
        // The data map of the message is logged in Map.toString form.
        service.onMessageReceived(new RemoteMessage("sender-1", Collections.singletonMap("event_id", "5"), "Hello"));
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").stream()
                .anyMatch(log -> log.msg.equals("Message data payload: {event_id=5}")));
        // A new token is forwarded to the game together with 0.
        service.onNewToken("new-token");
        assertEquals("nativeCallBackFireBaseMessaging(\"new-token\", 0)", calls().get(2));
    }

    @Test
    public void payRequestIsPostedToTheHandler() throws Exception {
        start();
        AndroidThirdApi.sdkPay("p1", "g1", "Gold", "1.99", "USD", "O-9");
        // No idle() has run, so the pay message is still queued on handlerMsg under
        // TIIRD_SDK_PAY_MSG.
        assertTrue(AndroidThirdApi.handlerMsg.hasMessages(AndroidThirdApi.TIIRD_SDK_PAY_MSG));
    }
}
