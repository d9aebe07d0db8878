/*
 * Maps the flag bits to View system UI flags when constructed; setup then registers a listener
 * that follows system visibility changes, informs visibilityListener and records visible. show
 * reapplies showFlags to the anchor view.
 */
package com.rennodex.ui.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SystemUiHiderHoneycomb extends SystemUiHiderBase {

	int showFlags = 0;

	private int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
	
	int visibilityMask = View.SYSTEM_UI_FLAG_LOW_PROFILE;

	protected SystemUiHiderHoneycomb(Activity activity, View anchorView,
			int flags) {
		super(activity, anchorView, flags);

		// fullscreen flag
		if ((mFlags & 2) != 0) {
			showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		// hide-navigation flag (includes fullscreen)
		if ((mFlags & 6) != 0) {
			showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			visibilityMask |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
	}

	private View.OnSystemUiVisibilityChangeListener visibilityChangeListener = new View.OnSystemUiVisibilityChangeListener() {
		@Override
		public void onSystemUiVisibilityChange(int vis) {

			// Counts as hidden when any masked bit is set: low profile always, and hide-navigation
			// only when flag bit 2 or 4 was given.
			if ((visibilityMask & vis) != 0) {
				// Before Jelly Bean the action bar and the window fullscreen flag are toggled by
				// hand alongside the system bars.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					mActivity.getActionBar().hide();
					mActivity.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}

				visibilityListener.onVisibilityChange(false);
				visible = false;
			} else {
				mAnchorView.setSystemUiVisibility(showFlags);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					mActivity.getActionBar().show();
					mActivity.getWindow().setFlags(0,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}

				visibilityListener.onVisibilityChange(true);
				visible = true;
			}

		}
	};

	@Override
	public void setup() {
		mAnchorView.setOnSystemUiVisibilityChangeListener(visibilityChangeListener);

	}

	@Override
	public void show() {

		mAnchorView.setSystemUiVisibility(showFlags);
	}

	/**
	 * Starts true and is updated only by the visibility listener; show does not change it.
	 */
	boolean visible = true;
}
