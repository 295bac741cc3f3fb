/*
 * A single callback that receives an event code and a result Intent that may be null.
 */
package com.zaltaro.sdk;

import android.content.Intent;

/***
 * 游戏实现的回调, GKInnerSdk 通过它把结果交给游戏
 *
 */
public interface GKSDKListener {
	void onEventDispatch(int code, Intent data);
}
