/*
 * Resolves resources of the app's own package by name at run time.
 */
package com.zaltaro.sdk;

import android.content.Context;

/***
 * 按名称查找应用包中的资源
 *
 */
public class ResourceUtils {

	public static int getDimensionPixelSize(Context context, String name){
		int id = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
		// If the name is unknown, getIdentifier returns 0 and this lookup throws
		// Resources.NotFoundException.
		return context.getResources().getDimensionPixelSize(id);
	}

	public static int getDrawableId(Context context, String name){
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
