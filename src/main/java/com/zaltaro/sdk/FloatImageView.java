/*
 * Draggable floating icon. On touch down it records the finger's offset inside the view and its
 * raw screen position, and each move shifts the window so that offset stays under the finger. On
 * release without movement it opens the user center; after a drag it snaps to the left edge,
 * partly hidden, with its height clamped below the status bar and above the bottom. All position
 * changes go through MyWindowManager, which holds the window's layout params.
 */
package com.zaltaro.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.lang.reflect.Field;

/***
 * 自定义悬浮球
 * 
 */
public class FloatImageView extends ImageView{
	private int floatSize;
	/**
	 * 45% of the icon size; on release x becomes minus this value, leaving that much of the icon
	 * past the left edge.
	 */
	private int floatDiffSize;
	private int screenHeight;
	private float startX;
	private float startY;
	/**
	 * Runs as a field initializer before the constructor body, and stays 0 if the reflection below
	 * fails.
	 */
	private float statusBarHeight = getStatusBarHeight();
	private float downX;
	private float downY;
	private float firstDownX;
	private float firstDownY;
	
	public FloatImageView(Context context) {
		super(context);
		floatSize = ResourceUtils.getDimensionPixelSize(context, "float_view_size");
		floatDiffSize = (int) (floatSize * 0.45);
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 获取状态栏的高度 */
	private float getStatusBarHeight() {
		Class<?> c;
		Object obj;
		Field field;
		int x;
		float sbar = 0;
		try {
			// Reads the platform's internal resource id for the status bar height by reflection,
			// then adds 0.5 to the pixel size.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = (Integer) field.get(obj);
			sbar = getResources().getDimensionPixelSize(x)+0.5f;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sbar;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float updataFloatX=0,updataFloatY=0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			firstDownX = event.getRawX();
			firstDownY = event.getRawY();
			downX = event.getRawX();
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// A tap is detected by exact equality, so any MOVE event that lands on different raw
			// coordinates turns the release into a drag.
			if(firstDownX==downX && firstDownY==downY){
				/**打开用户中心**/
				GKSdkManager.openUserCenter((Activity) getContext());
			}
			// Clamp example: with a 1920-pixel screen, 72-pixel status bar and 150-pixel icon, y
			// is held between 72 and 1698.
			if(Math.abs(downX - startX) > 0 && firstDownX!=downX){
				updataFloatX = -floatDiffSize;
				updataFloatY = downY - startY;
				if(updataFloatY < statusBarHeight)
					updataFloatY = statusBarHeight;
				if(updataFloatY > screenHeight-statusBarHeight-floatSize)
					updataFloatY = screenHeight - statusBarHeight - floatSize;
				updataFloatLocation(updataFloatX,updataFloatY);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			downX = event.getRawX();
			downY = event.getRawY();
			// Subtracting the down offset keeps the touched point at the same place inside the
			// icon while it moves.
			updataFloatX = downX-startX;
			updataFloatY = downY-startY;
			updataFloatLocation(updataFloatX,updataFloatY);
			break;
		}
		return super.onTouchEvent(event);
	}
	
	
	private void updataFloatLocation(float updataFloatX,float updataFloatY){
		MyWindowManager.updataFloatLocation(updataFloatX,updataFloatY);
	}
	
}
