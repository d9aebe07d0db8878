/*
 * An EditText whose height is forced to fit its text when the view is rotated, while drawing is
 * left to EditText.
 */
package com.rennodex.ui.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.widget.EditText;

@SuppressWarnings("unused")
public class YoukaTitleView extends EditText {

    @SuppressLint("NewApi")

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float rotation = getRotation();
        // The height is width times sin(rotation) plus text size times scaleY. For example, width
        // 200 at 30° with text size 40 and scale 1 gives 100+40=140.
        double height = (int) (getWidth() * Math.sin(Math.toRadians(rotation))) + getTextSize() * getScaleY();
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)height + getPaddingTop() + getPaddingBottom(),
                MeasureSpec.EXACTLY));
    }

    protected YoukaTitleView() {
        super(null);
    }

}
