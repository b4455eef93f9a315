/*
 * Launches the lobby activity through the base class's start with a plain launcher intent, push
 * extras, or an ACTION_SEND login, then checks what reached the game through calls(), which
 * broadcasts the app sent, and which activities it started for results. The avatar tests call
 * onActivityResult by hand with request codes 1, 2 and 3 to walk through album, camera and crop
 * results. Each test relies on freshProcess having reset the statics first.
 */
package com.pellazo.lobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.WindowManager;

import com.pellazo.common.AndroidApi;

import java.io.File;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The start, push and login launches, and the avatar. */
public class LobbyStartTest extends LobbyTestBase {
    /**
     * Robolectric gives each test a new application, so index 0 is the first broadcast the app
     * sent in this test.
     */
    private List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void startShowsTheEngineAndTellsTheGame() throws Exception {
        start();
        // The null check comes first, so a missing content view fails the assertion instead of
        // throwing; the engine's GL view must be the content frame's first child.
        assertTrue(activity.findViewById(android.R.id.content) != null
                && ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // The window flags form a bit set, so the keep-screen-on bit is tested with a mask rather
        // than by equality.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The resource path ends in a slash, so later tests build paths such as head.jpg by plain
        // concatenation.
        assertEquals(activity.getFilesDir().getAbsolutePath() + "/", AndroidApi.GetSDResPath());
        // A plain launch yields exactly these two calls in this order; assertCalls compares the
        // whole list, so any extra call fails.
        assertCalls("nativeSendUserData(\"game_ProcessExtraData=null\")", "nativeSendUserData(\"1\")");
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcasts().get(0).getAction());
        assertEquals("Lobby", broadcasts().get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
    }

    @Test
    public void shortcutIsAddedOncePerVersion() throws Exception {
        // Clearing both statics makes the second start behave like a new process, yet only one
        // broadcast appears, so the once-per-version guard must be kept outside those two statics.
        start();
        set(lobby.class, "shortcutChecked", false);
        set(lobby.class, "launchIntentHandled", false);
        start();
        assertEquals(1, broadcasts().size());
    }

    @Test
    public void pushEventReachesTheGame() throws Exception {
        // The three JSON numbers 5, 2 and 9 reach the game as three arguments in the same order.
        start(new Intent().putExtra("firebase_key", "{\"event_id\":5,\"event_type\":2,\"event_time\":9}"));
        assertTrue(calls().contains("nativeCallBackFireBaseExtraMessage(5, 2, 9)"));
    }

    @Test
    public void pushWithBadJsonStillStarts() throws Exception {
        // JSON that cannot be parsed must not stop the launch: the calls are the same as for a
        // plain start.
        start(new Intent().putExtra("firebase_key", "{not json"));
        assertCalls("nativeSendUserData(\"game_ProcessExtraData=null\")", "nativeSendUserData(\"1\")");
    }

    @Test
    public void pushMessageReachesTheGameOncePerCount() throws Exception {
        Intent push = new Intent().putExtra("push_Count", 3).putExtra("push_Msg", "hi")
                .putExtra("push_UserName", "budi");
        // Both starts carry push_Count 3; the second is skipped because that count is already
        // recorded in pushCounts, which freshProcess empties, so the message reaches the game
        // once.
        start(push);
        start(push);
        assertEquals(1, calls().stream().filter(c -> c.equals("nativeCallBackIntentMsg(\"budi\", \"nll\", \"hi\")")).count());
    }

    @Test
    public void pushUrlOpensTheWebPage() throws Exception {
        // With push_IniUrl present a dialog shows the page, and push_Msg is not passed to the
        // game.
        start(new Intent().putExtra("push_Count", 4).putExtra("push_IniUrl", "https://example.com/news")
                .putExtra("push_Msg", "ignored"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(calls().toString().contains("nativeCallBackIntentMsg"));
    }

    @Test
    public void pushWithoutCountIsNotShown() throws Exception {
        // Without push_Count the message is not passed on, even though push_Msg is present.
        start(new Intent().putExtra("push_Msg", "hi"));
        assertFalse(calls().toString().contains("nativeCallBackIntentMsg"));
    }

    @Test
    public void loginFromAnotherAppReachesTheGameAndRemovesTheShortcut() throws Exception {
        // The expected order is the extra-data call, then the credentials, then the 24-character
        // dateUser string sent where a plain start sends "1".
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra("userName", "budi")
                .putExtra("password", "pw").putExtra("dateUser", "0102030400000000AABBCCDD"));
        assertCalls("nativeSendUserData(\"game_ProcessExtraData=null\")",
                "nativeSendSetUserNameAndPwdReq(\"budi\", \"pw\")",
                "nativeSendUserData(\"0102030400000000AABBCCDD\")");
        // A login launch sends an uninstall broadcast where a plain launch sends an install one.
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", broadcasts().get(0).getAction());
    }

    @Test
    public void shortUserDataIsAnOrdinaryStart() throws Exception {
        // A five-character dateUser is too short to count as a login, so the launch falls back to
        // "1" and installs the shortcut.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra("dateUser", "short"));
        assertTrue(calls().contains("nativeSendUserData(\"1\")"));
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcasts().get(0).getAction());
    }

    @Test
    public void albumPictureIsCroppedAndSaved() throws Exception {
        start();
        // Request 1 is the album result; a content uri in it leads to a crop activity started with
        // request code 3.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap head = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        // The crop result's "data" extra holds a 150 by 150 bitmap; saving it as head.jpg and
        // telling the game 0 marks success.
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", head));
        assertTrue(new File(AndroidApi.GetSDResPath() + "head.jpg").length() > 0);
        assertTrue(calls().contains("nativeCallBackImageTake(0)"));
    }

    @Test
    public void cameraPictureIsCropped() throws Exception {
        start();
        // tmp.jpg must already exist, since the camera result (request 2) carries no data and the
        // crop is pointed at that file's uri.
        assertTrue(new File(AndroidApi.GetSDResPath() + "tmp.jpg").createNewFile());
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(new File(AndroidApi.GetSDResPath() + "tmp.jpg")), crop.intent.getData());
    }

    @Test
    public void everyAvatarFailureTellsTheGameOne() throws Exception {
        start();
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(3, Activity.RESULT_OK, null);
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent());
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("other", 1));
        activity.onActivityResult(3, Activity.RESULT_CANCELED, null);
        assertTrue(new File(AndroidApi.GetSDResPath() + "head.jpg").mkdir());
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        assertEquals(9, calls().stream().filter(c -> c.equals("nativeCallBackImageTake(1)")).count());
    }
}
