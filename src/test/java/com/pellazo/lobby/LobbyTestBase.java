/*
 * Every test class here extends this base. freshProcess runs before each test: it records the
 * native log's current length and resets the app's statics through reflection. start builds and
 * sets up the lobby activity, then drains the main looper. calls reads only the log bytes written
 * after the recorded offset. Subclasses must call start before they use activity, png or
 * onActivityResult.
 */
package com.pellazo.lobby;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pellazo.common.AndroidApi;
import com.pellazo.common.AndroidThirdApi;
import com.pellazo.sdk.FacebookSdkLogic;
import com.pellazo.sdk.GooglePay;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the lobby as the program does and reads what reached the game from the native
 * stand-in's log (GAME_NATIVE_LOG). The app keeps its state in statics, which outlive a test in
 * Robolectric's shared class loader, so each test starts from the state of a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LobbyTestBase {
    /**
     * Set by start; it stays null until a test calls start, so png and every activity-based check
     * depend on start running first.
     */
    protected lobby activity;
    /**
     * Byte offset into the log at the start of the test; calls skips everything before it, so
     * lines written by earlier tests are ignored.
     */
    private long logStart;

    @Before
    public void freshProcess() throws Exception {
        // The environment variable must name the log path: new File(null) throws a
        // NullPointerException, so the tests cannot run without it.
        File log = new File(System.getenv("GAME_NATIVE_LOG"));
        // length() is 0 when the file does not exist yet, so calls reads from the beginning once
        // the file appears.
        logStart = log.length();
        set(lobby.class, "launchIntentHandled", false);
        set(lobby.class, "shortcutChecked", false);
        ((List<?>) get(lobby.class, "pushCounts")).clear();
        AndroidApi.m_strSdPath = "";
        AndroidApi.m_strPhotoPath = "";
        AndroidApi.m_strAppInstallPath = "";
        AndroidApi.m_bInstallRequestPermission = true;
        set(AndroidApi.class, "myWebView", null);
        set(AndroidApi.class, "g_iLastUserID", 0);
        set(AndroidApi.class, "g_iLastOpenGameID", 0);
        set(AndroidApi.class, "m_strLastUserName", "");
        set(AndroidThirdApi.class, "g_iNowVacType", 0);
        ((Map<?, ?>) get(AndroidThirdApi.class, "m_mapAssetsAllFolders")).clear();
        GooglePay.orderId = "";
        set(FacebookSdkLogic.class, "shareDialog", null);
        set(FacebookSdkLogic.class, "gameRequestDialog", null);
        set(FacebookSdkLogic.class, "accessToken", null);
        // Logs out through the SDK so that no access token carries over into the next test.
        com.facebook.login.LoginManager.getInstance().logOut();
        ((Map<?, ?>) get(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    protected lobby start() {
        // The default launch is the intent the home screen sends: MAIN with the LAUNCHER category.
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected lobby start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so onCreate's
        // launch handling has already run when this returns.
        activity = Robolectric.buildActivity(lobby.class, intent).setup().get();
        // Work that the launch posted to the main looper runs here, so its calls are in the log
        // before any assertion.
        idle();
        return activity;
    }

    /** A real one-pixel PNG in the app's files folder, as the game writes its pictures. */
    protected File png(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC"));
        }
        return file;
    }

    protected static void idle() {
        // Runs the main looper's tasks that are due now; delayed messages stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calls that reached the game since the test began, e.g. nativeSendUserData("1"). */
    protected List<String> calls() throws Exception {
        List<String> calls = new ArrayList<>();
        // A missing log means nothing has reached the game yet, so the result is an empty list
        // rather than an exception.
        if (!new File(System.getenv("GAME_NATIVE_LOG")).exists()) {
            return calls;
        }
        try (RandomAccessFile file = new RandomAccessFile(System.getenv("GAME_NATIVE_LOG"), "r")) {
            file.seek(logStart);
            // The cast to int assumes the log grows by less than 2 GB within one test.
            byte[] bytes = new byte[(int) (file.length() - logStart)];
            file.readFully(bytes);
            // Only lines starting with "native " are kept, and their 7-character prefix is
            // dropped, so "native nativeSendUserData("1")" becomes nativeSendUserData("1").
            for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
                if (line.startsWith("native ")) {
                    calls.add(line.substring(7));
                }
            }
        }
        return calls;
    }

    protected void assertCalls(String... expected) throws Exception {
        // Compares order and length as well as content, so a missing, extra or reordered call
        // fails.
        org.junit.Assert.assertEquals(Arrays.asList(expected), calls());
    }

    protected static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null receiver limits this to static fields; an instance field would throw a
        // NullPointerException.
        return field.get(null);
    }

    protected static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The value must fit the field's type; a boxed false, for example, is unboxed into a
        // boolean field.
        field.set(null, value);
    }
}
