/*
 * Shows a full-screen or fixed-size dialog that holds a WebView, sized from a 640-wide design
 * grid, and passes messages between its page and the game through AndroidApi.handlerMsg. The
 * static init or initWithSize must run before the constructor, because they set the url, title,
 * rotation flag, size and the theme the constructor hands to Dialog. onCreate lays out the top bar
 * and close button, configures the WebView and loads the url. Pages on the same host then call
 * back through the "wst" JavaScript interface, which can open a shared static ChatSocketClient
 * whose events ChatSocketListener feeds into the page as javascript: calls. Quitting goes through
 * confirmQuit, which may first ask about a pending payment, and quitSent keeps the quit message
 * from being sent twice.
 */
package com.pellazo.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellazo.lobby.lobby;
import com.pellazo.lobby.SoftInputResizer;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.ExScreenAdapt;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class WebViewDialog extends Dialog {
	/**
	 * Read by the constructor. init resets it to the full-screen theme and initWithSize switches
	 * it to the "dialog" style, so whichever ran last decides how the next dialog looks.
	 */
	private static int theme = android.R.style.Theme_NoTitleBar_Fullscreen;
	
	/**
	 * Shared by every dialog instance; each "wsurl_wsprotocol_" call from the page replaces it.
	 */
	public static ChatSocketClient webSocket;
	private WebView webView;
	/**
	 * Child window created by onCreateWindow. While it is non-null, the close button and back key
	 * close it instead of the dialog.
	 */
	private WebView popupWebView;
	public ProgressBar progressBar = null;
	
	/**
	 * False from onPageStarted until onPageFinished; closing while it is false stops the load
	 * first.
	 */
	public boolean pageLoaded = false;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int buttonWidth = 0;
	private int buttonHeight = 0;
	private int buttonLeft = 0;
	private int buttonTop = 0;
	/**
	 * Sizes in a 640-wide by 960-tall (or 1136-tall) design grid, scaled to real pixels in
	 * onCreate; the fixed-size branch overwrites several of them.
	 */
	private int designButtonWidth = 146;
	private int designButtonHeight = 68;
	private int designLeft = 0;
	private int designTop = 0;
    private int designTopBarHeight = 68;
    /**
     * Becomes 1136 in the default branch for screens taller than 1.65 times their width, and it
     * also scales titleTextSize at the end of layout.
     */
    private int designScreenHeight = 960;
    private float titleTextSize=50.0f;

    RelativeLayout webViewRelativeLayout;
    FrameLayout webViewFrameLayout;

    private Button forwardButton;
	
	/**
	 * Set by init or initWithSize before the dialog is built; url is also the reference host that
	 * isGamePage checks against.
	 */
	protected static String url = "";
	protected static String title = "";
    protected static String needRotate = "";
	protected static int width = 0;
	protected static int height = 0;
	/**
	 * 0 means no payment, 1 a payment page still open (title "Toko"), 2 a page reported as
	 * complete; confirmQuit prompts only in state 1.
	 */
	protected static int paymentState = 0;
    /**
     * uriArrayCallback is filled by onShowFileChooser and cleared once onActivityResultAboveL has
     * answered it.
     */
    private ValueCallback<Uri> uriCallback;
    private ValueCallback<Uri[]> uriArrayCallback;
    // the page now shown; the JS bridge answers only pages on the host of the url the game opened
    private volatile String pageUrl = "";
	
	/**
	 * Main-looper handler built in onCreate: what 1 shows the progress bar, 2 hides it, and 3
	 * shows msg.obj in an alert.
	 */
	public Handler handler = null;
	private lobby activity = null; 
	
	/**
	 * The context must be the lobby activity, or the cast throws ClassCastException. The static
	 * theme is read here, so init or initWithSize must be called before constructing.
	 */
	public WebViewDialog(Context context){
		super(context, theme);
		this.activity = (lobby)context;
	}
	
	/**
	 * Resets width and height to 0, which selects the full-screen or rotated layout in onCreate. A
	 * title equal to "Toko", in any case, marks the page as a payment.
	 */
	public static void init(String strUrl, String strTitle, String strNeedRotate){
		url = strUrl;
		title = strTitle;
		needRotate = strNeedRotate;
		width = 0;
        height = 0;
		paymentState = 0;
		theme = android.R.style.Theme_NoTitleBar_Fullscreen;
		System.out.println("MyWebView InitInfo:strUrl="+strUrl+",strTitle="+strTitle+",strNeedRotate="+needRotate);
		if(title != null && title.equalsIgnoreCase("Toko")) {
			paymentState = 1;
		}
	}
	/**
	 * Integer.valueOf throws NumberFormatException for non-numeric sizes. Width is in the 640-wide
	 * grid and height in the 960-tall grid, so 320 and 480 make a dialog half the screen in each
	 * direction.
	 */
	public static void initWithSize(String strUrl, String strTitle,String strWidth , String strHeight){
		url = strUrl;
		title = strTitle;
		needRotate="0";
		width = Integer.valueOf(strWidth);
		height = Integer.valueOf(strHeight);
		paymentState = 0;
		theme = ResourceHelper.getStyleId("dialog");
		System.out.println("MyWebView InitInfo2:strUrl="+strUrl+",strTitle="+strTitle+",strWidth="+width+",StrHeight="+height);
		if(title != null && title.equalsIgnoreCase("Toko")) {
			paymentState = 1;
		}
	}
    /**
     * Picks a query by SDK level: below 11 a direct ContentResolver query, 11 through 19 (KITKAT
     * included) a CursorLoader, and above 19 a lookup by document id.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion< Build.VERSION_CODES.HONEYCOMB) { //3.0
            return getPathLegacy(context,contentUri);
        }else if(sdkVersion <= Build.VERSION_CODES.KITKAT)
        {
            return getPathFromCursorLoader(context,contentUri);
        } else {
            return getPathAboveApi19(context,contentUri);
        }
    }
    @SuppressLint("NewApi")
    private static String getPathAboveApi19(Context context, Uri contentUri)
    {
        System.out.println("getRealPathFromUri_AboveApi19 uri ="+contentUri);
        String path = null;
        // A document id such as "image:1234" gives "1234", which is then matched against _ID in
        // the external images table.
        String wholeID = DocumentsContract.getDocumentId(contentUri);
        // Split at colon, use second item in the array
        String id = wholeID.split(":")[1];

        String[] column = { MediaStore.Images.Media.DATA };
        // where id is equal to
        String sel = MediaStore.Images.Media._ID + "=?";

        Cursor cursor = context.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                column, sel, new String[]{ id }, null);

        int columnIndex = cursor.getColumnIndex(column[0]);

        // With no matching row, path stays null.
        if (cursor.moveToFirst()) {
            path = cursor.getString(columnIndex);
        }
        cursor.close();
        return path;
    }


    @SuppressLint("NewApi")
    private static String getPathFromCursorLoader(Context context,Uri contentUri)
    {
        String res = null;
        System.out.println("getRealPathFromUri 0");
        String[] proj = { MediaStore.Images.Media.DATA };
        System.out.println("getRealPathFromUri 1");
        CursorLoader cl = new CursorLoader(context,contentUri, proj, null, null, null);

        System.out.println("getRealPathFromUri 2");

        // loadInBackground runs the query on the calling thread and returns the cursor directly.
        Cursor cursor = cl.loadInBackground();
        System.out.println("getRealPathFromUri 3");

        if(cursor!=null){
            cursor.moveToFirst();
            System.out.println("getRealPathFromUri 4");
            int column_index =
                    cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            System.out.println("getRealPathFromUri 5");

            res = cursor.getString(column_index);
            cursor.close();
            System.out.println("getRealPathFromUri 6");

        }

        return res;
    }


    private static String getPathLegacy(Context context,Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor =context.getContentResolver().query(contentUri, proj, null, null, null);
        String path = null;

        if (cursor != null) {
            // This will throw if there are no rows in the cursor
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(proj[0]));
            cursor.close();
        }

        return path;
    }
    /**
     * Answers the array callback stored by onShowFileChooser. It gets null when no Intent came
     * back, otherwise one URI per ClipData item for a multiple pick, and a non-null data string
     * replaces that array with a single URI. If the result is not RESULT_OK, the array stays null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode == AndroidApi.ON_ACT_WEB_IMG_FROM_ALBUM) {
            if (uriArrayCallback == null) {
                return;
            }
            if (data == null) {
                uriArrayCallback.onReceiveValue(null);
                return;
            }
            System.out.println("onActivityResult onActivityResultAboveL = " + requestCode);
            Uri[] uriArray = null;

            if (resultCode == Activity.RESULT_OK && data != null) {

                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                if (clipData != null) {
                    uriArray = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        uriArray[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    uriArray = new Uri[]{Uri.parse(dataString)};
            }

            // The callback is cleared after answering, so a second result for the same request
            // returns early.
            uriArrayCallback.onReceiveValue(uriArray);
            uriArrayCallback=null;
        }
    }

    /**
     * With paymentState 0, sends WEB_VIEW_QUIT_MSG at once; with 2, first sends "codapayComplete"
     * and then quits. With 1, shows a Yes/No dialog and returns without quitting. Yes sends
     * "codapayClose", resets title and paymentState to 0 and calls this method again, which now
     * takes the plain quit path; No leaves the dialog open.
     */
    private void confirmQuit() {
        boolean quitPage = true;
        if(paymentState > 0) {
            if(paymentState == 2) { //pay success, not prompt
                Message msg = new Message();
                msg.what = AndroidApi.WEB_VIEW_PARAM;
                msg.obj = "codapayComplete";
                AndroidApi.handlerMsg.sendMessage(msg);		
            } else {
                quitPage = false;
                new AlertDialog.Builder(activity)
                        .setTitle("Toko")
                        .setMessage("Apakah kamu ingin membatalkan transaksi?")
                        .setPositiveButton("Yes",new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int whichButton)
                                {
                                    Message msg = new Message();
                                    msg.what = AndroidApi.WEB_VIEW_PARAM;
                                    msg.obj = "codapayClose";
                                    AndroidApi.handlerMsg.sendMessage(msg);
                                    title = "";
                                    paymentState = 0;
                                    confirmQuit();
                                }
                            }).setNegativeButton("No",new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int whichButton) {
                                }
                            }).create().show();
            }
        }
        if(quitPage) {
            // Set before sending, so the close button, back key and JS callback cannot send a
            // second quit.
            quitSent = true;
            Message msg = new Message();
            msg.what = AndroidApi.WEB_VIEW_QUIT_MSG;
            AndroidApi.handlerMsg.sendMessage(msg);	
        }
    }


    /**
     * Compares the host of the url the game opened with the host of the current page, ignoring
     * case. A url with no host, such as a file: url, never matches, so the bridge then ignores
     * every call.
     */
    private boolean isGamePage() {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

	/**
	 * Runs on a WebView background thread rather than the UI thread, which is why the quit step is
	 * posted with runOnUiThread and pageUrl is volatile.
	 */
	@JavascriptInterface
	public void CallbackByJS(String strParam, String strIfQuit) {
		System.out.println("js\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdjava\ufffd\ufffd\ufffd\ufffdCallbackByJS,strParam="+strParam+",strIfQuit="+strIfQuit);
		if (!isGamePage()) {
			return;
		}
        if(strParam.startsWith("wsurl_wsprotocol_")) {
            int separatorIndex = 0;
            for (int i=17;i < strParam.length(); i++ ) {
                if(strParam.charAt(i) == '_') {
                    separatorIndex = i;
                };
            }

            String strUrl = strParam.substring(17,separatorIndex);

            String strProtocol = strParam.substring(separatorIndex+1,strParam.length());
            System.out.print(separatorIndex);
            System.out.print(17);
            System.out.print("wsurl_wsprotocol_   " + strUrl+"\n");
            System.out.print("wsurl_wsprotocol_   " + strProtocol+"\n");
            // The old socket is disconnected only when it has a listener; it is then replaced by
            // one that reports to a new ChatSocketListener.
            if (webSocket != null) {
                if(webSocket.getListener()!=null) {
                    webSocket.disconnect();
                }
            }
            webSocket = new ChatSocketClient(URI.create(strUrl), strProtocol,new ChatSocketListener(),null);
            webSocket.connect();
        }
        // "wssend_" is 7 characters. The rest is sent as it is, and dropped if no socket has been
        // opened.
        if(strParam.startsWith("wssend_")) {
            String msg = strParam.substring(7,strParam.length());
            System.out.println(msg+"\n");
            if(webSocket!=null) {
                webSocket.send(msg);
            }
        }

        // "wx_share_" is 9 characters. The rest must split on "_" into exactly three integers,
        // otherwise nothing is parsed.
        if(strParam.startsWith("wx_share_")) {
            String msg = strParam.substring(9,strParam.length());
            System.out.println(msg+"\n");
            String[] vals = msg.split("_");
            if(vals.length == 3) {
                int js_share_type = Integer.valueOf(vals[0]).intValue();
                int js_invite_code = Integer.valueOf(vals[1]).intValue();
                int js_scene = Integer.valueOf(vals[2]).intValue();
            }
        }

        // Every non-empty parameter, including the socket commands above, is also passed on to the
        // game as WEB_VIEW_PARAM.
        if(strParam.length() > 0) {
			Message msg = new Message();
			msg.what = AndroidApi.WEB_VIEW_PARAM;
			msg.obj = strParam;
			AndroidApi.handlerMsg.sendMessage(msg);		
		}
		// Only the text "true", in any case, asks to quit, and only if no quit was sent yet.
		if((strIfQuit.equalsIgnoreCase("true")) && (!quitSent)) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					confirmQuit();
				}
			});
		}		
	}
	/**
	 * Forwards a share only from a page on the same host, only for the two listed package names,
	 * and only for share types "2" and "4"; any other call does nothing.
	 */
	@JavascriptInterface
	public void CallbackByJSForWXEnjoy(String strParam,String strContent,String strUrl,String strShareType) {
		System.out.println("js\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdjava\ufffd\ufffd\ufffd\ufffdCallbackByJSForWXEnjoy,strParam="+strParam+",strContent="+strContent+",strUrl="+strUrl+",strShareType="+strShareType);

		if (!isGamePage()) {
			return;
		}
		if((AndroidApi.GetSelfPackageName().equalsIgnoreCase("com.pellazo.lobby") || AndroidApi.GetSelfPackageName().equalsIgnoreCase("com.pellazo.lobby.baidu")) && (strShareType.equalsIgnoreCase("2") || strShareType.equalsIgnoreCase("4"))){	
			AndroidShare.GameShare(strShareType, "", strParam, strContent, strUrl, AndroidShare.strAppID,"", "", "1","");			
		}

	}
	public WebView getWebView() {
		return webView;
	}
	/**
	 * Order matters here. The window flags and content view come first, then sizes are computed
	 * from the real display metrics. The handler is built before the WebView clients that post to
	 * it, and the url is loaded last.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("MyWebView onCreate,strNeedRotate"+needRotate);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(ResourceHelper.getLayoutId("webview"));
		setCancelable(false);

		progressBar = findViewById(ResourceHelper.getViewId("loadingbar"));
		progressBar.setVisibility(View.GONE);

        ExScreenAdapt.hideBottomMenuWithWindow(getWindow());


        // getRealMetrics includes the system bars, so sizes cover the whole physical screen.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;


        // Obtain the relative layout reference.
        webViewRelativeLayout = findViewById(ResourceHelper.getViewId("webViewRelativeLayout"));
        // Obtain the view tree observer from relative layout view.
        ViewTreeObserver relativeLayoutViewTreeObserver = webViewRelativeLayout.getViewTreeObserver();
        forwardButton = (Button) WebViewDialog.this.findViewById(ResourceHelper.getViewId("btnForward"));
        forwardButton.setBackgroundResource(ResourceHelper.getDrawableId("ad_btn_other_0"));
        int iTopHeight=0;
        int iDisWidth=dm.widthPixels;

       // Rotated layout: the top bar is a tenth of the screen height and the design button scales
       // from a 70-pixel bar. On a 1080-pixel-high screen the bar is 108, the scale is 1.5428, and
       // the button is 225 by 104 at 0,0.
       if(needRotate.equalsIgnoreCase("1")){
            iTopHeight = dm.heightPixels/10;
            float scale = iTopHeight/70.0f;
            buttonWidth=(int)(designButtonWidth*scale);
            buttonHeight=(int)(designButtonHeight*scale);
            buttonLeft=(int)(designLeft*scale);
            buttonTop=(int)(designTop*scale);
        }else{
           // Fixed-size layout from initWithSize. On a 1080x1920 screen with width 600 and height
           // 800, the window is 1012 by 1600, the bar is 140, and the 68-by-68 close button
           // becomes 136 by 136 at left 902, top 2.
           if((width > 0) && (height > 0)) {
                designTopBarHeight = 70;
                designButtonWidth = 68;
                designButtonHeight = 68;
                designLeft = 535;
                designTop = 1;
                iTopHeight = (int)(70/960.0f*dm.heightPixels);
                iDisWidth = (int)(width/640.0f*dm.widthPixels);
                screenWidth=iDisWidth;
                screenHeight=(int)(height/960.0f*dm.heightPixels);
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setGravity(Gravity.CENTER);
                lp.width=screenWidth;
                lp.height=screenHeight;
                window.setAttributes(lp);
                titleTextSize=30.0f;
                buttonWidth=(int)((designButtonWidth/960.0f)*dm.heightPixels);
                buttonHeight=(int)((designButtonHeight/960.0f)*dm.heightPixels);
                buttonLeft=(int)(designLeft*dm.widthPixels/640);
                buttonTop=(int)(designTop*dm.heightPixels/designScreenHeight);
               System.out.println("iBtnWidth="+buttonWidth+",iBtnHeight="+buttonHeight+",iTopHeight"+iTopHeight+",iDisWidth="+iDisWidth);
                webViewRelativeLayout.setBackgroundResource(ResourceHelper.getDrawableId("small_web_top"));
                forwardButton.setBackgroundResource(ResourceHelper.getDrawableId("close_small_web"));
            }else{
                // Default full-screen layout: a 1080x1920 screen has ratio 1.78, so the grid is
                // 1136 tall. The bar becomes 114, the button 246 by 114, and the title
                // 30*1920/1136, about 50.7 px.
                float fRatio = (float)dm.heightPixels/dm.widthPixels;
                if(fRatio > 1.65){ // taller aspect ratio
                    designScreenHeight=1136;
                 }
                iTopHeight = designTopBarHeight*dm.heightPixels/designScreenHeight;
                buttonWidth=designButtonWidth*dm.widthPixels/640;
                buttonHeight=designButtonHeight*dm.heightPixels/designScreenHeight;
                buttonLeft=designLeft*dm.widthPixels/640;
                buttonTop=designTop*dm.heightPixels/designScreenHeight;
                titleTextSize = 30.0f;
            }
        }

        // Uses whichever designScreenHeight applies, so the rotated case scales 50 by height/960
        // and the other cases scale 30.
        titleTextSize = (titleTextSize*dm.heightPixels/designScreenHeight);
        TextView titleTextView = findViewById(ResourceHelper.getViewId("title"));
        titleTextView.setText(title);
        titleTextView.setTextColor(Color.rgb(255, 215, 73));

        webViewRelativeLayout.getLayoutParams().height  =  iTopHeight;
        webViewRelativeLayout.getLayoutParams().width  =  iDisWidth;

        webViewFrameLayout = findViewById(ResourceHelper.getViewId("webViewFrameLayout"));
        // The web area takes the window height left below the bar.
        webViewFrameLayout.getLayoutParams().height  =  screenHeight-iTopHeight;
        webViewFrameLayout.getLayoutParams().width  =  iDisWidth;

        SoftInputResizer.attach(this,iTopHeight,needRotate.equalsIgnoreCase("0"));





        // Button size and title text size are applied once, after the first layout pass, when the
        // button's RelativeLayout params exist. The listener removes itself, so later layouts keep
        // these values.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                webViewRelativeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) forwardButton.getLayoutParams();

                params.setMargins(buttonLeft, buttonTop, 0, 0);
                params.width = buttonWidth;
                params.height = buttonHeight;
                forwardButton.setLayoutParams(params);

                TextView titleTextView = findViewById(ResourceHelper.getViewId("title"));
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTextSize);

            }
        };
        relativeLayoutViewTreeObserver.addOnGlobalLayoutListener(layoutListener);

        // creating Handler
		this.handler = new Handler(activity.getMainLooper()) {
			public void handleMessage(Message msg) {
					switch(msg.what) {
						case 1: {
							WebViewDialog.this.progressBar.setVisibility(View.VISIBLE);
						} break;
						case 2: {
							WebViewDialog.this.progressBar.setVisibility(View.GONE);					
						} break;	
						case 3: {
							new AlertDialog.Builder(WebViewDialog.this.activity)
								.setTitle("\ufffd\ufffd\u02be")
								.setMessage((String)msg.obj)
								.setPositiveButton("\u0237\ufffd\ufffd",null)
								.create().show();							
						} break;								
					}
				}
			};
			
		// creating WebView
		this.webView = this.findViewById(ResourceHelper.getViewId("webView"));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.requestFocus();
        this.webView.clearHistory();
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        // Exposes this dialog's @JavascriptInterface methods to pages as the object "wst";
        // isGamePage limits which pages they answer.
        this.webView.addJavascriptInterface(this, "wst");

        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        this.webView.getSettings().setSupportMultipleWindows(true);

        this.webView.getSettings().setGeolocationEnabled(false);
        // Together with clearCache below, this makes every load fetch fresh content.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        this.webView.setWebViewClient(new WebViewClient() {
			// about:blank keeps the WebView hidden. On a payment page, a url containing one of the
			// completion paths moves paymentState to 2. The failure page resets it to 0, after
			// which later pages are no longer checked.
			public void onPageFinished(WebView view, String url) {
				WebViewDialog.this.pageLoaded = true;
				WebViewDialog.this.handler.sendEmptyMessage(2);
				if(!url.equalsIgnoreCase("about:blank")){
					WebViewDialog.this.webView.setVisibility(View.VISIBLE);
				}
				if(paymentState > 0) {
                    System.out.println("MyWebView test 3333333"+url);
					if((url.indexOf("airtime/complete")!=-1)||(url.indexOf("airtime/epc-complete")!=-1)||(url.indexOf("infull/infullReturn")!=-1)||(url.indexOf("unibox/result")!=-1)) {
						paymentState = 2;
					}else if(url.indexOf("infullResult/fail.html") != -1) {
						paymentState = 0;
					}
					System.out.println("onPageFinished url="+url);
				}
				super.onPageFinished(view, url);
				System.out.println("MyWebView:height="+WebViewDialog.this.webView.getHeight()+",con="+WebViewDialog.this.webView.getContentHeight()+",sclae="+WebViewDialog.this.webView.getScale());

			}
			// pageUrl is updated here so isGamePage judges bridge calls by the page now loading.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				WebViewDialog.this.pageUrl = url;
				WebViewDialog.this.pageLoaded = false;
				WebViewDialog.this.handler.sendEmptyMessage(1);
				super.onPageStarted(view, url, favicon);		
			}
			// Replaces the failed page with the bundled error page, skipping the reload when that
			// page is already shown. A null getUrl throws, and the exception is swallowed.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				try {
					WebViewDialog.this.webView.stopLoading();
					if (!WebViewDialog.this.webView.getUrl().equals("file:///android_asset/error.html")){
                        WebViewDialog.this.webView.loadUrl("file:///android_asset/error.html");
                    }
				} catch (Exception e) {
				}
			}

			// Hands gojek:, sms/mms, tel: and any other non-http scheme with "://" to other apps,
			// while http(s) and everything else load in this same view. It always returns true,
			// and a failed startActivity is swallowed instead of loading the link.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					Intent intent;
					if (url != null && url.startsWith("gojek:")) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						view.getContext().startActivity(intent);
						return true;
					}
					if (url != null && (url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:"))) {
						intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
						view.getContext().startActivity(intent);
						return true;
					}
					if (url != null && url.startsWith("tel:")) {
						intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						view.getContext().startActivity(intent);
						return true;
					}
					if (url != null && url.contains("://") && !url.startsWith("http")) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						WebViewDialog.this.activity.startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					return true;
				}
				view.loadUrl(url);
				return true;
			}
        });

		this.webView.setWebChromeClient(new WebChromeClient() {
			// A tapped link or image link opens in the external browser and no window is made.
			// Otherwise one popup WebView is created as a child of the main view and handed back
			// through the WebViewTransport. While a popup exists, further requests return true
			// without sending resultMsg.
			public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
				String url;
				url = null;
				if(view.getHitTestResult().getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE || view.getHitTestResult().getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
					url = view.getHitTestResult().getExtra();
				}
				
				if(url != null){
					AndroidApi.OpenBrowser(url);
					return false;
				}else{
					if(WebViewDialog.this.popupWebView == null)	{						
		                WebViewDialog.this.popupWebView = new WebView(view.getContext());
		                view.addView(WebViewDialog.this.popupWebView);
		                WebViewDialog.this.popupWebView.getSettings().setSupportZoom(true);
		                WebViewDialog.this.popupWebView.getSettings().setUseWideViewPort(true);
		                WebViewDialog.this.popupWebView.getSettings().setLoadWithOverviewMode(true);
		                WebViewDialog.this.popupWebView.getSettings().setAllowFileAccess(true);
		                WebViewDialog.this.popupWebView.getSettings().setSupportMultipleWindows(false);
		                WebViewDialog.this.popupWebView.getSettings().setJavaScriptEnabled(true);
		                WebViewDialog.this.popupWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		                WebViewDialog.this.popupWebView.getSettings().setDomStorageEnabled(true);
		                
		                String userAgent = WebViewDialog.this.popupWebView.getSettings().getUserAgentString();
		                // Appends the package name and version to the user agent, so pages can
		                // recognise this app's popup.
		                WebViewDialog.this.popupWebView.getSettings().setUserAgentString(userAgent+"; myappwebview/"+ AndroidApi.GetSelfPackageName()+"/"+AndroidApi.GetSelfVersion()+"/my_end");
		                
		                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		                	WebViewDialog.this.popupWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		                }
		                
		                WebViewDialog.this.popupWebView.setWebViewClient(new WebViewClient() {
		        			public boolean shouldOverrideUrlLoading(WebView view, String url) {
								try {
									Intent intent;
									if (url != null && url.startsWith("gojek:")) {
										intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										WebViewDialog.this.activity.startActivity(intent);
										return true;
									}
									if (url != null && (url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:"))) {
										intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
										WebViewDialog.this.activity.startActivity(intent);
										return true;
									}
									if (url != null && url.startsWith("tel:")) {
										intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
										WebViewDialog.this.activity.startActivity(intent);
										return true;
									}
									if (url != null && url.contains("://") && !url.startsWith("http")) {
										intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										WebViewDialog.this.activity.startActivity(intent);
										return true;
									}
								} catch (Exception e) {
									return true;
								}
								view.loadUrl(url);
								return true;
							}
		                });
		                
		                // The popup shares this chrome client, so its alerts and file choosers
		                // take the same paths.
		                WebViewDialog.this.popupWebView.setWebChromeClient(this);
		            	WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		    			transport.setWebView(WebViewDialog.this.popupWebView);
		    			resultMsg.sendToTarget();
					}
				}
				
				return true;
    		}	
			// The alert is shown by the handler and confirmed at once, so the page's script goes
			// on without waiting for the user.
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {		
				Message msg = new Message();
				msg.what = 3;
				msg.obj = message;
				WebViewDialog.this.handler.sendMessage(msg);        	
				result.confirm();
				return true;
			}


             // Stores the callback and asks the activity to open its image picker;
             // handleActivityResult later answers it. Returning true means the callback must
             // always be answered.
             public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uriArrayCallback = filePathCallback;
                activity.openImageChooser();
                return true;
           }

        });

        // Downloads are not saved here; the url goes to whatever app handles ACTION_VIEW.
        this.webView.setDownloadListener(new DownloadStartListener());        

        this.webView.clearCache(true);
        this.webView.clearHistory();
        // Set before loading, so bridge calls made before onPageStarted are judged against the
        // initial url.
        this.pageUrl = url;
        this.webView.loadUrl(url);

		// Swaps to the pressed drawable on down and back on up. On up it first closes an open
		// popup; otherwise, if no quit was sent, it stops an unfinished load and runs confirmQuit.
		// Returns false so the button still handles the touch.
		forwardButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if((width > 0) && (height > 0)) {
							WebViewDialog.this.forwardButton.setBackgroundResource(ResourceHelper.getDrawableId("close_small_web2"));
					} else {
							WebViewDialog.this.forwardButton.setBackgroundResource(ResourceHelper.getDrawableId("ad_btn_other_1"));
					}
				} else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if((width > 0) && (height > 0)) {
							WebViewDialog.this.forwardButton.setBackgroundResource(ResourceHelper.getDrawableId("close_small_web"));
						} else {
							WebViewDialog.this.forwardButton.setBackgroundResource(ResourceHelper.getDrawableId("ad_btn_other_0"));
						}
						if (WebViewDialog.this.popupWebView != null) {
							WebViewDialog.this.webView.removeView(WebViewDialog.this.popupWebView);
							WebViewDialog.this.popupWebView = null;
                        } else {
						    if(!quitSent){
						        if (!WebViewDialog.this.pageLoaded) {
							        WebViewDialog.this.webView.stopLoading();
						        }
								confirmQuit();
                            }
                        }
					}
				}
				return false;
			}
		});
	}
	/**
	 * Back closes a popup first, then steps back in history, and only with no history left asks to
	 * quit. In all three cases back returns false without reaching super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (WebViewDialog.this.popupWebView != null) {
				WebViewDialog.this.webView.removeView(WebViewDialog.this.popupWebView);
				WebViewDialog.this.popupWebView = null;
				return false;
			}
			if(WebViewDialog.this.webView.canGoBack()) {
				WebViewDialog.this.webView.goBack();
				return false;
			}
			if (!WebViewDialog.this.quitSent) {
				confirmQuit();							
			}
			return false;
		}
        return super.onKeyDown(keyCode, evt);
		}

	private class DownloadStartListener implements DownloadListener {
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype,long contentLength){
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			WebViewDialog.this.activity.startActivity(intent);
		}
	}
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult requestCode = "+requestCode+"data ="+data);
			if (requestCode == AndroidApi.ON_ACT_WEB_IMG_FROM_ALBUM) {
				if (uriCallback == null && uriArrayCallback == null) {
					return;
				}
				Uri uri = null;
				if (data != null && resultCode == Activity.RESULT_OK) {
					uri = data.getData();
				}
				if (uriArrayCallback != null) {
					onActivityResultAboveL(requestCode, resultCode, data);
				}else {
					if (uriCallback != null) {
						if (data == null) {
							uriCallback.onReceiveValue(null);
							return;
						}
						String sourcePath = getRealPathFromUri(Cocos2dxActivity.getContext(), uri);
						sourcePath = "file://" + sourcePath;
						uri = Uri.parse(sourcePath);
						System.out.println("onActivityResult uri = "+uri+"   sourcePath ="+sourcePath);
						uriCallback.onReceiveValue(uri);
						uriCallback = null;
					} else {
						uriCallback.onReceiveValue(null);
					}
				}
			}
	}
	 /**
	  * Turns socket events into javascript: calls on chatWebSocket in the main page.
	  * JSONObject.quote makes each payload a quoted JS string literal, so close and error pass
	  * JSON text holding code and data, which the page must parse.
	  */
	 public class ChatSocketListener implements ChatSocketClient.Listener {

        public ChatSocketListener() {
        }

        @Override
        public void onDisconnect(int code, String reason) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code",code);
                jsonObject.put("data",reason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The page's onclose receives the close code and reason as one string.
            webView.loadUrl("javascript:chatWebSocket.onclose("+JSONObject.quote(jsonObject.toString())+")" );
            Log.d("Listener", String.format("Disconnected! Code: %d Reason: %s", code, reason));
        }

        @Override
        public void onError(Exception error) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code","E");
                jsonObject.put("data",error.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.loadUrl("javascript:chatWebSocket.onerror("+JSONObject.quote(jsonObject.toString())+")" );
            Log.e("Listener", error.getMessage());
        }

        @Override
        public void onConnect() {

            // onopen is called with no arguments.
            webView.loadUrl("javascript:chatWebSocket.onopen()" );
            Log.d("Listener", "Connected!");

        }

        @Override
        public void onMessage(String message) {
            webView.loadUrl("javascript:chatWebSocket.onmessage("+JSONObject.quote(message)+")" );
            Log.d("Listener", String.format("Got string message! %s", message));
        }

        @Override
        public void onMessage(byte[] data) {
            // Binary frames are decoded as UTF-8 and delivered through the same onmessage as text
            // frames.
            webView.loadUrl("javascript:chatWebSocket.onmessage("+JSONObject.quote(new String(data, StandardCharsets.UTF_8))+")" );
            Log.d("Listener", String.format("Got binary message! %s", data));
        }
    }

    /**
     * Set only by confirmQuit when the quit message goes out, and never reset here, so a dialog
     * quits at most once.
     */
    public boolean quitSent = false;
	};
