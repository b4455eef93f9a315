package com.pellazo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.pellazo.common.AndroidApi;
import com.pellazo.common.AndroidShare;
import com.facebook.a_2;
import com.facebook.b0;
import com.facebook.j;
import com.facebook.k;
import com.facebook.l;
import com.facebook.login.p;
import com.facebook.n;
import com.facebook.r;
import com.facebook.share.c.d_2;
import com.facebook.share.c.h;
import com.facebook.share.c.v;
import com.facebook.share.d.b_2;
import com.facebook.share.d.c_2;
import com.facebook.u;
import com.facebook.x;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FacebookSdk implementation code
 */

public class FacebookSdkLogic {
    /**
     * The trailing space keeps the log text apart from the tag.
     */
    private static final String TAG = FacebookSdkLogic.class.getSimpleName() + " ";

    /**
     * Set by initFacebookSdk. initShareDialog and initGameRequestDialog are always passed this
     * field, and they build nothing while it is null.
     */
    private static Activity m_mainActivity;

    /**
     * Passed as is to the login call in loginFacebook.
     */
    private static final String[] PERMISSION = new String[]{
            "public_profile",
            "user_friends",
            "user_gender"
    };

    /**
     * Assigned by a login: the success callback, or loginFacebook's early return with a saved
     * token. getGameFriends and getNoGameFriends send this field rather than a_2.d().
     */
    static private a_2 accessToken;
    /**
     * Made once, by setFacebookRegCallback or by the first dialog built, whichever comes first, so
     * that the dialogs and onActivityResult share it.
     */
    private static j callbackManager;

    /**
     * Built at most once; later init calls keep the first instance.
     */
    private static c_2 shareDialog;
    private static b_2 gameRequestDialog;

    /**
     * Initializes the Facebook SDK
     * @param blackActivity android activity class
     */

    public static void initFacebookSdk(Activity blackActivity) {
        // Stored before the r.y() check, so dialog setup has an activity even when r.E is skipped.
        m_mainActivity = blackActivity;
        // r.E gets the application context, not the activity, and only runs while r.y() returns
        // false.
        if (!r.y()) {
            r.E(blackActivity.getApplicationContext());
        }

    }

    /**
     * True only when a_2.d() returns a token whose p() is false; a null token gives false.
     */
    public static boolean isFacebookLogin() {
        a_2 accessToken = a_2.d();
        if (accessToken != null) {
            if (!accessToken.p())
                return true;
            else
                return false;
        }
        return false;
    }


