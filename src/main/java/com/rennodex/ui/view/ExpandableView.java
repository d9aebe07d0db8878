/*
 * The constructor builds the whole tree in code, a vertical layout holding a clickable header row
 * over a content column, so no layout file is inflated. In the header, the title takes the free
 * width beside a 40 dp square avatar; callers then set background and title through setupHeader
 * and add children with addContentView. Content visibility is the only expansion state: isExpanded
 * reads it, expand sets it, and onClick flips it between VISIBLE and GONE.
 */
package com.rennodex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennodex.ui.util.Util;

/**
 * A header (background, title, avatar) over a content area that a tap on the header shows or
 * hides.
 */
public class ExpandableView extends LinearLayout implements View.OnClickListener {

    private final LinearLayout header;
    private final TextView titleView;
    private final ImageView avatarView;
    private final LinearLayout content;

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = Util.dipToPx(context, 12);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, padding, padding, padding);
        header.setOnClickListener(this);
        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        // Width 0 with weight 1 lets the title fill whatever the avatar leaves.
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        avatarView = new ImageView(context);
        int size = Util.dipToPx(context, 40);
        header.addView(avatarView, new LayoutParams(size, size));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setupHeader(int backgroundRes, int titleRes, boolean expanded) {
        header.setBackgroundResource(backgroundRes);
        titleView.setText(titleRes);
        // GONE rather than INVISIBLE, so a collapsed view takes no height.
        content.setVisibility(expanded ? VISIBLE : GONE);
    }

    public void setAvatar(String url) {
        ImageLoader.getInstance().displayImage(url, avatarView);
    }

    public void addContentView(View view) {
        content.addView(view);
    }

    public boolean isExpanded() {
        return content.getVisibility() == VISIBLE;
    }

    public void expand() {
        content.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        content.setVisibility(isExpanded() ? GONE : VISIBLE);
    }
}
