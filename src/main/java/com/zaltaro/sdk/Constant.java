/*
 * Looks up the server_url entry of sdk_config.properties through CommonUtils, using the given
 * context.
 */
package com.zaltaro.sdk;

import android.content.Context;

public class Constant {
	/** assets 中的配置文件 */
	private static final String CONFIG_PATH = "sdk_config.properties";

	/** sdk 服务器地址, 末尾不带 "/" */
	public static String getServerUrl(Context context){
		return CommonUtils.getConfigValueByName(context, "server_url", CONFIG_PATH);
	}
}
