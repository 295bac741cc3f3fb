/*
 * Owns the single floating icon window: createFloat adds a FloatImageView to the Activity's window
 * at the left edge, half-way down the screen; updataFloatLocation moves it; removeFloat takes it
 * off. The view, its params and the WindowManager are shared statics, so createFloat must run
 * before any update, and repeat calls do nothing until removeFloat clears the view.
 */
package com.zaltaro.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

public class MyWindowManager {
	/** 小悬浮窗View的实例 */
	private static FloatImageView iv_float;
	/** 小悬浮窗View的参数 */
	private static WindowManager.LayoutParams floatParams;
	/** 用于控制在屏幕上添加或移除悬浮窗 */
	private static WindowManager wManager;
	/** 可以得到系统可以显示的区域屏幕的宽度和高度 */
	private static int screenWidth;
	private static int screenHeight;
	
	/** 创建一个悬浮球view */
	public static void createFloat(Context context){
		if(iv_float == null){
			iv_float = new FloatImageView(context);
			iv_float.setImageResource(ResourceUtils.getDrawableId(context, "public_sdk_float_icon"));
			screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			screenHeight = context.getResources().getDisplayMetrics().heightPixels;
			// 获取WindowManager服务
			wManager = ((Activity) context).getWindowManager();
			floatParams = new WindowManager.LayoutParams();
			// 设置像素格式
			floatParams.format = PixelFormat.RGBA_8888; 
			// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
			floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|
					// 允许悬浮窗超出屏幕范围
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

			// With LEFT and TOP gravity, x and y are offsets from the top-left corner, matching
			// the raw-coordinate values FloatImageView computes.
			floatParams.gravity = Gravity.LEFT | Gravity.TOP;
			// 设置悬浮窗口长宽数据
			floatParams.width = ResourceUtils.getDimensionPixelSize(context, "float_view_size");
			floatParams.height = ResourceUtils.getDimensionPixelSize(context, "float_view_size");
			// 设置位置偏移
			floatParams.x = 0;
			// Starts at the left edge, with the icon's top half-way down the screen.
			floatParams.y = screenHeight / 2;
			// 显示悬浮窗口
			wManager.addView(iv_float, floatParams);
		}
	}

	/** 将小悬浮窗从屏幕上移除 */
	public static void removeFloat(Context context) {
		if (iv_float != null) {
			wManager.removeView(iv_float);
			// Clearing the reference lets the next createFloat build and add a fresh view.
			iv_float = null;
		}
	}

	/** 更新悬浮窗位置参数  */
	public static void updataFloatLocation(float updataFloatX, float updataFloatY) {
		// Fractions are truncated toward zero, so -67.5 becomes -67.
		floatParams.x = (int) updataFloatX;
		floatParams.y = (int) updataFloatY;
		wManager.updateViewLayout(iv_float, floatParams);
	}
	
}
