package com.rennodex.ui;

import android.view.View;
import android.widget.TextView;

import com.rennodex.ui.util.CacheDataManager;

/**
 * Clear button of the cache dialog, holding the directory it empties and the label it resets.
 */
class UserCenterFragment$5 implements View.OnClickListener {
    final UserCenterFragment fragment;
    final String cachePath;
    final TextView cacheSizeText;

    UserCenterFragment$5(UserCenterFragment fragment, String cachePath, TextView cacheSizeText) {
        this.fragment = fragment;
        this.cachePath = cachePath;
        this.cacheSizeText = cacheSizeText;
    }

    @Override
    public void onClick(View view) {
        // The label is set straight to "0M" afterwards, without measuring the folder again.
        CacheDataManager.clearDirectory(cachePath);
        cacheSizeText.setText("0M");
    }
}
