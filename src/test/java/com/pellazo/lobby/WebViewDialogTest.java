package com.pellazo.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pellazo.common.AndroidApi;
import com.pellazo.common.AndroidShare;
import com.pellazo.common.ResourceHelper;
import com.pellazo.common.WebViewDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The in-game web page, its socket, its share and file choice. */
public class WebViewDialogTest extends LobbyTestBase {
    private WebViewDialog page;

    private WebViewDialog open(String title) {
        start();
        AndroidApi.OpenWebView("https://example.com/page", title, "0");
        idle();
        page = (WebViewDialog) ShadowDialog.getLatestDialog();
        return page;
    }

    private WebView webView() {
        return page.getWebView();
    }

    private WebViewClient client() {
        return shadowOf(webView()).getWebViewClient();
    }

    private String lastLoaded() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    @Test
    public void pageOpensOnTheUrlWithItsTitleAndParamsReachTheGame() throws Exception {
        open("Title");
        assertTrue(page.isShowing());
        assertEquals("https://example.com/page", lastLoaded());
        assertEquals("Title", ((TextView) page.findViewById(ResourceHelper.getViewId("title"))).getText().toString());
        ((WebViewDialog) shadowOf(webView()).getJavascriptInterface("wst")).CallbackByJS("gift_7", "false");
        idle();
        assertEquals(Collections.singletonList("nativeCallBackWebViewReturnParam(\"gift_7\")"), calls().subList(2, 3));
        assertTrue(page.isShowing());
    }

    @Test
    public void smallPageTakesItsShareOfTheScreen() throws Exception {
        start();
        AndroidApi.OpenWebViewWithSize("https://example.com/small", "Small", "320", "480");
        idle();
        page = (WebViewDialog) ShadowDialog.getLatestDialog();
        assertEquals("https://example.com/small", lastLoaded());
        assertEquals(160, page.getWindow().getAttributes().width);
        assertEquals(235, page.getWindow().getAttributes().height);
        assertTrue(page.getWindow().isFloating());
        page.CallbackByJS("", "true");
        idle();
        AndroidApi.OpenWebView("https://example.com/page", "Full", "0");
        idle();
        assertFalse(ShadowDialog.getLatestDialog().getWindow().isFloating());
    }

