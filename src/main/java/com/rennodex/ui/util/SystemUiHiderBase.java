package com.rennodex.ui.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * System UI hider for API levels before 11, which only have the window's fullscreen flag.
 */
public class SystemUiHiderBase extends SystemUiHider {

	protected SystemUiHiderBase(Activity activity, View anchorView, int flags) {
		super(activity, anchorView, flags);
	}

	@Override
	public void setup() {
	}

	@Override
	public void show() {
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		visibilityListener.onVisibilityChange(true);
	}
}
