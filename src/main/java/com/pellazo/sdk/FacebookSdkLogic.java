/*
 * Wraps the Facebook SDK for the native game layer: login, link and photo sharing, game requests,
 * app invites and friend lists. initFacebookSdk stores the activity and starts the SDK.
 * setFacebookRegCallback then registers the login callback and builds the share and game request
 * dialogs on one shared CallbackManager. The host's onActivityResult must be forwarded to this
 * class for any of those callbacks to fire. Outcomes go back through AndroidApi: login as
 * nativeCallBackFBAuthReult with 1 or 0, and shares and game requests as
 * nativeSendShareLogByPlatformType. All state is held in static fields, so the class acts as a
 * single instance for the whole process.
 */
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
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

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
     * Log tag for the Log.d calls; the trailing space becomes part of the tag.
     */
    private static final String TAG = FacebookSdkLogic.class.getSimpleName() + " ";

    /**
     * Set by initFacebookSdk and used to bind both dialogs, while login, photo reading and invites
     * use AndroidApi.mainActivity instead, so both activities need to be set.
     */
    private static Activity m_mainActivity;

    /**
     * Read permissions requested by loginFacebook when no valid token exists; the user may decline
     * some, which hasFacebookPermission can detect by name.
     */
    private static final String[] PERMISSION = new String[]{
            "public_profile",
            "user_friends",
            "user_gender"
    };

    /**
     * Assigned by a login: the success callback, or loginFacebook's early return with a saved
     * token. getGameFriends and getNoGameFriends send this field rather than the current token.
     */
    static private AccessToken accessToken;
    /**
     * Made once, by setFacebookRegCallback or by the first dialog built, whichever comes first, so
     * that the dialogs and onActivityResult share it.
     */
    private static CallbackManager callbackManager;

    /**
     * The one callback manager, made on first use.
     */
    private static CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * Null until initShareDialog succeeds; shareDialog and sharePhoto retry that build on each
     * call and return early while it stays null.
     */
    private static ShareDialog shareDialog;
    /**
     * Null until initGameRequestDialog succeeds; gameRequest retries the build and returns early
     * while it stays null.
     */
    private static GameRequestDialog gameRequestDialog;

    /**
     * Initializes the Facebook SDK
     * @param activity android activity class
     */

    public static void initFacebookSdk(Activity activity) {
        // Stored before the isInitialized() check, so dialog setup has an activity even when
        // sdkInitialize is skipped.
        m_mainActivity = activity;
        // sdkInitialize gets the application context, not the activity, and only runs while the
        // SDK is not initialized.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }

    }

    /**
     * True only when there is a current token that is not expired; no token gives false.
     */
    public static boolean isFacebookLogin() {
        // This local hides the static field of the same name, so the check reads only the SDK's
        // current token, not the one a login saved.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            if (!accessToken.isExpired())
                return true;
            else
                return false;
        }
        return false;
    }


    /**
     * Looks the name up in the current token's permissions; no token gives false.
     */
    public static boolean hasFacebookPermission(String permision) {
        // Matching is exact on the granted permission names, so a permission listed in PERMISSION
        // but declined by the user gives false.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            if (accessToken.getPermissions().contains(permision))
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * If a token exists and is not expired, success is sent to native code at once with that
     * token's user id and token string. Otherwise a login starts with PERMISSION, and its outcome
     * reaches native code only through the callback set in setFacebookRegCallback.
     */
    public static void loginFacebook() throws IOException {
        System.out.println("loginFacebook");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {

            if (!accessToken.isExpired()) {
                // The class-qualified name is needed because the local hides the static field;
                // this makes the friend queries use the reused token.
                FacebookSdkLogic.accessToken = accessToken;
                String userId = accessToken.getUserId();
                String strToken = accessToken.getToken();
                downloadFacebookPicture(userId);
                // 1 marks success, followed by the user id and the token string, in the same order
                // the login success callback uses.
                AndroidApi.nativeCallBackFBAuthReult(1, userId, strToken);
                return;
            }
        }

        LoginManager loginManager = LoginManager.getInstance();

        // Both setters receive the manager's current values, so the login behavior and audience
        // are left as they already were.
        loginManager.setLoginBehavior(loginManager.getLoginBehavior());
        loginManager.setDefaultAudience(loginManager.getDefaultAudience());
        // The login screen is started from AndroidApi.mainActivity, so its result returns through
        // that activity and must reach onActivityResult here to trigger the registered callback.
        loginManager.logInWithReadPermissions(AndroidApi.mainActivity, Arrays.asList(PERMISSION));

        System.out.println("loginFacebook end");

    }

    /**
     * Hands the activity's results to the CallbackManager, so that the login, share and game
     * request screens' answers reach their callbacks.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Precondition: callbackManager is only created by getCallbackManager, so
        // setFacebookRegCallback or a dialog build must have run first, or this field is still
        // null.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void logOutFacebook() {
        System.out.println("logOutFacebook");
        // Clears the SDK's current token, so isFacebookLogin turns false afterwards; the static
        // accessToken field keeps its last value.
        LoginManager.getInstance().logOut();
    }

    /**
     * Run this after initFacebookSdk. It ends by building the share and game request dialogs from
     * m_mainActivity, which are skipped while that is null. Calling it again keeps the
     * callbackManager, which the dialogs already built registered with.
     */
    public static void setFacebookRegCallback() {
        // The login callback is tied to the shared manager, so results forwarded by
        // onActivityResult after logInWithReadPermissions arrive here.
        LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Stored before the id and token are read, so getGameFriends and getNoGameFriends
                // send this login's token from now on.
                accessToken = loginResult.getAccessToken();

                // Asks the SDK to load the profile for the new current token; the result is not
                // read in this class.
                Profile.fetchProfileForCurrentAccessToken();

                String userId = accessToken.getUserId();
                String strToken = accessToken.getToken();

                for (String permision : loginResult.getRecentlyGrantedPermissions()) {
                }

                downloadFacebookPicture(userId);
                AndroidApi.nativeCallBackFBAuthReult(1, userId, strToken);

            }

            @Override
            public void onCancel() {
                System.out.println("login onCancel!");
                // 0 marks failure; on cancel the same fixed message is sent in both string slots
                // that carry the user id and token on success.
                AndroidApi.nativeCallBackFBAuthReult(0, "Batalkan Login", "Batalkan Login");
                System.out.println("login end!");
            }

            @Override
            public void onError(FacebookException exception) {
                System.out.println("login onError! exception=" + exception.toString());

                // Only an authorization error triggers what logOutFacebook does before failure is
                // reported.
                if (exception instanceof FacebookAuthorizationException) {
                    LoginManager.getInstance().logOut();
                }

                // Every error, authorization or not, reaches native code as 0 with one generic
                // message in both string slots.
                AndroidApi.nativeCallBackFBAuthReult(0, "Login error, please try again.", "Login error, please try again.");
            }
        });

        // If initFacebookSdk has not set m_mainActivity yet, both builds do nothing here;
        // shareDialog, sharePhoto and gameRequest retry them later.
        initShareDialog(m_mainActivity);
        initGameRequestDialog(m_mainActivity);
    }

    public static void downloadFacebookPicture(String userId) {
    }

    /**
     * Builds the dialog at most once and only while the SDK is initialized. The parameter is
     * checked for null, but the dialog is bound to m_mainActivity.
     */
    public static void initShareDialog(Activity activity) {
        if (activity != null && shareDialog == null && FacebookSdk.isInitialized()) {
            shareDialog = new ShareDialog(m_mainActivity);
            // Share outcomes reach native code as 1, 0 or -1 for success, cancel or error, tagged
            // with the share type and parameter read from AndroidShare's static fields when the
            // result arrives.
            shareDialog.registerCallback(getCallbackManager(), new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result shareResult) {
                    System.out.println("share onSuccess!");

                    AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType, 1, AndroidShare.strStaticTransParam);
                }

                @Override
                public void onCancel() {
                    System.out.println("share onCancel!");

                    AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType, 0, AndroidShare.strStaticTransParam);
                }

                @Override
                public void onError(FacebookException error) {
                    System.out.println("share onError! error=" + error.toString());

                    AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType, -1, AndroidShare.strStaticTransParam);
                }
            });
        }

    }


    /**
     * Same guard as initShareDialog: built at most once, only while the SDK is initialized and the
     * parameter is non-null, and bound to m_mainActivity.
     */
    public static void initGameRequestDialog(Activity activity) {
        if (activity != null && gameRequestDialog == null && FacebookSdk.isInitialized()) {
            gameRequestDialog = new GameRequestDialog(m_mainActivity);
            // The cancel and error handlers are empty, so only a sent request reports anything to
            // native code.
            gameRequestDialog.registerCallback(getCallbackManager(), new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result gameRequestResult) {
                    String requestId = gameRequestResult.getRequestId();
                    Log.d(TAG, "FacebookSdk RequestId:" + requestId);

                    List<String> to = gameRequestResult.getRequestRecipients();
                    // Recipient ids are joined with a comma after each one, so ids 11 and 22 give
                    // "11,22,", and an empty recipient list gives "".
                    String FriendIDAll = "";
                    for (int i = 0; i < to.size(); i++) {
                        Log.d(TAG, "FacebookSdk Invite fb id:" + to.get(i));
                        FriendIDAll += to.get(i) + ",";
                    }
                    Log.d(TAG, "FacebookSdk FriendIDAll:" + FriendIDAll);
                    // Reported as success (1), with the recipient id string in the slot that the
                    // share callbacks fill from AndroidShare.strStaticTransParam.
                    AndroidApi.nativeSendShareLogByPlatformType(AndroidShare.iShareType, 1, FriendIDAll);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                }
            });

        }

    }


    public static void shareDialog(String title, String content, String contentUrl, String imageUrl) {

        // Builds the dialog now if setFacebookRegCallback ran before initFacebookSdk stored the
        // activity.
        initShareDialog(m_mainActivity);
        Log.d(TAG, "shareDialog() title = " + title + "content=" + content + "contentUrl=" + contentUrl + "imageUrl=" + imageUrl );

        if (shareDialog == null) {
            Log.d(TAG, "shareDialog == null");
            return;
        }
        // When link content can't be shown, nothing is shown and nothing is reported to native
        // code.
        boolean canShow = ShareDialog.canShow(ShareLinkContent.class);
        if (canShow) {
            Log.d(TAG, "shareDialog() 2222222");

            ShareLinkContent.Builder contentBuilder;
            if (imageUrl.length() > 4) {
                contentBuilder = new ShareLinkContent.Builder();
            } else {
                contentBuilder = new ShareLinkContent.Builder();
            }

            // Only contentUrl goes into the shared content; title, content and imageUrl are just
            // logged above.
            contentBuilder.setContentUrl(Uri.parse(contentUrl));

            ShareLinkContent shareContent = contentBuilder.build();
            // The outcome arrives later, through the share callback from initShareDialog, once
            // onActivityResult forwards it.
            shareDialog.show(shareContent);
        } else {
            Log.d(TAG, "shareDialog() canShow = false");
        }
    }

    public static void sharePhoto(String imgPath) {
        initShareDialog(m_mainActivity);
        Log.d(TAG, "sharePhoto()");
        if (shareDialog == null) {
            Log.d(TAG, "shareDialog == null");
            return;
        }

        // If photo content can't be shown, only a log line follows and native code hears nothing.
        boolean canShowPhoto = ShareDialog.canShow(SharePhotoContent.class);
        if (canShowPhoto) {

            Log.d(TAG, "sharePhoto() imgPath=" + imgPath);

            try {
                File fileImage = new File(imgPath);
                InputStream imageStream = AndroidApi.mainActivity.getContentResolver().openInputStream(Uri.fromFile(fileImage));
                Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
                photoBuilder.setBitmap(bitmap);
                SharePhoto sharePhoto = photoBuilder.build();
                SharePhotoContent.Builder contentBuilder = new SharePhotoContent.Builder();
                contentBuilder.addPhoto(sharePhoto);
                SharePhotoContent content = contentBuilder.build();

                shareDialog.show(content);
            } catch (Exception e) {
                // Any failure, such as a missing or unreadable file, is only logged, and native
                // code gets no share result.
                Log.d(TAG, "sharePhoto() Exception=" + e.toString());
                e.printStackTrace();
            }

        } else {
            Log.d(TAG, "sharePhoto() Unable to share, please install facebook.");
        }


    }


    public static void inviteFriends()
    {
        // Returns silently when the invite dialog can't be shown; no callback is registered for
        // invites, so their outcome is not reported either way.
        if(!AppInviteDialog.canShow()) {
            return;
        }
        AppInviteContent.Builder builder = new AppInviteContent.Builder();
        builder.setApplinkUrl("http://developers.facebook.com/android");
        AppInviteContent content = builder.build();

        AppInviteDialog.show(AndroidApi.mainActivity, content);
    }


    public static void gameRequest(String title, String message) {

        // Builds the dialog now if it could not be built earlier because the activity or the SDK
        // was not ready.
        initGameRequestDialog(m_mainActivity);

        Log.d(TAG, "gameRequest() title=" + title + ",message=" + message);

        if (gameRequestDialog == null) {
            Log.d(TAG, "gameRequestDialog == null");
            return;
        }

        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        builder.setMessage(message);
        builder.setTitle(title);
        // only offer friends who do not use the app yet
        builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);

        GameRequestContent content = builder.build();
        // Only a completed request reports back, through the success handler registered in
        // initGameRequestDialog.
        gameRequestDialog.show(content);

    }


    public static void getGameFriends() {
        // The static accessToken stays null until a login in this process sets it, so a call
        // before that sends the request with a null token.
        GraphRequest request = GraphRequest.newGraphPathRequest(
                accessToken,
                "/me/friends",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {

                        System.out.println("getGameFriends() onCompleted!");

                        JSONArray friends = null;
                        JSONObject graphResponse = response.getJSONObject();
                        // A null body leaves both data and paging null, so
                        // nothing is read.
                        if (graphResponse != null) {
                            friends = graphResponse.optJSONArray("data");
                        }

                        if (friends != null) {
                            for (int ii = 0; ii < friends.length(); ii++) {
                                JSONObject obj = friends.optJSONObject(ii);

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
        // Asks for each friend's id, name and a picture 128 pixels wide, which the callback reads
        // from data[i].picture.data.url.
        parameters.putString("fields", "id,name,picture.width(128)");
        request.setParameters(parameters);
        // Returns at once; the callback runs later, when the Graph response arrives.
        request.executeAsync();

    }


    public static void getNoGameFriends() {
        // Same request shape and response handling as getGameFriends, but on the invitable_friends
        // edge.
        GraphRequest request = GraphRequest.newGraphPathRequest(
                accessToken,
                "/me/invitable_friends",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.d(TAG, "getNoGameFriends() onCompleted!");

                        JSONArray friends = null;
                        JSONObject graphResponse = response.getJSONObject();
                        if (graphResponse != null) {
                            friends = graphResponse.optJSONArray("data");
                        }

                        if (friends != null) {
                            for (int ii = 0; ii < friends.length(); ii++) {
                                JSONObject obj = friends.optJSONObject(ii);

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
        request.setParameters(parameters);
        request.executeAsync();
    }
}
