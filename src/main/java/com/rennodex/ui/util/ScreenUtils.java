/*
 * Reads the default display's size in pixels through WindowManager; the private constructor
 * throws, so the class is used only through its static methods.
 */
package com.rennodex.ui.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
	private ScreenUtils(){
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	
	/**
	 * 获得屏幕宽度
	 */
	public static int getScreenWidth(Context context){
		if(context == null){
			// A null context yields a width of 0 rather than an exception.
			return 0;
		}
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		// Fills a fresh DisplayMetrics each call, so a rotation is reflected on the next call.
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
	
	/**
	 * 获得屏幕高度
	 */
	public static int getScreenHeight(Context context){
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.heightPixels;
	}
}