    @Test
    public void pageOpensWhenTheScreenDoesNotTurn() throws Exception {
        start();
        AndroidApi.OpenWebView("https://example.com/page", "Turned", "1");
        for (int i = 0; i < 350 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void quittingClosesThePageAndTellsTheGameOnce() throws Exception {
        open("News");
        page.CallbackByJS("", "true");
        page.CallbackByJS("", "true");
        idle();
        assertFalse(page.isShowing());
        assertEquals(1, calls().stream().filter(c -> c.equals("nativeWebViewClose()")).count());
    }

    @Test
    public void backKeyQuits() throws Exception {
        open("News");
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(calls().contains("nativeWebViewClose()"));
    }

    @Test
    public void closeButtonQuits() throws Exception {
        open("News");
        TextView button = (TextView) page.findViewById(ResourceHelper.getViewId("btnForward"));
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertTrue(calls().contains("nativeWebViewClose()"));
    }

    @Test
    public void shopPageAsksBeforeQuitting() throws Exception {
        open("Toko");
        Thread bridge = new Thread(() -> page.CallbackByJS("", "true"));
        bridge.start();
        bridge.join();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Toko", shadowOf(ask).getTitle());
        assertFalse(calls().contains("nativeWebViewClose()"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(calls().contains("nativeCallBackWebViewReturnParam(\"codapayClose\")"));
        assertTrue(calls().contains("nativeWebViewClose()"));
    }

    @Test
    public void paidShopPageQuitsWithoutAsking() throws Exception {
        open("Toko");
        client().onPageFinished(webView(), "https://pay.example.com/airtime/complete");
        page.CallbackByJS("", "true");
        idle();
        assertTrue(calls().contains("nativeCallBackWebViewReturnParam(\"codapayComplete\")"));
        assertTrue(calls().contains("nativeWebViewClose()"));
    }

    @Test
    public void failedPaymentQuitsWithoutAskingOrPaying() throws Exception {
        open("Toko");
        client().onPageFinished(webView(), "https://pay.example.com/infullResult/fail.html");
        page.CallbackByJS("", "true");
        idle();
        assertFalse(calls().toString().contains("codapay"));
        assertTrue(calls().contains("nativeWebViewClose()"));
    }

    private Intent override(String url) {
        assertTrue(client().shouldOverrideUrlLoading(webView(), url));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void urlSchemesStartTheirIntents() throws Exception {
        open("Links");
        assertEquals(Intent.ACTION_DIAL, override("tel:0812").getAction());
        assertEquals(Intent.ACTION_SENDTO, override("sms:0812").getAction());
        assertEquals(Intent.ACTION_VIEW, override("gojek://pay").getAction());
        Intent app = override("myapp://open");
        assertEquals(Uri.parse("myapp://open"), app.getData());
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertNull(override("https://example.com/next"));
        assertEquals("https://example.com/next", lastLoaded());
    }

    @Test
    public void loadErrorShowsTheErrorPage() throws Exception {
        open("News");
        client().onReceivedError(webView(), WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://example.com/page");
        assertEquals("file:///android_asset/error.html", lastLoaded());
        activity.getAssets().open("error.html").close();
    }

    @Test
    public void gameCallsThePagesFunction() throws Exception {
        open("News");
        AndroidApi.CallBackJSFunc("onPay", 1, 2, 3, 4, "it's");
        assertEquals("javascript:onPay(1,2,3,4,'it\\'s');", lastLoaded());
    }

    @Test
    public void socketSpeaksTheProtocolAndCarriesMessagesBothWays() throws Exception {
        open("Chat");
        List<String> received = new CopyOnWriteArrayList<>();
        CountDownLatch started = new CountDownLatch(1);
        Draft chat = new Draft_6455(Collections.<IExtension>emptyList(),
                Collections.<IProtocol>singletonList(new Protocol("chat")));
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0), Collections.singletonList(chat)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { conn.send("welcome"); }
            @Override public void onMessage(WebSocket conn, String message) {
                received.add(conn.getProtocol().getProvidedProtocol() + ":" + message);
                if (message.equals("hi")) {
                    conn.send("hi back".getBytes(StandardCharsets.UTF_8));
                } else {
                    conn.close(1000, "bye");
                }
            }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onError(WebSocket conn, Exception ex) { }
            @Override public void onStart() { started.countDown(); }
        };
        server.start();
        try {
            assertTrue(started.await(5, TimeUnit.SECONDS));
            page.CallbackByJS("wsurl_wsprotocol_ws://127.0.0.1:" + server.getPort() + "/_chat", "false");
            awaitLoaded("javascript:chatWebSocket.onmessage(\"welcome\")");
            page.CallbackByJS("wssend_hi", "false");
            awaitLoaded("javascript:chatWebSocket.onmessage(\"hi back\")");
            page.CallbackByJS("wssend_bye", "false");
            awaitLoaded("javascript:chatWebSocket.onclose(");
            assertEquals(Arrays.asList("chat:hi", "chat:bye"), received);
            assertTrue(lastLoaded().contains("1000") && lastLoaded().contains("bye"));
        } finally {
            server.stop(1000);
        }
    }

    private void awaitLoaded(String prefix) throws Exception {
        for (int i = 0; i < 250 && !lastLoaded().startsWith(prefix); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(lastLoaded(), lastLoaded().startsWith(prefix));
    }

    @Test
    public void pageShareRunsGameShare() throws Exception {
        open("Share");
        AndroidShare.iShareType = -1;
        page.CallbackByJSForWXEnjoy("Title", "Text", "https://example.com/", "2");
        assertEquals(2, AndroidShare.iShareType);
    }

    @Test
    public void chosenFileReachesThePage() throws Exception {
        open("Upload");
        List<Uri[]> chosen = new ArrayList<>();
        shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), chosen::add, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        activity.onActivityResult(6, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertEquals(1, chosen.size());
        assertEquals(Uri.parse("content://media/7"), chosen.get(0)[0]);
        assertSame(page, ShadowDialog.getLatestDialog());
    }
}