    /**
     * Looks the name up in the collection from k() of the current token; a null token gives false.
     */
    public static boolean hasFacebookPermission(String permision) {
        a_2 accessToken = a_2.d();
        if (accessToken != null) {
            if (accessToken.k().contains(permision))
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * If a token exists and its p() is false, success is sent to native code at once with that
     * token's user id and token string. Otherwise a login starts with PERMISSION, and its outcome
     * reaches native code only through the callback set in setFacebookRegCallback.
     */
    public static void loginFacebook() throws IOException {
        System.out.println("loginFacebook");
        a_2 accessToken = a_2.d();
        if (accessToken != null) {

            if (!accessToken.p()) {
                FacebookSdkLogic.accessToken = accessToken;
                String userId = accessToken.n();
                String strToken = accessToken.m();
                downloadFacebookPicture(userId);
                AndroidApi.nativeCallBackFBAuthReult(1, userId, strToken);
                return;
            }
        }

        p mP = p.f();

        mP.s(mP.d());
        mP.u(mP.g());
        // Login is started from AndroidApi.mainActivity, not m_mainActivity.
        mP.l(AndroidApi.mainActivity, Arrays.asList(PERMISSION));

        System.out.println("loginFacebook end");

    }

    /**
     * Hands the activity's results to the CallbackManager, so that the login, share and game
     * request screens' answers reach their callbacks.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.a(requestCode, resultCode, data);
    }

    public static void logOutFacebook() {
        System.out.println("logOutFacebook");
        p.f().m();
    }

    /**
     * Run this after initFacebookSdk. It ends by building the share and game request dialogs from
     * m_mainActivity, which are skipped while that is null. Calling it again keeps the
     * callbackManager, which the dialogs already built registered with.
     */
    public static void setFacebookRegCallback() {
        if (callbackManager == null) {
            callbackManager = j.a_2.a();
        }

        p.f().q(callbackManager, new l<com.facebook.login.r>() {
            @Override
            public void b(com.facebook.login.r loginResult) {

                // Kept in the field so the Graph requests below can send it.
                accessToken = loginResult.a();

                b0.b();

                String userId = accessToken.n();
                String strToken = accessToken.m();

                for (String permision : loginResult.b()) {
                }

                downloadFacebookPicture(userId);
                // Same code 1 with id and token as the early return in loginFacebook.
                AndroidApi.nativeCallBackFBAuthReult(1, userId, strToken);

            }

            @Override
            public void a() {
                System.out.println("login onCancel!");
                // A cancel sends code 0 with the same fixed text in both the id and token slots.
                AndroidApi.nativeCallBackFBAuthReult(0, "Batalkan Login", "Batalkan Login");
                System.out.println("login end!");
            }

            @Override
            public void c(n exception) {
                System.out.println("login onError! exception=" + exception.toString());

                // Only an exception of type k triggers what logOutFacebook does before failure is
                // reported.
                if (exception instanceof k) {
                    p.f().m();
                }

                AndroidApi.nativeCallBackFBAuthReult(0, "Login error, please try again.", "Login error, please try again.");
            }
        });

        initShareDialog(m_mainActivity);
        initGameRequestDialog(m_mainActivity);
    }

    public static void downloadFacebookPicture(String userId) {
    }

    /**
     * Builds the dialog at most once and only while r.y() is true. The parameter is checked for
     * null, but the dialog is bound to m_mainActivity.
     */
    public static void initShareDialog(Activity blackActivity) {
        if (blackActivity != null && shareDialog == null && r.y()) {
            shareDialog = new c_2(m_mainActivity);
            if (callbackManager == null) {
                callbackManager = j.a_2.a();
            }
            shareDialog.h(callbackManager, new l<com.facebook.share.a_2>() {
                @Override
                public void b(com.facebook.share.a_2 shareResult) {
                    System.out.println("share onSuccess!");

                    // Result codes sent to native code: 1 success, 0 cancel, -1 error. Each
                    // carries the share type and parameter currently held in AndroidShare.
                    AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType, 1, AndroidShare.strStaticTransParam);
                }

                @Override
                public void a() {
                    System.out.println("share onCancel!");

                    AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType, 0, AndroidShare.strStaticTransParam);
                }

                @Override
                public void c(n error) {
                    System.out.println("share onError! error=" + error.toString());

                    AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType, -1, AndroidShare.strStaticTransParam);
                }
            });
        }

    }


    /**
     * Same guard as initShareDialog. Only success is reported to native code; cancel and error
     * send nothing.
     */
    public static void initGameRequestDialog(Activity blackActivity) {
        if (blackActivity != null && gameRequestDialog == null && r.y()) {
            gameRequestDialog = new b_2(m_mainActivity);
            if (callbackManager == null) {
                callbackManager = j.a_2.a();
            }
            gameRequestDialog.h(callbackManager, new l<b_2.d_2>() {
                @Override
                public void b(b_2.d_2 gameRequestResult) {
                    String requestId = gameRequestResult.a();
                    Log.d(TAG, "FacebookSdk RequestId:" + requestId);

                    List<String> to = gameRequestResult.b();
                    // Each invited id is followed by a comma. For example, ids 11 and 22 give
                    // "11,22,", and an empty list gives "".
                    String FriendIDAll = "";
                    for (int i = 0; i < to.size(); i++) {
                        Log.d(TAG, "FacebookSdk Invite fb id:" + to.get(i));
                        FriendIDAll += to.get(i) + ",";
                    }
                    Log.d(TAG, "FacebookSdk FriendIDAll:" + FriendIDAll);
                    // Reported as a share success, with the id list in place of the transfer
                    // parameter.
                    AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType, 1, FriendIDAll);
                }

                @Override
                public void a() {
                }

                @Override
                public void c(n error) {
                }
            });

        }

    }


    /**
     * The dialog is built here if needed, so this also works when setFacebookRegCallback has not
     * built it yet. Only contentUrl goes into the shared content.
     */
    public static void shareDialog(String title, String content, String contentUrl, String imageUrl) {

        initShareDialog(m_mainActivity);
        Log.d(TAG, "shareDialog() title = " + title + "content=" + content + "contentUrl=" + contentUrl + "imageUrl=" + imageUrl );

        if (shareDialog == null) {
            Log.d(TAG, "shareDialog == null");
            return;
        }
        // When c_2.s(h.class) is false, nothing is shown and nothing is reported to native code.
        boolean canShow = c_2.s(h.class);
        if (canShow) {
            Log.d(TAG, "shareDialog() 2222222");

            h.b_2 contentBuilder;
            if (imageUrl.length() > 4) {
                contentBuilder = new h.b_2();
            } else {
                contentBuilder = new h.b_2();
            }

            contentBuilder.h(Uri.parse(contentUrl));

            h shareContent = contentBuilder.r();
            shareDialog.j(shareContent);
        } else {
            Log.d(TAG, "shareDialog() canShow = false");
        }
    }

    /**
     * The image is decoded into an in-memory Bitmap and shared as photo content. Any failure
     * opening or decoding it is only logged, and no share result reaches native code.
     */
    public static void sharePhoto(String imgPath) {
        initShareDialog(m_mainActivity);
        Log.d(TAG, "sharePhoto()");
        if (shareDialog == null) {
            Log.d(TAG, "shareDialog == null");
            return;
        }

        boolean canShowPhoto = c_2.s(v.class);
        if (canShowPhoto) {

            Log.d(TAG, "sharePhoto() imgPath=" + imgPath);

            try {
                File fileImage = new File(imgPath);
                InputStream imageStream = AndroidApi.mainActivity.getContentResolver().openInputStream(Uri.fromFile(fileImage));
                Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                com.facebook.share.c.u.b_2 photoBuilder = new com.facebook.share.c.u.b_2();
                photoBuilder.o(bitmap);
                com.facebook.share.c.u sharePhoto = photoBuilder.i();
                v.b_2 contentBuilder = new v.b_2();
                contentBuilder.o(sharePhoto);
                v content = contentBuilder.q();

                shareDialog.j(content);
            } catch (Exception e) {
                Log.d(TAG, "sharePhoto() Exception=" + e.toString());
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "sharePhoto() Unable to share, please install facebook.");
        }


    }


    public static void inviteFriends()
    {
        if(!com.facebook.share.d.a_2.n()) {
            return;
        }
        com.facebook.share.c.a_2.b_2 builder = new com.facebook.share.c.a_2.b_2();
        builder.g("http://developers.facebook.com/android");
        com.facebook.share.c.a_2 content = builder.f();

        com.facebook.share.d.a_2.q(AndroidApi.mainActivity, content);
    }


    /**
     * Results come back only through the callback set in initGameRequestDialog.
     */
    public static void gameRequest(String title, String message) {

        initGameRequestDialog(m_mainActivity);

        Log.d(TAG, "gameRequest() title=" + title + ",message=" + message);

        if (gameRequestDialog == null) {
            Log.d(TAG, "gameRequestDialog == null");
            return;
        }

        d_2.c_2 builder = new d_2.c_2();
        builder.l(message);
        builder.m(title);
        // only offer friends who do not use the app yet
        builder.k(d_2.d_3.APP_NON_USERS);

        d_2 content = builder.j();
        gameRequestDialog.j(content);

    }


    /**
     * Asks /me/friends for id, name and a 128 pixel wide picture per entry. The paging object is
     * only logged, so no later page is requested.
     */
    public static void getGameFriends() {
        u request = u.A(
                accessToken,
                "/me/friends",
                new u.b_2() {
                    @Override
                    public void a(x response) {

                        System.out.println("getGameFriends() onCompleted!");

                        JSONArray rawName = null;
                        JSONObject graphResponse = response.c();
                        // A null body from response.c() leaves both data and paging null, so
                        // nothing is read.
                        if (graphResponse != null) {
                            rawName = graphResponse.optJSONArray("data");
                        }

                        if (rawName != null) {
                            for (int ii = 0; ii < rawName.length(); ii++) {
                                JSONObject obj = rawName.optJSONObject(ii);

                                String friendId = obj.optString("id");
                                String friendName = obj.optString("name");
                                JSONObject pictureObj = obj.optJSONObject("picture");
                                String pictureUrl = pictureObj.optJSONObject("data").optString("url");
                            }
                        }

                        JSONObject graphPaging = null;
                        if (graphResponse != null) {
                            graphPaging = graphResponse.optJSONObject("paging");
                        }

                        if (graphPaging != null) {
                            Log.d(TAG, "getGameFriends() paging=" + graphPaging.toString());
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture.width(128)");
        request.G(parameters);
        request.j();

    }


    /**
     * Same as getGameFriends, but against /me/invitable_friends.
     */
    public static void getNoGameFriends() {
        u request = u.A(
                accessToken,
                "/me/invitable_friends",
                new u.b_2() {
                    @Override
                    public void a(x response) {
                        Log.d(TAG, "getNoGameFriends() onCompleted!");

                        JSONArray rawName = null;
                        JSONObject graphResponse = response.c();
                        if (graphResponse != null) {
                            rawName = graphResponse.optJSONArray("data");
                        }

                        if (rawName != null) {
                            for (int ii = 0; ii < rawName.length(); ii++) {
                                JSONObject obj = rawName.optJSONObject(ii);

                                String friendId = obj.optString("id");
                                String friendName = obj.optString("name");
                                JSONObject pictureObj = obj.optJSONObject("picture");
                                String pictureUrl = pictureObj.optJSONObject("data").optString("url");
                            }
                        }

                        JSONObject graphPaging = null;
                        if (graphResponse != null) {
                            graphPaging = graphResponse.optJSONObject("paging");
                        }

                        if (graphPaging != null) {
                            Log.d(TAG, "getNoGameFriends() paging=" + graphPaging.toString());
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,picture.width(128)");
        request.G(parameters);
        request.j();
    }
}
