/*
 * Each test starts the lobby plainly, calls AndroidShare.GameShare with a numeric type string or
 * one of the LINE helpers, and then inspects the next intent Robolectric recorded. The Facebook
 * and game-request tests feed results back through onActivityResult and read the share log the
 * game receives. Each next() consumes one recorded intent, so the share calls and the reads must
 * stay in the same order. Pictures come from the base class's png, written into the files folder.
 */
package com.pellazo.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.pellazo.common.AndroidShare;
import com.pellazo.sdk.LineSkdLogic;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** GameShare's types and the LINE uris. */
public class ShareTest extends LobbyTestBase {
    private void share(String type, String image, String title, String desc, String url) {
        // The five trailing arguments are four empty strings and "param-1"; the Facebook result
        // tests expect "param-1" back as the last argument of the share log.
        AndroidShare.GameShare(type, image, title, desc, url, "", "", "", "", "param-1");
    }

    private Intent next() {
        // Removes and returns the oldest started intent not yet read; null if none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String picture() throws Exception {
        // Writes pic.png afresh on every call, overwriting any earlier copy.
        return png("pic.png").getPath();
    }

    @Test
    public void textShareSendsTheDescriptionAndLink() throws Exception {
        start();
        // Type "3" sends plain text built from the description, a newline and the link; the title
        // is not part of the text.
        share("3", "", "Title", "Play", "https://example.com/");
        Intent sent = next();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("Play\nhttps://example.com/", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Type "6" also ends in ACTION_SEND.
        share("6", "", "Title", "Play", "https://example.com/");
        assertEquals(Intent.ACTION_SEND, next().getAction());
    }

    @Test
    public void facebookShareAnswersReachTheGame() throws Exception {
        start();
        // Type "7" opens the share dialog for a result, with the link passed as the "link" extra.
        share("7", "", "Title", "Play", "https://example.com/");
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShareDialog.REQUEST_CODE, dialog.requestCode);
        assertEquals("https://example.com/", dialog.intent.getStringExtra("link"));
        // The mapping traced here: RESULT_OK becomes 1, RESULT_CANCELED becomes 0, and any other
        // code, such as 5, becomes -1, each logged with platform 7 and "param-1".
        activity.onActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("post_id", "9"));
        activity.onActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(ShareDialog.REQUEST_CODE, 5, null);
        assertCalls("nativeSendUserData(\"game_ProcessExtraData=null\")", "nativeSendUserData(\"1\")",
                "nativeSendShareLogByPlatformType(7, 1, \"param-1\")",
                "nativeSendShareLogByPlatformType(7, 0, \"param-1\")",
                "nativeSendShareLogByPlatformType(7, -1, \"param-1\")");
    }

    @Test
    public void facebookPhotoShareOpensTheShareDialog() throws Exception {
        start();
        // Type "8" with a real picture path also opens the share dialog.
        share("8", picture(), "Title", "Play", "https://example.com/");
        assertEquals(ShareDialog.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void gameRequestsInvitedIdsReachTheGame() throws Exception {
        start();
        // Type "11" opens the game-request dialog.
        share("11", "", "Join", "Come and play", "");
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GameRequestDialog.REQUEST_CODE, dialog.requestCode);
        activity.onActivityResult(GameRequestDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("request_id", "r1").putExtra("to", "11,22"));
        // The "to" extra "11,22" comes back as "11,22," with each id followed by a comma; index 2
        // is the first call after the two launch calls.
        assertEquals("nativeSendShareLogByPlatformType(11, 1, \"11,22,\")", calls().get(2));
    }

    @Test
    public void messengerAppsOpenTheirLinkOrText() throws Exception {
        start();
        // An image argument of "0" means no picture: type "9" opens the link in WhatsApp with
        // ACTION_VIEW, and type "10" sends text to Messenger.
        share("9", "0", "0", "0", "https://example.com/");
        Intent link = next();
        assertEquals("com.whatsapp", link.getPackage());
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://example.com/"), link.getData());
        share("10", "0", "html", "Play", "https://example.com/");
        Intent text = next();
        assertEquals("com.facebook.orca", text.getPackage());
        assertEquals("Play\nhttps://example.com/", text.getStringExtra(Intent.EXTRA_TEXT));
        share("9", picture(), "Title", "Play", "https://example.com/");
        Intent image = next();
        assertEquals("image/*", image.getType());
        assertEquals("content", image.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
        assertEquals("Play\nhttps://example.com/", image.getStringExtra(Intent.EXTRA_TEXT));
        // Type "14" targets the Facebook app's package.
        share("14", "", "", "", "https://example.com/");
        assertEquals("com.facebook.katana", next().getPackage());
    }

    @Test
    public void missingWhatsAppOrMessengerShowsItsToastAndTellsTheGameZero() throws Exception {
        start();
        // With checkActivities on, startActivity throws when no activity resolves the intent,
        // which is how the missing apps are simulated.
        shadowOf(activity.getApplication()).checkActivities(true);
        share("9", "0", "Title", "Play", "https://example.com/");
        idle();
        // Each missing app shows its own toast and also tells the game 0, giving the two results
        // counted below.
        assertEquals("Please Install WhatsApp.", ShadowToast.getTextOfLatestToast());
        share("10", "0", "Title", "Play", "https://example.com/");
        idle();
        assertEquals("Please Install Facebook Messenger.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, calls().stream().filter(c -> c.equals("nativeCallBackMessageOpenResult(0)")).count());
        share("3", "", "Title", "Play", "https://example.com/");
        idle();
        // Type "3" adds no toast even with checking on, so the count stays at 2.
        assertEquals(2, ShadowToast.shownToastCount());
        share("nine", "", "Title", "Play", "https://example.com/");
        idle();
        // A type that is not a number ends in the "Open exception." toast.
        assertEquals("Open exception.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lineUrisAreStarted() throws Exception {
        start();
        LineSkdLogic.DoLineShare("Title", "Play", "https://example.com/", "");
        String text = next().getDataString();
        assertTrue(text.startsWith("line://msg/text/"));
        assertTrue(URLDecoder.decode(text.substring(16), "UTF-8").endsWith("\nPlay\nhttps://example.com/"));
        String picture = picture();
        LineSkdLogic.DoLineSharePhoto(picture);
        Intent photo = next();
        assertEquals("image/*", photo.getType());
        // A picture inside the files folder is shared through the provider's files root under the
        // same name.
        assertEquals(Uri.parse("content://com.pellazo.lobby.provider/files/pic.png"), photo.getParcelableExtra(Intent.EXTRA_STREAM));
        File outside = new File(activity.getCacheDir(), "out.png");
        Files.copy(new File(picture).toPath(), outside.toPath());
        // A picture outside the files folder is copied in under the same name and shared from
        // there; the equal lengths confirm the copy.
        LineSkdLogic.DoLineSharePhoto(outside.getPath());
        assertEquals(Uri.parse("content://com.pellazo.lobby.provider/files/out.png"), next().getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(outside.length(), new File(activity.getFilesDir(), "out.png").length());
        // Type "13" with a picture sends ACTION_SEND.
        share("13", picture, "Title", "Play", "");
        assertEquals(Intent.ACTION_SEND, next().getAction());
        // The add-friend and profile helpers start VIEW uris built by appending the given id to
        // fixed LINE addresses.
        LineSkdLogic.DoLineShareAddFriend("abc");
        assertEquals("https://line.me/R/home/public/profile?id=abc", next().getDataString());
        LineSkdLogic.DoLineSharePersonInfo("abc");
        assertEquals("https://line.me/ti/p/abc", next().getDataString());
    }
}
