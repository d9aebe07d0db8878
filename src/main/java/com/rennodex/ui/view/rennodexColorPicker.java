/*
 * onDraw splits the width into eight equal stripes in COLORS order, and onTouchEvent maps a lift's
 * x back to a stripe with the same arithmetic, so drawing and picking agree.
 */
package com.rennodex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colour swatches; touching one picks its colour.
 */
public class rennodexColorPicker extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, 0xFFFF9800,
            Color.YELLOW, Color.GREEN, Color.BLUE, 0xFF9C27B0};

    private final Paint paint = new Paint();
    private OnColorChangedListener listener;

    public rennodexColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = (float) getWidth() / COLORS.length;
        for (int i = 0; i < COLORS.length; i++) {
            paint.setColor(COLORS[i]);
            canvas.drawRect(i * width, 0, (i + 1) * width, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && listener != null) {
            // Example: width 800 and x 250 give 250 × 8 / 800 = 2, red; the clamp covers a finger
            // lifted outside the view.
            int index = (int) (event.getX() * COLORS.length / getWidth());
            listener.onColorChanged(COLORS[Math.max(0, Math.min(COLORS.length - 1, index))]);
        }
        // Consumes every event so that the ACTION_UP following a DOWN reaches this view.
        return true;
    }
}
