/*
 * Shows a web page in a dialog over the game activity, either full screen or at a requested size,
 * with a title bar and a close button, and passes messages between the page's JavaScript and the
 * game. A static InitInfo call stores the URL, title and size. onCreate then reads those statics
 * to lay out the views, configure the WebView and its clients, and load the URL. Pages call the
 * "wst" bridge, whose strings are forwarded to AndroidApi.handlerMsg; the bridge can also open a
 * websocket whose events are pushed back into the page as javascript: URLs. Every close path goes
 * through quitWebView, which during a recharge either reports completion or asks the user before
 * posting the quit message.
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

import com.pellazo.lobby.SoftInputResizer;
import com.pellazo.lobby.lobby;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.ExScreenAdapt;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class MyWebView extends Dialog { 
	/**
	 * These statics are written by InitInfo and read in the constructor and onCreate, so InitInfo
	 * must run before the dialog is built; every instance shares them.
	 */
	protected static String strUrl="";
	protected static String strTitle="";
	protected static String strNeedRotate="";
	protected static int    needWidth=0;
	protected static int    needHeight=0;
	/**
	 * 0 means no recharge, 1 means a recharge is in progress (title "Toko"), and 2 means a payment
	 * result page was reached; quitWebView branches on this value.
	 */
	protected static int  	iRechargeState=0;
	/**
	 * The theme handed to super in the constructor, so it only takes effect if InitInfo runs
	 * before construction.
	 */
	private static int iWndStyle=android.R.style.Theme_NoTitleBar_Fullscreen;

	public ProgressBar proBar=null;
	/**
	 * Set once quitWebView posts the quit message, so the back key, close button and JS bridge
	 * don't post it a second time.
	 */
	public boolean bQuitReqIsSend=false;
	public boolean bPageIsLoaded=false;
	private WebView webView;
	/**
	 * The single popup window created by onCreateWindow; the back key and close button remove it
	 * before doing anything else.
	 */
	private WebView newWebView;
	private Button btnForward;
	FrameLayout layout_webview;
	RelativeLayout layout_parent;
	private int iDisWidth=0;
	private int iDisHeight=0;
	private int iBtnWidth=0;
	private int iBtnHeight=0;
	private int iBtnX=0;
	private int iBtnY=0;
	/**
	 * The button and top-bar sizes below are in a 640-wide design frame and are scaled to the real
	 * screen in onCreate.
	 */
	private int iBtnIniWidth=146;
	private int iBtnIniHeight=68;
	private int iBtnIniGapX=0;
	private int iBtnIniGapY=0;
	private int iIniTop=68;
	/**
	 * The design frame height; onCreate switches it to 1136 on screens taller than 1.65 times
	 * their width.
	 */
	private int iFrameHeigth=960;
	private float fFontSize=50;
	public static ChatSocketClient gWebSocketClient=null;
	public Handler handlerMsg=null;
	private lobby mainActivity=null;

	/**
	 * The context is cast to lobby, so the dialog can only be built from that activity; any other
	 * context throws ClassCastException.
	 */
	public MyWebView(Context context){
		super(context,iWndStyle);
		mainActivity = (lobby)context;
	}

	/**
	 * Full-screen variant: it resets the size to 0 so onCreate takes the rotate or full-screen
	 * branch. A title of "Toko" in any case turns on recharge mode.
	 */
	public static void InitInfo(String strTmpUrl,String strTmpTitle,String strTmpNeedRotate){
		strUrl=strTmpUrl;
		strTitle=strTmpTitle;
		strNeedRotate=strTmpNeedRotate;
		needWidth=0;
		needHeight=0;
		iRechargeState=0;
		iWndStyle=android.R.style.Theme_NoTitleBar_Fullscreen;
		System.out.println("MyWebView InitInfo:strUrl="+strUrl+",strTitle="+strTitle+",strNeedRotate="+strNeedRotate);
		if(strTitle!=null&&strTitle.equalsIgnoreCase("Toko")){
			iRechargeState=1;
		}
	}

	/**
	 * Sized variant: the width and height strings are parsed with Integer.valueOf, so non-numeric
	 * text throws NumberFormatException. It also selects the "dialog" style and forces the
	 * no-rotate layout.
	 */
	public static void InitInfo(String strTmpUrl,String strTmpTitle,String strTmpWidth,String strTmpHeight){
		strUrl=strTmpUrl;
		strTitle=strTmpTitle;
		strNeedRotate="0";
		needWidth=Integer.valueOf(strTmpWidth);
		needHeight=Integer.valueOf(strTmpHeight);
		iRechargeState=0;
		iWndStyle=ResourceHelper.getStyleId("dialog");
		System.out.println("MyWebView InitInfo2:strUrl="+strUrl+",strTitle="+strTitle+",strWidth="+needWidth+",StrHeight="+needHeight);
		if(strTitle!=null&&strTitle.equalsIgnoreCase("Toko")){
			iRechargeState=1;
		}
	}

	/**
	 * uploadMessage is the single-URI callback; uploadMessageAboveL holds the callback from
	 * onShowFileChooser until the chooser result arrives in onActivityResult.
	 */
	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> uploadMessageAboveL;
	// the page now shown; the JS bridge answers only pages on the host of the url the game opened
	private volatile String strPageUrl="";
	/**
	 * Picks a lookup by SDK level: below 11, 11 through KITKAT (19), or above 19.
	 */
	public static String getRealPathFromUri(Context context, Uri contentUri) {
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
			return getRealPathFromUri_BelowApi11(context, contentUri);
		}
		if (sdkVersion <= Build.VERSION_CODES.KITKAT) {
			return getRealPathFromUri_Api11To18(context, contentUri);
		} else {
			return getRealPathFromUri_AboveApi19(context, contentUri);
		}
	}
	@SuppressLint("NewApi")
	private static String getRealPathFromUri_AboveApi19(Context context, Uri uri) {
		System.out.println("getRealPathFromUri_AboveApi19 uri ="+uri);
		String filePath = null;
		String wholeID = DocumentsContract.getDocumentId(uri);
		// The document id is expected to look like "image:42", giving "42"; an id with no colon
		// throws ArrayIndexOutOfBoundsException.
		String id = wholeID.split(":")[1];
		String[] projection = {MediaStore.Images.Media.DATA};
		String selection = MediaStore.Images.Media._ID + "=?";
		String[] selectionArgs = {id};
		// Queries the external images table for the DATA column of that _ID; filePath stays null
		// if no row matches.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
		int columnIndex = cursor.getColumnIndex(projection[0]);
		if (cursor.moveToFirst()) filePath = cursor.getString(columnIndex);
		cursor.close();
		return filePath;
	}
	@SuppressLint("NewApi")
	private static String getRealPathFromUri_Api11To18(Context context, Uri contentUri) {
		System.out.println("getRealPathFromUri 0");
		String[] proj = {MediaStore.Images.Media.DATA};
		String result = null;
		System.out.println("getRealPathFromUri 1");
		CursorLoader cursorLoader = new CursorLoader(context,contentUri, proj, null, null, null);
		System.out.println("getRealPathFromUri 2");
		// loadInBackground runs the query synchronously on the calling thread.
		Cursor cursor = cursorLoader.loadInBackground();
		System.out.println("getRealPathFromUri 3");
		if(cursor != null){
			cursor.moveToFirst();
			System.out.println("getRealPathFromUri 4");
			int column_index = cursor.getColumnIndex(proj[0]);
			result = cursor.getString(column_index);
			System.out.println("getRealPathFromUri 5");
			cursor.close();
			System.out.println("getRealPathFromUri 6");
		}
		return result;
	}
	private static String getRealPathFromUri_BelowApi11(Context context, Uri contentUri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		String result = null;
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		if(cursor != null){
			cursor.moveToFirst();
			int column_index = cursor.getColumnIndex(proj[0]);
			result = cursor.getString(column_index);
			cursor.close();
		}
		return result;
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if (requestCode != AndroidApi.ON_ACT_WEB_IMG_FROM_ALBUM)
			return;
		if(uploadMessageAboveL==null){
			return;
		}
		if(intent==null){
			uploadMessageAboveL.onReceiveValue(null);
			return;
		}
		System.out.println("onActivityResult onActivityResultAboveL = "+requestCode);
		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK&&intent != null) {
			String dataString = intent.getDataString();
			ClipData clipData = intent.getClipData();
			// Clip data holds a multi-selection, one URI per item.
			if (clipData != null) {
				results=new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					results[i] = item.getUri();
				}
			}
			// When a single data URI is present it replaces the clip-data array.
			if (dataString != null)
				results = new Uri[]{Uri.parse(dataString)};
		}
		uploadMessageAboveL.onReceiveValue(results);
		uploadMessageAboveL = null;
	}

	/**
	 * With recharge state 2, it posts "codapayComplete" to the game and then quits. With state 1,
	 * it only shows a confirm dialog and quits later from the Yes button. Otherwise it quits at
	 * once.
	 */
	private void quitWebView(){
		boolean bIsCanQuit=true;
		if(iRechargeState>0){
			if(iRechargeState==2){
				bIsCanQuit=true;
				Message msg=new Message();
				msg.what=AndroidApi.WEB_VIEW_PARAM;
				msg.obj="codapayComplete";
				AndroidApi.handlerMsg.sendMessage(msg);
			}
			else{
				bIsCanQuit=false;
				AlertDialog dialog =new AlertDialog.Builder(mainActivity)
				.setTitle("Toko")
				.setMessage("Apakah kamu ingin membatalkan transaksi?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
						Message msg=new Message();
						msg.what=AndroidApi.WEB_VIEW_PARAM;
						msg.obj="codapayClose";
						AndroidApi.handlerMsg.sendMessage(msg);
						strTitle="";
						iRechargeState=0;
						// Both the state and the title have been cleared, so this second call
						// skips the dialog and posts the quit message.
						quitWebView();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {

					}
				})
				.create();
				dialog.show();
			}

		}
		if(bIsCanQuit){
			bQuitReqIsSend=true;
			Message msg=new Message();
			msg.what=AndroidApi.WEB_VIEW_QUIT_MSG;
			AndroidApi.handlerMsg.sendMessage(msg);
		}
	}

	/**
	 * Compares the host of the page now shown with the host of the opened URL, ignoring case; if
	 * the opened URL has no host, the result is false and the bridge ignores every call.
	 */
	private boolean IsGamePage(){
		String host=Uri.parse(strUrl).getHost();
		return host!=null&&host.equalsIgnoreCase(Uri.parse(strPageUrl).getHost());
	}

	/**
	 * JavaScript bridge calls arrive on a WebView thread rather than the UI thread, which is why
	 * quitting is posted with runOnUiThread below.
	 */
	@JavascriptInterface
	public void CallbackByJS(String strParam,String strIfQuit){
		System.out.println("js\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdjava\ufffd\ufffd\ufffd\ufffdCallbackByJS,strParam="+strParam+",strIfQuit="+strIfQuit);
		if(!IsGamePage()){
			return;
		}
		if (strParam.startsWith("wsurl_wsprotocol_")) {
			int start=17;
			int end=0;
			for(int i=start;i<strParam.length();i++){
				if(strParam.charAt(i)=='_'){
					end=i;
				}
			}
			String wsurl=strParam.substring(start,end);
			String wsprotocol=strParam.substring(end+1,strParam.length());
			System.out.print(end);
			System.out.print(start);
			System.out.print("wsurl_wsprotocol_   "+wsurl+"\n");
			System.out.print("wsurl_wsprotocol_   "+wsprotocol+"\n");
			// Any connected previous client is disconnected before the shared static client is
			// replaced.
			if (gWebSocketClient != null&&gWebSocketClient.GetSocket() != null) {
				gWebSocketClient.disconnect();
			}
			WebSocketListener listener = new WebSocketListener();
			// The listener is an inner class of this dialog, so socket events are written into
			// this dialog's page.
			gWebSocketClient = new ChatSocketClient(URI.create(wsurl), wsprotocol, listener, null);
			gWebSocketClient.connect();
		}
		// The prefix is 7 characters long; the rest is sent as is, and only if a client exists.
		if (strParam.startsWith("wssend_")) {
			String message = strParam.substring(7,strParam.length());
			System.out.println(message+"\n");
			if(gWebSocketClient != null){
				gWebSocketClient.send(message);
			}
		}
		if (strParam.startsWith("wx_share_")) {
			String shareParam = strParam.substring(9,strParam.length());
			System.out.println(shareParam+"\n");
			String[] params=shareParam.split("_");
			if(params.length==3){
				Integer.valueOf(params[0]);
				Integer.valueOf(params[1]);
				Integer.valueOf(params[2]);
			}
		}


		// Every non-empty string, websocket commands included, is also passed to the game as
		// WEB_VIEW_PARAM.
		if(strParam.length()>0){
			Message msg2=new Message();
			msg2.what=AndroidApi.WEB_VIEW_PARAM;
			msg2.obj=strParam;
			AndroidApi.handlerMsg.sendMessage(msg2);
		}
		// "true" in any case requests a quit on the UI thread unless one was already sent.
		if(strIfQuit.equalsIgnoreCase("true")){
			if(bQuitReqIsSend==false)
				mainActivity.runOnUiThread(new Runnable(){
					public void run(){
						quitWebView();
					}
				});
		}
	}
	/**
	 * Shares only on the two package names listed and only for share types "2" and "4"; anything
	 * else does nothing.
	 */
	@JavascriptInterface
	public void CallbackByJSForWXEnjoy(String strTitle,String strContent,String strUrl,String strShareType){
		System.out.println("js\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdjava\ufffd\ufffd\ufffd\ufffdCallbackByJSForWXEnjoy,strParam="+strTitle+",strContent="+strContent+",strUrl="+strUrl+",strShareType="+strShareType);
		if(!IsGamePage()){
			return;
		}
		String strCurPacageName=AndroidApi.GetSelfPackageName();
		if(strCurPacageName.equalsIgnoreCase("com.pellazo.lobby")||strCurPacageName.equalsIgnoreCase("com.pellazo.lobby.baidu")){
			if(strShareType.equalsIgnoreCase("2")||strShareType.equalsIgnoreCase("4")){
				AndroidShare.GameShare(strShareType,"",strTitle,strContent,strUrl,AndroidShare.strAppID,"", "", "1", "");
			}
		}
	}

	/**
	 * The title view exists only after onCreate has set the content view.
	 */
	public void ChangeTitle(String strTitle){
		TextView titleView = findViewById(ResourceHelper.getId("title"));
		titleView.setText(strTitle);
	}

	public WebView GetWebView(){
		return webView;
	}

	/**
	 * A blocking network read that must not run on the main thread. Lines are joined without
	 * separators, and on an error it returns whatever was read so far, possibly an empty string.
	 */
	public String getHtmlSource(String uri) {
		StringBuffer sb = new StringBuffer();
		BufferedReader bufIn=null;
		try {
			URL url = new URL(uri);
			bufIn = new BufferedReader(new InputStreamReader(url.openStream(),"UTF-8"));
			String line = null;
			while ((line = bufIn.readLine()) != null) {
				sb.append(line);
			}
		} catch (MalformedURLException e) {
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdURL\ufffd\ufffd\u02bd\ufffd\ufffd\ufffd\ufffd\ufffd\u28e1\ufffd\ufffd\ufffd\ufffd\u03f8\ufffd\ufffd\ufffd\ufffd");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(bufIn!=null){
				try {
					bufIn.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}
	/**
	 * Collects each non-greedy <title>…</title> match, joins them, and strips the tags, so
	 * "<title>A</title>" gives "A". Dot doesn't match newlines, which is fine for getHtmlSource
	 * output because it has none.
	 */
	public String getTitle(String content) {
		String matchText = "<title>.*?</title>";
		Pattern pattern = Pattern.compile(matchText);
		Matcher matcher = pattern.matcher(content);
		List<String> titles = new ArrayList<String>();
		while (matcher.find()) {
			titles.add(matcher.group());
		}
		String title = "";
		for (int i = 0; i < titles.size(); i++) {
			title += titles.get(i);
		}
		return outTag(title);
	}
	/**
	 * Removes every tag with a non-greedy match, keeping only the text between tags.
	 */
	public String outTag(String html) {
		return html.replaceAll("<.*?>", "");
	}

	protected void startActivityForResult(Intent intent, int requestCode) {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		System.out.println("onActivityResult requestCode = "+requestCode+"data ="+intent);
		if (requestCode != AndroidApi.ON_ACT_WEB_IMG_FROM_ALBUM)
			return;

		if(uploadMessage==null&&uploadMessageAboveL==null){
			return;
		}
		Uri result=null;
		if(intent!=null&&resultCode == Activity.RESULT_OK)
			result = intent.getData();

		if (uploadMessageAboveL != null) {
			onActivityResultAboveL(requestCode, resultCode, intent);
		}else if (uploadMessage != null) {
			if(intent==null){
				uploadMessage.onReceiveValue(null);
				return;
			}
			// Resolves the content URI to a file-system path through the SDK-specific lookups
			// above.
			String sourcePath =  "file://"+getRealPathFromUri(Cocos2dxActivity.getContext(),result);
			Uri uri = Uri.parse(sourcePath);
			System.out.println("onActivityResult uri = "+uri+"   sourcePath ="+sourcePath);
			uploadMessage.onReceiveValue(uri);
			uploadMessage = null;
		}else{
			uploadMessage.onReceiveValue(null);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);		
		System.out.println("MyWebView onCreate,strNeedRotate"+strNeedRotate);
		// The no-title feature must be requested before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		    	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(ResourceHelper.getLayoutId("webview"));
		setCancelable(false);
		proBar = findViewById(ResourceHelper.getId("loadingbar"));
		proBar.setVisibility(View.GONE);
		ExScreenAdapt.hideBottomMenuWithWindow(getWindow());

		DisplayMetrics metrics=new DisplayMetrics();
		// Real metrics include the system bar areas, so the sizes below cover the whole physical
		// screen.
		mainActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		iDisWidth=metrics.widthPixels;
		iDisHeight=metrics.heightPixels;
		layout_parent = findViewById(ResourceHelper.getId("webViewRelativeLayout"));
		ViewTreeObserver vto = layout_parent.getViewTreeObserver();

		btnForward = findViewById(ResourceHelper.getId("btnForward"));
		btnForward.setBackgroundResource(ResourceHelper.getDrawableId("ad_btn_other_0"));

		int iTopHeight=iIniTop;
		// Rotated layout: the top bar is a tenth of the screen height and the button scales by
		// left/70. For example, height 1080 gives left 108 and a factor of about 1.543, so the
		// 146x68 button becomes 225x104.
		if( strNeedRotate.equalsIgnoreCase("1") ){
			int left=metrics.heightPixels/10;
			iTopHeight=left;
			float fFactor = left/70.0f;
			iBtnWidth=(int) (iBtnIniWidth*fFactor);
			iBtnHeight=(int) (iBtnIniHeight*fFactor);
			iBtnX=(int) (iBtnIniGapX*fFactor);
			iBtnY=(int) (iBtnIniGapY*fFactor);
		}
		else if(needWidth > 0&&needHeight > 0){
			iIniTop = 70;
			iBtnIniWidth = 68;
			iBtnIniHeight = 68;
			iBtnIniGapX = 535;
			iBtnIniGapY = 1;
			int left=(int) ((iIniTop/960.0f)*metrics.heightPixels);
			iTopHeight=left;
			iDisWidth=(int) ((needWidth/640.0f)*metrics.widthPixels);
			iDisHeight=(int)((needHeight/960.0f)*metrics.heightPixels);
			Window window = getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			wl.width = iDisWidth;
			wl.height = iDisHeight;
			window.setAttributes(wl);
			fFontSize = 30;
			iBtnWidth=(int) ((iBtnIniWidth/960.0f)*metrics.heightPixels);
			iBtnHeight=(int) ((iBtnIniHeight/960.0f)*metrics.heightPixels);
			iBtnX=(int) ((iBtnIniGapX*metrics.widthPixels/640));
			iBtnY=(int) ((iBtnIniGapY*metrics.heightPixels/iFrameHeigth));
			System.out.println("iBtnWidth="+iBtnWidth+",iBtnHeight="+iBtnHeight+",iTopHeight"+iTopHeight+",iDisWidth="+iDisWidth);
			layout_parent.setBackgroundResource(ResourceHelper.getDrawableId("small_web_top"));
			btnForward.setBackgroundResource(ResourceHelper.getDrawableId("close_small_web"));
		}else{
			// A 1080x2340 screen has a ratio of 2.17, so the frame becomes 1136. That gives a 140
			// px top bar and a 246x140 button.
			float f = (float)metrics.heightPixels/metrics.widthPixels;
			if( f>1.65 )
				iFrameHeigth = 1136;

			int left=iIniTop*metrics.heightPixels/iFrameHeigth;
			iTopHeight=left;
			iBtnWidth=(int) ((iBtnIniWidth*metrics.widthPixels/640));
			iBtnHeight=(int) ((iBtnIniHeight*metrics.heightPixels/iFrameHeigth));
			iBtnX=(int) ((iBtnIniGapX*metrics.widthPixels/640));
			iBtnY=(int) ((iBtnIniGapY*metrics.heightPixels/iFrameHeigth));
			fFontSize = 30;
		}
		// Fonts scale with screen height over frame height; for example 30*2340/1136 is about 61.8
		// px. The rotate branch keeps the base of 50.
		fFontSize=fFontSize*metrics.heightPixels/iFrameHeigth;
		TextView titleView = findViewById(ResourceHelper.getId("title"));
		titleView.setText(strTitle);
		titleView.setTextColor(Color.rgb(255,215 , 73));

		layout_parent.getLayoutParams().height=iTopHeight;
		layout_parent.getLayoutParams().width=iDisWidth;
		layout_webview = findViewById(ResourceHelper.getId("webViewFrameLayout"));
		// The web area takes the display height left below the top bar.
		layout_webview.getLayoutParams().height=iDisHeight-iTopHeight;
		layout_webview.getLayoutParams().width=iDisWidth;

		// Passes the top-bar height and whether the layout is unrotated.
		SoftInputResizer.attach(this,iTopHeight,strNeedRotate.equalsIgnoreCase("0"));

		// Button margins and font size are applied after the first layout pass; removing the
		// listener first makes this run only once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				layout_parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnForward.getLayoutParams();
				params.setMargins(iBtnX, iBtnY, 0, 0);
				params.width = iBtnWidth;
				params.height = iBtnHeight;
				btnForward.setLayoutParams(params);		
				TextView titleView = findViewById(ResourceHelper.getId("title"));
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fFontSize);

			}
		});


		// What 1 shows the progress bar, 2 hides it, and 3 shows the page's alert text. It runs on
		// the main looper, so WebView callbacks can post to it.
		handlerMsg=new Handler(mainActivity.getMainLooper()){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case 1:
					proBar.setVisibility(View.VISIBLE);
					break;
				case 2:
					proBar.setVisibility(View.GONE);
					break;
				case 3:
					new AlertDialog.Builder(mainActivity)
					.setTitle("\ufffd\ufffd\u02be")
					.setMessage((String)msg.obj)
					.setPositiveButton("\u0237\ufffd\ufffd", null)
					.create().show();

					break;
				}
			}
		};
		webView = findViewById(ResourceHelper.getId("webView"));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setDomStorageEnabled(true);
		webView.requestFocus();
		webView.clearHistory();
		webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);  
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true); 
		webView.getSettings().setUseWideViewPort(true); 
		webView.getSettings().setLoadWithOverviewMode(true); 
		// Exposes this dialog to page JavaScript as "wst"; on API 17 and later only the
		// @JavascriptInterface methods can be called.
		webView.addJavascriptInterface(this, "wst");
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setAllowFileAccess(true );  
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)  ;              

		// Together with the automatic window opening above, this routes window.open to
		// onCreateWindow.
		webView.getSettings().setSupportMultipleWindows(true);

		webView.getSettings().setGeolocationEnabled(false);


		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Updated when a load starts, so IsGamePage checks the page being loaded rather
				// than the previous one.
				strPageUrl=url;
				bPageIsLoaded=false;
				handlerMsg.sendEmptyMessage(1);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url){
				bPageIsLoaded=true;
				handlerMsg.sendEmptyMessage(2);
				// about:blank doesn't reveal the WebView.
				if(!url.equalsIgnoreCase("about:blank")){
					webView.setVisibility(View.VISIBLE);
				}
				if(iRechargeState>0){
					System.out.println("MyWebView test 3333333"+url);
					// a payment result page marks the recharge as complete, a fail page resets it
					if (	(url.indexOf("airtime/complete")!=-1)||(url.indexOf("airtime/epc-complete")!=-1)||
							(url.indexOf("infull/infullReturn")!=-1)||(url.indexOf("unibox/result")!=-1)	){
						iRechargeState=2;
					}
					else if(url.indexOf("infullResult/fail.html")!=-1){
						iRechargeState=0;
					}
					System.out.println("onPageFinished url="+url);
				}
				super.onPageFinished(view, url);
				System.out.println("MyWebView:height="+webView.getHeight()+",con="+webView.getContentHeight()+",sclae="+webView.getScale());
			}
			// Stops the load and shows the bundled error page unless it is already showing, which
			// avoids a reload loop. Exceptions such as a null getUrl are swallowed.
			public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				try{
					webView.stopLoading();
					if(!webView.getUrl().equals("file:///android_asset/error.html")) 
					{ 
						webView.loadUrl("file:///android_asset/error.html");
					}


				}catch(Exception e){
				}
			} 	

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){

				boolean handled = false;
				if(url!=null&&url.startsWith("gojek:")){
					try {
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
						view.getContext().startActivity(intent);
					} catch (Exception e) {
					}
					handled = true;
				}else if(url!=null&&(url.startsWith("sms:")||url.startsWith("smsto:")||url.startsWith("mms:")||url.startsWith("mmsto:"))){
					try {
						Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(url));
						view.getContext().startActivity(intent);
					} catch (Exception e) {
					}
					handled = true;
				}else if(url!=null&&url.startsWith("tel:")){
					try {
						Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
						view.getContext().startActivity(intent);
					} catch (Exception e) {
					}
					handled = true;
				}else if(url!=null&&url.contains("://")&&!url.startsWith("http")){
					try {
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mainActivity.startActivity(intent);
					} catch (Exception e) {
					}
					handled = true;
				}

				if (handled) {
					return handled;
				}
				view.loadUrl(url);
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			// A tapped link goes to the external browser and no window is created. Otherwise it
			// makes one child WebView over the main one; if a child already exists it returns true
			// without sending resultMsg.
			public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {

				String linkUrl = null;
				if (view.getHitTestResult().getType()== WebView.HitTestResult.SRC_ANCHOR_TYPE
						||view.getHitTestResult().getType()==WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					linkUrl = view.getHitTestResult().getExtra();
				}
				if (linkUrl!=null) {
					AndroidApi.OpenBrowser(linkUrl);
					return false;
				}
				if (newWebView == null) {
					newWebView = new WebView(view.getContext());
					view.addView(newWebView);
					newWebView.getSettings().setSupportZoom(true);
					newWebView.getSettings().setUseWideViewPort(true);
					newWebView.getSettings().setLoadWithOverviewMode(true);
					newWebView.getSettings().setAllowFileAccess(true );
					newWebView.getSettings().setSupportMultipleWindows(false);
					newWebView.getSettings().setJavaScriptEnabled(true);
					newWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
					newWebView.getSettings().setDomStorageEnabled(true);
					String ua = newWebView.getSettings().getUserAgentString();
					// Appends the package name and version to the user agent so pages can detect
					// this app.
					ua += "; myappwebview/"+AndroidApi.GetSelfPackageName()+"/"+AndroidApi.GetSelfVersion()+"/my_end";
					newWebView.getSettings().setUserAgentString(ua);
					if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						newWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
					}
					newWebView.setWebViewClient(new WebViewClient() {
						public boolean shouldOverrideUrlLoading(WebView view, String url) {

							boolean handled = false;
							if(url!=null&&url.startsWith("gojek:")){
								try {
									Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
									mainActivity.startActivity(intent);
								} catch (Exception e) {
								}
								handled = true;
							}else if(url!=null&&(url.startsWith("sms:")||url.startsWith("smsto:")||url.startsWith("mms:")||url.startsWith("mmsto:"))){
								try {
									Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(url));
									mainActivity.startActivity(intent);
								} catch (Exception e) {
								}
								handled = true;
							}else if(url!=null&&url.startsWith("tel:")){
								try {
									Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
									mainActivity.startActivity(intent);
								} catch (Exception e) {
								}
								handled = true;
							}else if(url!=null&&url.contains("://")&&!url.startsWith("http")){
								try {
									Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									mainActivity.startActivity(intent);
								} catch (Exception e) {
								}
								handled = true;
							}

							if (handled) {
								return true;
							}

							view.loadUrl(url);
							return true;
						}
					});

					// Sharing this chrome client sends alerts, file choosers and nested requests
					// through the same handlers; the child itself has multiple windows turned off.
					newWebView.setWebChromeClient(this);

					// The new view is handed over through the transport, and sendToTarget lets the
					// WebView load the popup into it.
					WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
					transport.setWebView(newWebView);
					resultMsg.sendToTarget();
				}
				return true;
			}

			// Confirms at once so page JavaScript continues, while the alert is shown
			// asynchronously through handler case 3.
			public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
				Message msg=new Message();
				msg.what=3;
				msg.obj=message;
				handlerMsg.sendMessage(msg);				
				result.confirm();
				return true;
			}
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				uploadMessageAboveL = filePathCallback;
				mainActivity.openImageChooser();
				return true;
			}
		});
		webView.setDownloadListener(new DownloadListenerImpl());
		webView.clearCache(true);
		webView.clearHistory();
		// Set before loadUrl so bridge calls made during the first load compare against the opened
		// URL.
		strPageUrl=strUrl;
		webView.loadUrl(strUrl);
		// Down shows the pressed image, and only ACTION_UP acts. It first removes a popup;
		// otherwise it stops an unfinished load and quits. Returning false lets the button handle
		// the event too.
		btnForward.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction() == MotionEvent.ACTION_DOWN ){
					if( needWidth > 0&&needHeight > 0 )
						btnForward.setBackgroundResource(ResourceHelper.getDrawableId("close_small_web2"));
					else
						btnForward.setBackgroundResource(ResourceHelper.getDrawableId("ad_btn_other_1"));
				}else if(	(event.getAction() == MotionEvent.ACTION_UP)||
						(event.getAction() == MotionEvent.ACTION_CANCEL)||
						(event.getAction() == MotionEvent.ACTION_OUTSIDE) ){
					if( event.getAction() == MotionEvent.ACTION_UP ){
						if( needWidth > 0&&needHeight > 0 )
							btnForward.setBackgroundResource(ResourceHelper.getDrawableId("close_small_web"));
						else
							btnForward.setBackgroundResource(ResourceHelper.getDrawableId("ad_btn_other_0"));

						if(newWebView != null)
						{				
							webView.removeView(newWebView);
							newWebView = null;
						}
						else if(bQuitReqIsSend==false)
						{			
							if(!bPageIsLoaded){
								webView.stopLoading();
							}								
							quitWebView();
						}
					}
				}
				return false;
			}
		});
	}
	/**
	 * Back removes a popup first, then walks the history, and finally quits; it returns false for
	 * the back key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(newWebView != null)
			{	
				webView.removeView(newWebView);
				newWebView = null;
			}
			else if (webView.canGoBack())  
			{  
				webView.goBack();
			}
			else {  
				if(bQuitReqIsSend==false)
					quitWebView();
			}
			return false;  
		}
		return super.onKeyDown(keyCode, event);  
	};	
	
	/**
	 * Downloads are not saved here; the URL is passed to another app through ACTION_VIEW.
	 */
	private class DownloadListenerImpl implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mainActivity.startActivity(intent);
		}
	}

	/**
	 * Quits only when the page has no back history and no quit was posted yet.
	 */
	public void startFunction() {
		System.out.println("js调用了java函数startFunction");
		if(bQuitReqIsSend==false)
			if( webView.canGoBack()==false)
				quitWebView();
	}
	/**
	 * Each socket event calls a method on the page's chatWebSocket object through a javascript:
	 * URL. JSONObject.quote escapes quotes and newlines so the payload can't break the script.
	 */
	public class WebSocketListener implements ChatSocketClient.Listener {
		public WebSocketListener() {

		}

		@Override
		public void onConnect() {
			webView.loadUrl("javascript:chatWebSocket.onopen()");
			Log.d("Listener", "Connected!");
		}

		@Override
		public void onMessage(String message) {

			webView.loadUrl("javascript:chatWebSocket.onmessage("+JSONObject.quote(message)+")");
			Log.d("Listener", String.format("Got string message! %s", message));
		}

		@Override
		public void onMessage(byte[] data) {
			// Binary frames are decoded as UTF-8 and delivered like text messages.
			webView.loadUrl("javascript:chatWebSocket.onmessage("+JSONObject.quote(new String(data, StandardCharsets.UTF_8))+")");
			Log.d("Listener", String.format("Got binary message! %s", data));

		}


		/**
		 * Close and error details are built as JSON and then quoted, so the page receives them as
		 * a JSON string rather than an object.
		 */
		public void onDisconnect(int code, String reason) {
			JSONObject params = new JSONObject();
			try {
				params.put("code", code);
				params.put("data", reason);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			webView.loadUrl("javascript:chatWebSocket.onclose(" + JSONObject.quote(params.toString()) + ")");
			Log.d("Listener", String.format("Disconnected! Code: %d Reason: %s", code, reason));
		}

		@Override
		public void onError(Exception error) {
			JSONObject params = new JSONObject();
			try {
				params.put("code", "E");
				params.put("data", error.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			webView.loadUrl("javascript:chatWebSocket.onerror(" + JSONObject.quote(params.toString()) + ")");
			Log.e("Listener", error.getMessage());
		}
	}

}
