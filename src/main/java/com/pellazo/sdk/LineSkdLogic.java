package com.pellazo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;

import com.pellazo.common.FileProviderHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * LineSdk Login, Logout, Share, etc
 */

public class LineSkdLogic {
    /**
     * Set by initLineSdk. Every share and friend method starts activities from it, so init must
     * come first.
     */
    private static Activity m_mainActivity;

    /**
     * LineSdk initialization is required before Line Login, Logout, Share
     *
     * @param activity android activity class
     */
    public static void initLineSdk(Activity activity) {
        m_mainActivity = activity;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public static void DoLineLogin() {

    }

    public static void DoLineLoginOut() {

    }

    /**
     * Sharing a text message with a link through LINE
     *
     * @param title    share title (unused)
     * @param content  message text
     * @param url      link appended to the message
     * @param imageUrl share image (unused)
     */
    public static void DoLineShare(String title, String content, String url, String imageUrl) {
        System.out.println("DoLineShare");
        try {
            System.out.println("DoLineShare222");
            String text = "\u0e01\u0e14\u0e17\u0e35\u0e48\u0e25\u0e34\u0e07\u0e04\u0e4c\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e14\u0e32\u0e27\u0e19\u0e4c\u0e42\u0e2b\u0e25\u0e14\u0e40\u0e01\u0e21 \u0e21\u0e32\u0e40\u0e25\u0e48\u0e19\u0e01\u0e31\u0e19\u0e40\u0e16\u0e2d\u0e30\n"
                    + content + "\n" + url;
            // The whole text is URL-encoded as UTF-8, so newlines and non-ASCII characters survive
            // inside the URI; a space is %20 there, not the form encoding's '+'.
            Uri textUri = Uri.parse("line://msg/text/" + URLEncoder.encode(text, "UTF-8").replace("+", "%20"));
            Intent intent = new Intent(Intent.ACTION_VIEW, textUri);
            // Any failure, including no app handling the URI, is only printed.
            m_mainActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Using LineMe Sharing pictures
     *
     * @param path image local path
     */

    public static void DoLineSharePhoto(String path) {

        System.out.println("DoLineSharePhoto");
        try {
            System.out.println("DoLineSharePhoto 22222");
            File imageFile = null;
            try {
                imageFile = GetShareImageFile(path);  // 取得分享圖片
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("GameShare", imageFile.getAbsolutePath());
            Uri imageUri = FileProviderHelper.getUriForFile(m_mainActivity, imageFile);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Grants read access so the receiving app can open the image URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            m_mainActivity.startActivity(shareIntent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Maps the image to a file of the same name in the app's files directory, copied there when
    // no such file is there yet
    private static File GetShareImageFile(String path) throws IOException {
        File fileSrc = new File(path);
        String fileName = fileSrc.getName();

        String shareImagePath = m_mainActivity.getFilesDir().getCanonicalPath() + "/" + fileName;
        File fileTar = new File(shareImagePath);

        if (fileTar.exists()) {
            Log.d("GetShareImageFile", "file[" + fileName + "] exist!");
            return fileTar;
        }


        Log.d("GetShareImageFile", path);
        Log.d("GetShareImageFile", shareImagePath);

        try (InputStream in = new FileInputStream(fileSrc); OutputStream out = new FileOutputStream(fileTar)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return fileTar;

    }

    /**
     * Using LINE Add Friend
     *
     * @param id LINE account id
     **/
    public static void DoLineShareAddFriend(String id) {
        System.out.println("DoLineShareAddFriend");
        try {
            // id is appended without encoding, so it must already be URL-safe.
            Uri profileUri = Uri.parse("https://line.me/R/home/public/profile?id=" + id);
            Intent intent = new Intent(Intent.ACTION_VIEW, profileUri);
            m_mainActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param id LINE account id
     *           Using LINE individual information (to add friends)
     */
    public static void DoLineSharePersonInfo(String id) {
        System.out.println("DoLineSharePersonInfo");
        try {
            Uri profileUri = Uri.parse("https://line.me/ti/p/" + id);
            Intent intent = new Intent(Intent.ACTION_VIEW, profileUri);
            m_mainActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes a package name. Returns false for null or empty input and when the lookup throws.
     */
    private static boolean checkAppInstalled(String packageName) {

        if (packageName == null || packageName.isEmpty())
            return false;

        try {
            PackageInfo packageInfo = m_mainActivity.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null)
                return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
