package com.zaltaro.sdk;

import android.content.Intent;

/***
 * 解析页面通过 sdk://exit 返回的结果
 *
 */
public class DisposeReponseResult {

	/** 每个 name=value 成为一个 String extra, 值保持 URL 中的原样; 没有任何参数时返回 null */
	public static Intent disposeReponseResult(String query){
		Intent intent = null;
		for(String pair : query.split("&")){
			int index = pair.indexOf("=");
			if(index > 0){
				if(intent == null){
					intent = new Intent();
				}
				intent.putExtra(pair.substring(0, index), pair.substring(index + 1));
			}
		}
		return intent;
	}
}
