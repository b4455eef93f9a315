package com.pellazo.lobby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import com.pellazo.common.AndroidApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

/** The AndroidApi calls the game makes. */
public class AndroidApiTest extends LobbyTestBase {
    /**
     * A 16-character part followed by an 8-character part;
     * openAppKillsOnlyWhenTheUserOrTheGameChanges changes each part separately.
     */
    private static final String USER_DATA = "0102030400000000" + "11223344";

    /**
     * The assertion fails the test if the file was already there, so every test begins from files
     * it made itself.
     */
    private File newFile(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void installAsksPermissionOpensSettingsWhenRefusedAndRetries() throws Exception {
        start();
        File apk = newFile(activity.getFilesDir(), "game.apk");
        AndroidApi.InstallApp(apk.getPath());
        // The first install asks for the install permission with this request code.
        assertEquals(20190226, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(20190226, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                new int[]{PackageManager.PERMISSION_DENIED});
        // After the refusal, the unknown-sources settings screen is opened for a result with code
        // 10012.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(10012, settings.requestCode);
        // Install permission must be granted before the result arrives, so the retry sees it
        // allowed and starts the install.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.onActivityResult(10012, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content uri uses the authority "<package>.provider", as FileProviderHelper builds
        // it.
        assertEquals("content://com.pellazo.lobby.provider/files/game.apk", install.getData().toString());
        // The APK must not be writable by others after the install, and the pending install path
        // must be cleared to "".
        assertFalse(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        assertEquals("", AndroidApi.m_strAppInstallPath);
    }

    @Test
    public void installOfAMissingFileShowsTheErrorDialog() throws Exception {
        start();
        AndroidApi.InstallApp(activity.getFilesDir() + "/missing.apk");
        idle();
        // The dialog is read only after idle(); no install activity may be started for a file that
        // does not exist.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("error", dialog.getTitle());
        assertEquals("no file", dialog.getMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openAppStartsItWithTheUsersData() throws Exception {
        start();
        // "1" for an installed package, "0" for one that is not there.
        assertEquals("1", AndroidApi.CanOpenApp("com.pellazo.lobby"));
        assertEquals("0", AndroidApi.CanOpenApp("com.not.installed"));
        assertEquals("1", AndroidApi.OpenApp("com.pellazo.lobby", "com.pellazo.lobby.lobby", "budi", "pw", USER_DATA));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("budi", sent.getStringExtra("userName"));
        assertEquals("pw", sent.getStringExtra("password"));
        assertEquals(USER_DATA, sent.getStringExtra("dateUser"));
        assertEquals("text/plain", sent.getType());
        // The first open sets FLAG_ACTIVITY_CLEAR_TASK on the intent.
        assertTrue((sent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * Registers com.other.game with one activity of the given class that answers ACTION_SEND of
     * text/plain, so OpenApp can resolve it.
     */
    private void installActivity(String className) throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.other.game";
        shadowOf(activity.getPackageManager()).installPackage(game);
        ComponentName component = new ComponentName("com.other.game", className);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Opens com.other.game.Main and tells whether the started intent carried
     * FLAG_ACTIVITY_CLEAR_TASK.
     */
    private boolean openOtherKills(String user, String data) {
        assertEquals("1", AndroidApi.OpenApp("com.other.game", "com.other.game.Main", user, "pw", data));
        return (shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
    }

    @Test
    public void openAppKillsOnlyWhenTheUserOrTheGameChanges() throws Exception {
        start();
        installActivity("com.other.game.Main");
        // The first open clears the task, and repeating the same user and data does not. A change
        // in the first part, in the last part, in the user, or in the data's length clears it
        // again. The final call with "zz" is expected not to.
        assertTrue(openOtherKills("budi", USER_DATA));
        assertFalse(openOtherKills("budi", USER_DATA));
        assertTrue(openOtherKills("budi", "0102030500000000" + "11223344"));
        assertTrue(openOtherKills("budi", "0102030500000000" + "11223355"));
        assertTrue(openOtherKills("andi", "0102030500000000" + "11223355"));
        assertTrue(openOtherKills("andi", "0102030500000000" + "1122335"));
        assertFalse(openOtherKills("andi", "zz"));
    }

    @Test
    public void openAppFallsBackToTheLobbyClass() throws Exception {
        start();
        installActivity("com.pellazo.lobby.lobby");
        // The requested class com.other.game.Gone does not exist, so the started intent names
        // com.pellazo.lobby.lobby. With an empty user no userName extra is set.
        assertEquals("1", AndroidApi.OpenApp("com.other.game", "com.other.game.Gone", "", "", USER_DATA));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.pellazo.lobby.lobby", sent.getComponent().getClassName());
        assertFalse(sent.hasExtra("userName"));
        // A package that is not installed gives "0" and opens nothing.
        assertEquals("0", AndroidApi.OpenApp("com.none", "com.none.Main", "", "", ""));
    }

    @Test
    public void nickNameIsLettersDigitsAndUnderscoreOfAnyScript() throws Exception {
        start();
        // These answers follow the rule in ShellUtils.isNickNameCorrect. Thai and Chinese letters
        // pass, while a space, a hyphen or an empty name gives "0".
        assertEquals("1", AndroidApi.CheckNickNameCorrect("Budi_99"));
        assertEquals("1", AndroidApi.CheckNickNameCorrect("สมชาย名字"));
        assertEquals("0", AndroidApi.CheckNickNameCorrect("a b"));
        assertEquals("0", AndroidApi.CheckNickNameCorrect("a-b"));
        assertEquals("0", AndroidApi.CheckNickNameCorrect(""));
    }

    @Test
    public void appFactsAreTheManifestsValues() throws Exception {
        start();
        assertEquals("1.0.0", AndroidApi.GetSelfVersion());
        assertEquals("100", AndroidApi.GetAppVersionCode("com.pellazo.lobby"));
        // An uninstalled package is expected to give "1" as its version code and "" as its version
        // name.
        assertEquals("1", AndroidApi.GetAppVersionCode("com.not.installed"));
        assertEquals("1.0.0", AndroidApi.GetAppVersionRt("com.pellazo.lobby"));
        assertEquals("", AndroidApi.GetAppVersionRt("com.not.installed"));
        assertEquals("com.pellazo.lobby", AndroidApi.GetSelfPackageName());
        assertEquals("1", AndroidApi.RestartApplication());
    }

    @Test
    public void pathsAndCleanUp() throws Exception {
        start();
        // After the reset, the resource path is the files directory with a trailing "/".
        AndroidApi.ResetSDResPath();
        assertEquals(activity.getFilesDir() + "/", AndroidApi.GetSDResPath());
        assertTrue(AndroidApi.GetImagePhotoPath().endsWith("/pellazo_neptune/"));
        assertTrue(new File(AndroidApi.GetImagePhotoPath()).isDirectory());
        assertEquals(activity.getExternalFilesDir(null).getPath(), AndroidApi.GetExternalPath());

        File res = new File(activity.getFilesDir(), "res_v1");
        newFile(new File(res, "sub"), "a.png");
        newFile(res, "b.txt");
        // The whole tree goes, the nested sub folder included, with "1". A second call on the
        // missing folder gives "0".
        assertEquals("1", AndroidApi.DeleteLowVerRes(res.getPath()));
        assertFalse(res.exists());
        assertEquals("0", AndroidApi.DeleteLowVerRes(res.getPath()));

        File download = new File(activity.getFilesDir(), "download");
        newFile(download, "a.apk");
        newFile(download, "b.patch");
        File kept = newFile(download, "c.txt");
        // Only the .apk and .patch files are removed; c.txt must be the one file left.
        AndroidApi.DeleteTempApkFile(download.getPath());
        assertArrayEquals(new File[]{kept}, download.listFiles());
    }

    @Test
    public void screenSizeAndOrientation() throws Exception {
        start();
        // The expected 320 by 470 and portrait ("1") are what the test run's default screen gives.
        assertEquals("320", AndroidApi.GetScreenWidth());
        assertEquals("470", AndroidApi.GetScreenHeight());
        assertEquals("1", AndroidApi.GetScreenOrientation());
        // Only that the keyboard height parses as an integer is checked; otherwise
        // NumberFormatException fails the test.
        Integer.parseInt(AndroidApi.GetKeybordHeight());
        // "0" asks for user landscape and "1" for portrait.
        AndroidApi.SetScreenOrientation("0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.getRequestedOrientation());
        AndroidApi.SetScreenOrientation("1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void copiedTextIsReadBack() throws Exception {
        start();
        AndroidApi.CopyTextToSysClipBoard("invite 42");
        // Waits up to 100 tries of 20 ms, about 2 seconds, for the copied text to read back before
        // the final assertion.
        for (int i = 0; i < 100 && !"invite 42".equals(AndroidApi.GetSysClipBoardText()); i++) {
            Thread.sleep(20);
        }
        assertEquals("invite 42", AndroidApi.GetSysClipBoardText());
    }

    @Test
    public void deviceLocaleAndNetworkFacts() throws Exception {
        start();
        assertEquals(Locale.getDefault().toString(), AndroidApi.GetSysLanguageName());
        assertEquals(Locale.getDefault().getCountry(), AndroidApi.GetCountryName());
        assertEquals(Build.MODEL, AndroidApi.GetDeviceUserName());
        assertEquals(Build.BRAND, AndroidApi.GetDeviceManufacturer());
        assertEquals(Build.VERSION.RELEASE, AndroidApi.GetOsVersion());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", AndroidApi.GetNetStatusName());
        // WIFI is expected as "10000", and no network as "NO NETWORK" and "0".
        assertEquals("10000", AndroidApi.GetNetStatusTypeToString());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("NO NETWORK", AndroidApi.GetNetStatusName());
        assertEquals("0", AndroidApi.GetNetStatusTypeToString());

        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60));
        // The first call's result is not checked; after idle() the call must give 50, which is 30
        // * 100 / 60 from the broadcast.
        AndroidApi.GetDevicePower();
        idle();
        assertEquals("50", AndroidApi.GetDevicePower());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The value is read back from Settings.Secure.ANDROID_ID.
        assertEquals("a1b2c3", AndroidApi.GetMacAddr());

        // "3" gives "1" with no sensors and "0" once a light sensor is added; "1" gives "-1".
        assertEquals("1", AndroidApi.GetXuNiJiState("3"));
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertEquals("0", AndroidApi.GetXuNiJiState("3"));
        assertEquals("-1", AndroidApi.GetXuNiJiState("1"));

        // The string "null" comes back until LOCATION is stored in the OCEANWAR preferences.
        // commit() writes it at once, so the next call reads "106.8,-6.2".
        assertEquals("null", AndroidApi.SetJWDBase("2"));
        activity.getSharedPreferences("OCEANWAR", Context.MODE_PRIVATE).edit().putString("LOCATION", "106.8,-6.2").commit();
        assertEquals("106.8,-6.2", AndroidApi.SetJWDBase("2"));
        assertEquals("0", AndroidApi.SetJWDBase("1"));
    }

    @Test
    public void textIsReEncoded() throws Exception {
        start();
        byte[] utf8 = "中文".getBytes("UTF-8");
        // The bytes are re-encoded from one charset to the other; an unknown charset gives null.
        assertArrayEquals("中文".getBytes("GBK"), AndroidApi.convertToPointedCode("UTF-8", "GBK", utf8));
        assertNull(AndroidApi.convertToPointedCode("UTF-8", "no-such-charset", utf8));
    }

    /** The gallery: MediaStore's provider, keeping one image in a file. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Static because Robolectric builds the provider itself; each test sets the file before
         * the provider serves it.
         */
        static File image;

        @Override public boolean onCreate() { return true; }
        /**
         * Each insert answers the given uri with "/1" appended.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "1"); }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }
        @Override public int delete(Uri uri, String where, String[] args) { return 1; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the file in the mode asked for, so a file in a folder that does not exist
            // fails to open for writing.
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            // Whatever the query asks for, it returns one row holding the image's path.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{image.getPath()});
            return cursor;
        }
    }

    @Test
    public void imageIsSavedToTheGallery() throws Exception {
        start();
        GalleryProvider.image = new File(activity.getCacheDir(), "gallery.jpg");
        // Registered under the "media" authority, so MediaStore's uris reach this provider.
        Robolectric.setupContentProvider(GalleryProvider.class, "media");
        File shot = png("shot.png");
        // On success the call gives the gallery file's path, and that file must have been written.
        assertEquals(GalleryProvider.image.getPath(), AndroidApi.SendImageToSysPhoto(shot.getPath(), "shot.png"));
        assertTrue(GalleryProvider.image.length() > 0);
        // With the file's folder missing, opening it fails and the call gives "".
        GalleryProvider.image = new File(activity.getCacheDir(), "no-such-folder/gallery.jpg");
        assertEquals("", AndroidApi.SendImageToSysPhoto(shot.getPath(), "shot.png"));
    }

    @Test
    public void browserOrStorePageIsOpened() throws Exception {
        start();
        // A Play Store link opens in the com.android.vending package. Other links get ACTION_VIEW
        // aimed at the browser activity.
        AndroidApi.OpenBrowser("https://play.google.com/store/apps/details?id=com.pellazo.lobby");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        AndroidApi.OpenBrowser("https://example.com/");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.com/", page.getDataString());
        assertEquals("com.android.browser.BrowserActivity", page.getComponent().getClassName());
    }

    @Test
    public void gameExitFinishesTheActivity() throws Exception {
        start();
        AndroidApi.GameExit("");
        idle();
        // After idle(), the activity must be finishing and the process killed, as the shadow
        // records it.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void reportsLogOneLineEachAndBadNumbersThrow() throws Exception {
        start();
        // System.out is captured to read what the reports print, and restored in finally so a
        // failure does not leave it redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            AndroidApi.ReportEventLogin("u1", "s1");
            AndroidApi.ReportEndGame("u1", "s1", "g7", "120");
            AndroidApi.ReportEventOrder("u1", "s1", "500", "coin", "O1");
            // ReportDeviceActivate prints nothing, so only three lines are checked.
            assertEquals("1", AndroidApi.ReportDeviceActivate());
        } finally {
            System.setOut(out);
        }
        String[] lines = printed.toString().split("\n");
        assertEquals("ReportEventLogin:userId=u1_serverId=s1", lines[0]);
        assertEquals("ReportEndGame:userId=u1_serverId=s1_gameIdg7_duration120", lines[1]);
        assertEquals("ReportEventOrder:userId=u1_serverId=s1_infullAmount500_productIdcoin_orderNoO1", lines[2]);
        // The duration and the amount must parse as whole numbers: "2m" and "5.5" throw
        // NumberFormatException.
        assertThrows(NumberFormatException.class, () -> AndroidApi.ReportEndGame("u1", "s1", "g7", "2m"));
        assertThrows(NumberFormatException.class, () -> AndroidApi.ReportEventOrder("u1", "s1", "5.5", "coin", "O1"));
    }
}
