/*
 * Draws a two-state toggle from four bitmaps. A wide background and an on-image are sampled
 * through a thumb-sized window; the window's horizontal position depends on the checked state and
 * the drag offset. A shadow is laid over that, and the whole is clipped by a mask. Horizontal
 * drags become an offset, and on release the switch either snaps back or flips once past half the
 * travel; taps go through onClick to setState. Every change of the checked value notifies the
 * OnChangeListener.
 */
package com.rennodex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwitchButton extends View implements View.OnClickListener {
    private Bitmap backgroundBitmap;
    private Bitmap onBitmap;
    private Bitmap thumbBitmap;
    private Bitmap maskBitmap;

    private Rect thumbRect = null;
    private Rect srcRect = null;
    /**
     * Horizontal travel of the sampling window: background width minus thumb width.
     */
    private int maxOffset;
    /**
     * Drag distance in pixels, positive when dragging left, clamped to plus or minus maxOffset.
     */
    private int offset = 0;

    /**
     * The switch starts checked.
     */
    private boolean checked = true;
    private Paint mPaint = null;

    private float downX = 0, currentX = 0;

    private OnChangeListener changeListener = null;
    /**
     * Set when a drag went the way the current state cannot move, so that release is swallowed
     * instead of being passed on as a click.
     */
    private boolean dragBlocked = false;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.state_thumb_bg);
        onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.state_thumb_on);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.state_thumb_shaow_mask);
        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.state_thumb_mask);
        setOnClickListener(this);
        // Returning false lets every event still reach onTouchEvent.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Example: a 100 px background and a 60 px thumb give a travel of 40.
        maxOffset = backgroundBitmap.getWidth() - thumbBitmap.getWidth();
        thumbRect = new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
        srcRect = new Rect();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setAlpha(255);
        // DST_IN keeps pixels already drawn only where the mask is opaque, which cuts the layer to
        // the mask's shape.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size always equals the thumb bitmap's, whatever the parent's measure specs.
        setMeasuredDimension(thumbBitmap.getWidth(), thumbBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Checked samples the window from x 0, unchecked from x maxOffset, both shifted by
        // offset toward the other state's window. With maxOffset 40 and offset 0, unchecked uses
        // 40 to 100.
        if (offset > 0 || (offset == 0 && checked)) {
            if (srcRect != null) {
                srcRect.set(offset, 0, thumbBitmap.getWidth() + offset, thumbBitmap.getHeight());
            }
        } else if (offset < 0 || (offset == 0 && !checked)) {
            if (srcRect != null) {
                srcRect.set(maxOffset + offset, 0, backgroundBitmap.getWidth() + offset,
                        thumbBitmap.getHeight());
            }
        }

        // Draws into an offscreen layer so that the DST_IN mask affects only this view's pixels,
        // before restoreToCount composites the layer.
        int sc = canvas.saveLayer(new RectF(thumbRect), null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        // The background and the on-image share srcRect, so they slide together.
        canvas.drawBitmap(backgroundBitmap, srcRect, thumbRect, null);
        canvas.drawBitmap(onBitmap, srcRect, thumbRect, null);
        canvas.drawBitmap(thumbBitmap, 0, 0, null);
        canvas.drawBitmap(maskBitmap, 0, 0, mPaint);

        canvas.restoreToCount(sc);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        switch (event.getAction()) {
        // ACTION_DOWN falls through to default, so the superclass also sees the press.
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            dragBlocked = false;
        default:
            invalidate();
            ret = super.onTouchEvent(event);
            break;
        case MotionEvent.ACTION_MOVE:
            currentX = event.getX();
            // Dragging left gives a positive offset, which moves the checked window toward the
            // unchecked one. Example: down at 80 and now at 50 gives an offset of 30.
            offset = (int) (downX - currentX);
            // A checked switch can only be dragged left and an unchecked one only right; the other
            // direction is blocked and pinned at 0.
            if ((checked && offset < 0) || (!checked && offset > 0)) {
                dragBlocked = true;
                offset = 0;
            }
            if (Math.abs(offset) > maxOffset) {
                offset = offset > 0 ? maxOffset : -maxOffset;
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            // Example with maxOffset 40: a distance of 1 to 19 snaps back, and 21 to 40 flips.
            // Exactly 20, or 0 without a block, goes to the superclass, which can deliver a click
            // that toggles through onClick.
            if (Math.abs(offset) > 0 && Math.abs(offset) < (maxOffset / 2)) {
                offset = 0;
                invalidate();
            } else if (Math.abs(offset) > (maxOffset / 2) && Math.abs(offset) <= maxOffset) {
                offset = offset > 0 ? maxOffset : -maxOffset;
                checked = !checked;
                if (changeListener != null) {
                    // The listener is called after checked has flipped, so it sees the new value.
                    changeListener.onCheckedChanged(this, checked);
                }
                invalidate();
                offset = 0;
            } else if (offset == 0 && dragBlocked) {
                offset = 0;
                dragBlocked = false;
                break;
            } else {
                ret = super.onTouchEvent(event);
            }
            break;
        }
        return ret;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public void onClick(View view) {
        setState(!checked);
    }

    public void setState(boolean isOpen) {
        offset = isOpen ? maxOffset : -maxOffset;
        // The listener fires only when the value actually changes, and before checked is updated.
        if ((changeListener != null) && (isOpen != checked)) {
            changeListener.onCheckedChanged(this, isOpen);
        }
        checked = isOpen;
        invalidate();
        // The offset is cleared right after invalidate, which only schedules the redraw.
        offset = 0;
    }

    public interface OnChangeListener {
        void onCheckedChanged(SwitchButton buttonView, boolean isChecked);
    }
}
