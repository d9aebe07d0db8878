/*
 * Builds one list row: a vertical LinearLayout that inflates live_item_view into itself and
 * exposes its cover image, name text and loading bar through setters. Covers are fetched through
 * the Universal Image Loader singleton.
 */
package com.rennodex.ui.view;

import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennodex.R;

public class LiveItemView extends LinearLayout {

    private View mRootView;
    private ImageView mCoverView;
    private TextView mHotNameView;
    private ContentLoadingProgressBar mLoadingBar;
    private boolean mVideoReady = false;

    public LiveItemView(Context context) {
        super(context);
        init();
    }

    public void setVideoReady(boolean isReady) {
        mVideoReady = isReady;
        // The bar shows until the video is ready.
        if (isReady) {
            mLoadingBar.hide();
        } else {
            mLoadingBar.show();
        }
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Padding is 20 raw pixels on each side.
        setPadding(20, 20, 20, 20);

        // With this view as root, the layout is attached here and the call returns this view, so
        // the lookups below search its children.
        mRootView = inflate(getContext(), R.layout.live_item_view, this);
        mLoadingBar = (ContentLoadingProgressBar)mRootView.findViewById(R.id.loading_bar);
        mHotNameView = (TextView)mRootView.findViewById(R.id.hot_name_view);
        mCoverView = (ImageView)mRootView.findViewById(R.id.cover_view);
    }

    public void loadCover(String imageUrl) {
        // A null or empty URL leaves the current cover unchanged.
        if (null != imageUrl && imageUrl.length() > 0) {
            ImageLoader.getInstance().displayImage(imageUrl, mCoverView);
        }
    }

    public void setHotName(String name) {
        mHotNameView.setText(name);
    }

    public String getHotName() {
        return mHotNameView.getText().toString();
    }
}
