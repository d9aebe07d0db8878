/*
 * Between events it keeps the last raw pointer position, the last two-finger angle and whether the
 * gesture has moved. Dragging uses raw screen coordinates, because the view's own coordinates
 * shift as it moves; rotation uses pointers 0 and 1 in view coordinates.
 */
package com.rennodex.ui.view.gesture;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger and turns it with two. A drag is consumed when the
 * finger lifts, so only a tap reaches the view's click listener.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private float lastX;
    private float lastY;
    private float lastAngle;
    private boolean moved;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float angle = angle(event);
                    // Adds only the change since the last event; fingers going from 30° to 45°
                    // turn the view by 15°.
                    view.setRotation(view.getRotation() + angle - lastAngle);
                    lastAngle = angle;
                } else {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                // Any nonzero step marks the gesture as a drag, and the flag stays set until the
                // next ACTION_DOWN.
                moved = moved || Math.abs(event.getRawX() - lastX) + Math.abs(event.getRawY() - lastY) > 0;
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    view.setPressed(false);
                    return true;
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event to the view, including its click on a tap.
        return false;
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
