package com.zaltaro.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

/*****
 * 内部sdk
 *
 */
public class GKInnerSdk extends Activity{
	/**
	 * Static, set by initCommon before the Activity starts; a value matching none of the four
	 * flows ends in an error result.
	 */
	static int current_action_code ;
	//用户中心 tag
	public static int CENTER_ACTION_CODE = 1002;
	//登录 tag
	public static int LOGIN_ACTION_CODE = 1000;
	//充值 tag
	public static int PAY_ACTION_CODE = 1001;
	//切换用户
	public static int CHANGE_ACCOUNT_ACTION_CODE = 1003;
	//客服 tag
	public static int CUSTOMER_SERVICE_ACTION_CODE = 1004;
	//退出 tag
	public static int EXIT_ACTION_CODE = -1001;
	//错误 tag
	public static int ERROR_ACTION_CODE = -1000;
	// 初始化 success code
	public static int INIT_SUCCESS_CODE = 10001;
	
	private SharedPreferences sp;
	private static String appId = "";
	private static String appKey = "";
	private static String styleName = "";
	private WebView mWebView;
	private static GKSDKListener mCallBack;
	private static Context mContext;
	private String ver = "20200316";
	/**
	 * Taken once per Activity instance, so every URL this instance loads carries the same
	 * timestamp.
	 */
	private String timestamp = System.currentTimeMillis() + "";
	private String uuid = "";
	/**
	 * Placeholders: uuid starts as the empty literal, so the first getDeviceInfo call replaces all
	 * three values.
	 */
	private String idfv = "序列号";
	private String device_info = "android10.0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		mWebView = new WebView(this);
		// The WebView is sized to the display's full width and height.
		setContentView(mWebView, new LinearLayout.LayoutParams(screenWidth, screenHeight));
		initWebView();
		// sp must be set before initParams and the flow methods, which all read it.
		sp = getSharedPreferences("params_info", Activity.MODE_PRIVATE);
		initParams();
		if(current_action_code == LOGIN_ACTION_CODE){
			login();
		}else if(current_action_code ==PAY_ACTION_CODE){
			pay(getIntent());
		}else if(current_action_code == CENTER_ACTION_CODE){
			openCenter();
		}else if(current_action_code == CUSTOMER_SERVICE_ACTION_CODE){
			openCustomerService();
		}else{
			returnError("error action_code");
		}
	}

	
	@SuppressLint("JavascriptInterface")
	private void initWebView(){
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false);
		mWebView.addJavascriptInterface(new Object()
        {   
        }, "android");  
		
		mWebView.setWebChromeClient(new WebChromeClient(){
		
		});
		mWebView.setWebViewClient(new WebViewClient() {   

			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// 只记录参数之前的部分，避免把登录凭证写进日志
				Log.i("GKInnerSdk-Override", url.contains("?") ? url.substring(0, url.indexOf("?")) : url);
				// The query after '?' is parsed into an Intent by DisposeReponseResult; the
				// Activity finishes whether or not a result was produced.
				if(url.startsWith("sdk://exit")){
					if(url.contains("?")){
						int queryStart = url.indexOf("?")+1;

						String query = url.substring(queryStart);
						Intent intentResult = DisposeReponseResult.disposeReponseResult(query);
						if(intentResult != null){
							// Any query containing "login" counts as a login result; open_id and
							// login_key are saved under openId and loginKey, which pay, openCenter
							// and openCustomerService read back.
							if(query.contains("login")){
								dispatchResult(LOGIN_ACTION_CODE, intentResult);
								SharedPreferences.Editor edit = sp.edit();
								String open_id = intentResult.getStringExtra("open_id");
								String login_key = intentResult.getStringExtra("login_key");
								edit.putString("openId", open_id);
								edit.putString("loginKey", login_key);
								edit.commit();
							}else if(query.contains("action=user")){
								String type = intentResult.getStringExtra("type");
								// Only type changeAccount produces a callback; dispatchResult
								// finishes the Activity before calling the listener for that code.
								if("changeAccount".equals(type)){
									dispatchResult(CHANGE_ACCOUNT_ACTION_CODE,null);
								}
							}
						}
					}
					finish();
				}else if(url.startsWith("alipays://")){
					final Activity activity = GKInnerSdk.this;
					// If no app handles the scheme, startActivity throws and a dialog offers an
					// install link; finish runs right after in both cases.
					try {    
						activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
						mWebView.destroy();
					} catch (Exception e) {
						new AlertDialog.Builder(GKInnerSdk.this)
								.setMessage("未检测到支付宝客户端，请安装后重试。")
								.setPositiveButton("立即安装",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Uri alipayUrl = Uri.parse("https://d.alipay.com");
										activity.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
									}
								}).setNegativeButton("取消", null).show();
					}
					finish();
				}else if (url.startsWith("weixin://")){
					// When the package is absent, a toast and goBack keep the Activity open
					// instead of finishing.
					if(CommonUtils.isInstalledPackage(GKInnerSdk.this,"com.tencent.mm")){
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
						mWebView.destroy();
						finish();
					}else{
						Toast.makeText(GKInnerSdk.this,"请先安装微信再操作",Toast.LENGTH_LONG).show();
						mWebView.goBack();
					}
				}else{
					// URLs with no custom scheme get the default WebView handling.
					return super.shouldOverrideUrlLoading(view, url);
				}
				// True tells the WebView the URL was handled here and must not be loaded.
				return true;
			}   
		}); 
	}
	
	private void initParams(){
		 // The static values persist across instances in one process, so preferences are read only
		 // while any of the three is still empty.
		 if(!"".equals(appId) && !"".equals(appKey) && !"".equals(styleName)){
			 //如果都不等于空, 就花不着去一个sp一个取了
		 }else{
			 appId = sp.getString("appId", "");
			 appKey = sp.getString("appKey", "");
			styleName = sp.getString("styleName", "");
		 }
	}
	
	private void login() {
		// Each flow builds only the query, which must start with '?', because openUrl appends the
		// device fields with '&'.
		String paramsUrl = "?action=login&app_id="+appId+"&app_key="+appKey;
		openUrl(paramsUrl);
	}

	private void pay(Intent intent){
		String server_id = intent.getStringExtra("server_id");
		String role_name = intent.getStringExtra("role_name");
		String server_name = intent.getStringExtra("server_name");
		// amount is 0 when the caller did not supply it.
		int amount = intent.getIntExtra("amount", 0);
		String callback = intent.getStringExtra("callback");
		String open_id = sp.getString("openId", "");
		String login_key = sp.getString("loginKey", "");
		String paramsUrl = "?action=pay&app_id="+appId+"&app_key="+appKey+"&server_id="+server_id+"&role_name="+Uri.encode(role_name)+"&server_name="+Uri.encode(server_name)+"&amount="+amount+"&callback="+callback+"&openId="+open_id+"&loginKey="+login_key;
		openUrl(paramsUrl);
	}
	
	private void openCenter(){
		String open_id = sp.getString("openId", "");
		String login_key = sp.getString("loginKey", "");
		String paramsUrl = "?action=user&app_id="+appId+"&app_key="+appKey+"&open_id="+open_id+"&login_key="+login_key;
		openUrl(paramsUrl);
	}
	
	private void openCustomerService(){
		String open_id = sp.getString("openId", "");
		String login_key = sp.getString("loginKey", "");
		// Differs from openCenter only by the extra tab=kefu parameter.
		String paramsUrl = "?action=user&app_id="+appId+"&app_key="+appKey+"&open_id="+open_id+"&login_key="+login_key+"&tab=kefu";
		openUrl(paramsUrl);
	}
	
	private void openUrl(String paramsUrl){
		getDeviceInfo();
		// Example: style "blue" gives the server URL from Constant followed by
		// /static/blue/client.html.
		String pageUrl = Constant.getServerUrl(GKInnerSdk.this) + "/static/" + styleName + "/client.html";
		String urlString = pageUrl+paramsUrl+"&uuid="+uuid+"&idfv="+idfv+"&device_info="+device_info+"&ver="+ver+"&timestamp="+timestamp;
		// Only the page URL is logged, not the query carrying credentials.
		Log.i("GKInnerSdk","openurl="+pageUrl);
		mWebView.loadUrl(urlString);
	}
	/** 获取手机设备信息 */
	private void getDeviceInfo(){
		if(uuid == "" | idfv == "" | device_info == ""){
			// Uses the static application context set by initCommon, so initCommon must have run
			// first.
			uuid = CommonUtils.getUUID(mContext);
			idfv = CommonUtils.getIDFV();
			device_info = CommonUtils.getDeviceInfo();
			Log.i("GKInnerSdk",uuid+"-"+idfv+"-"+device_info);
		}
	}
	
	private void returnError(String errMsg){
		Intent intent = new Intent();
		intent.putExtra("err_msg", errMsg);
		dispatchResult(ERROR_ACTION_CODE,intent);
		finish();
	}
	
	/**
	 * With no listener registered nothing is sent, and the change-account finish below is skipped
	 * too.
	 */
	private void dispatchResult(int resultCode,Intent data){
		if(mCallBack != null){
			if(resultCode==CHANGE_ACCOUNT_ACTION_CODE){
				finish();
			}
			mCallBack.onEventDispatch(resultCode, data);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK){
			// With history, pages off the server go back normally, while server pages run
			// Core.back() so the page handles its own navigation; without history,
			// EXIT_ACTION_CODE is sent with the original action code and the Activity closes.
			if(mWebView.canGoBack() && mWebView.getVisibility()== View.VISIBLE){
				String the_url = mWebView.getUrl();
				CommonUtils.showLog("the_url:" + the_url);
				// Any URL that contains the server URL as a substring counts as a server page.
				if(the_url.indexOf(Constant.getServerUrl(this)) == -1){
					mWebView.goBack();
				}else{
					mWebView.loadUrl("javascript:Core.back()");
				}
				return true;
			}else{
				Intent intent = new Intent();
				intent.putExtra("action_code", current_action_code);
				dispatchResult(EXIT_ACTION_CODE,intent);
				finish();
			}
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
			mWebView.loadUrl("javascript:Core.menu()");
			return true;
		}
		return super.onKeyDown(keyCode, event);
		
	}
	
	
	/**
	 * A null listener keeps the one registered earlier, so a listener once set serves later calls.
	 */
	protected static void initCommon(Activity activity, int action_code, GKSDKListener mSdkCallBack){
		mContext = activity.getApplicationContext();
		current_action_code = action_code ;
		if(mSdkCallBack!=null){
			mCallBack = mSdkCallBack;
		}
	}
}
