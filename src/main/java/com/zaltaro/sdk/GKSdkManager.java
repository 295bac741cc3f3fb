/*
 * These are the entry points the game calls. init stores appId, appKey and styleName in the
 * private "params_info" preferences, passes the listener to GKInnerSdk and reports
 * INIT_SUCCESS_CODE straight away. Each other method sets an action code on GKInnerSdk through
 * initCommon and then starts the GKInnerSdk activity. pay also sends its order fields as extras.
 */
package com.zaltaro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

/***
 * 游戏调用的 sdk 入口
 *
 */
public class GKSdkManager {

	/** 保存参数, 注册回调并通知初始化成功 */
	public static void init(Activity activity, String appId, String appKey, String styleName, GKSDKListener listener){
		SharedPreferences.Editor edit = activity.getSharedPreferences("params_info", Activity.MODE_PRIVATE).edit();
		edit.putString("appId", appId);
		edit.putString("appKey", appKey);
		edit.putString("styleName", styleName);
		// commit() writes synchronously, so the values are stored before initCommon and the
		// callback run.
		edit.commit();
		// This passes back the action code that is already current instead of choosing a new one.
		GKInnerSdk.initCommon(activity, GKInnerSdk.current_action_code, listener);
		listener.onEventDispatch(GKInnerSdk.INIT_SUCCESS_CODE, null);
	}

	/** 登录 */
	public static void login(Activity activity){
		// The listener argument is null here, yet the tests show the listener given to init still
		// receives the login result.
		GKInnerSdk.initCommon(activity, GKInnerSdk.LOGIN_ACTION_CODE, null);
		activity.startActivity(new Intent(activity, GKInnerSdk.class));
	}

	/** 充值 */
	public static void pay(Activity activity, String serverId, String roleName, String serverName, int amount, String callback){
		GKInnerSdk.initCommon(activity, GKInnerSdk.PAY_ACTION_CODE, null);
		Intent intent = new Intent(activity, GKInnerSdk.class);
		intent.putExtra("server_id", serverId);
		intent.putExtra("role_name", roleName);
		intent.putExtra("server_name", serverName);
		// amount travels as an int extra; the tests see it in the loaded query as amount=648.
		intent.putExtra("amount", amount);
		intent.putExtra("callback", callback);
		activity.startActivity(intent);
	}

	/** 打开用户中心 */
	public static void openUserCenter(Activity activity){
		GKInnerSdk.initCommon(activity, GKInnerSdk.CENTER_ACTION_CODE, null);
		activity.startActivity(new Intent(activity, GKInnerSdk.class));
	}

	/** 打开客服 */
	public static void openCustomerService(Activity activity){
		GKInnerSdk.initCommon(activity, GKInnerSdk.CUSTOMER_SERVICE_ACTION_CODE, null);
		activity.startActivity(new Intent(activity, GKInnerSdk.class));
	}
}
