/*
 * A TextureView that turns away every touch.
 */
package com.rennodex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

public class YoukaVideoPreview extends TextureView {
    public YoukaVideoPreview(Context context) {
        super(context);
    }

    public YoukaVideoPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YoukaVideoPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super means neither this view nor its listeners ever see
        // a touch, so the parent can pass it to other views.
        return false;
    }

}
