/*
 * Base for hiding system UI around an anchor view. create picks SystemUiHiderBase below Honeycomb
 * and SystemUiHiderHoneycomb otherwise, and both keep the activity, view and flags in the fields
 * here. Subclasses supply setup and show.
 */
package com.rennodex.ui.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public abstract class SystemUiHider {

	protected Activity mActivity;

	protected View mAnchorView;

	protected int mFlags;

	/**
	 * Starts as a no-op listener, so subclasses can call it without a null check.
	 */
	protected OnVisibilityChangeListener visibilityListener = sDummyListener;

	public abstract void setup();

	public abstract void show();

	private static OnVisibilityChangeListener sDummyListener = new OnVisibilityChangeListener() {
		@Override
		public void onVisibilityChange(boolean visible) {
		}
	};

	public static SystemUiHider create(Activity activity, View anchorView,
			int flags) {
		int apiLevel = Build.VERSION.SDK_INT;
		// Honeycomb is API 11, so only older devices get the base implementation.
		if (apiLevel < Build.VERSION_CODES.HONEYCOMB) {
			return new SystemUiHiderBase(activity, anchorView, flags);
		} else {
			return new SystemUiHiderHoneycomb(activity, anchorView, flags);
		}
	}

	protected SystemUiHider(Activity activity, View anchorView, int flags) {
		mActivity = activity;
		mAnchorView = anchorView;
		mFlags = flags;
	}

	public static interface OnVisibilityChangeListener {
		public void onVisibilityChange(boolean visible);
	}
}
