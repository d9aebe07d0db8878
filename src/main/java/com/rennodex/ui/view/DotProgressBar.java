/*
 * Draws a row of dots that fills the measured width, plus an optional highlighted dot at
 * mCurrentIndex. onMeasure sets the height to one dot plus vertical padding and uses the inner
 * width to work out the dot count and a leftover offset that centers the row; onDraw places each
 * dot in its slot. DotProgressBarTicker advances mCurrentIndex and reposts itself, reading
 * mHandler and mRunnable as package-visible fields. When the drawable flags are set, drawables
 * replace the painted circles.
 */
package com.rennodex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class DotProgressBar extends View {
    private int mColor;
    private int mActiveColor;
    private boolean mShowActive;
    private boolean mUseDrawable;
    private boolean mUseActiveDrawable;

    private Drawable mDrawable;
    private Drawable mActiveDrawable;

    private float mDotSpacing;
    private float mDotSize;

    int mDotCount;
    private int mStartOffset;
    int mFrameDelay;
    int mCurrentIndex;
    private Paint mPaint;

    Handler mHandler;
    Runnable mRunnable;

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // White 10dp dots, 6dp apart.
        float density = getResources().getDisplayMetrics().density;
        mDotSize = 10 * density;
        mDotSpacing = 6 * density;
        mColor = Color.WHITE;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < mDotCount; i++) {
            // Each dot owns a slot of size plus spacing and starts half a gap into it: with 20 px
            // dots, 12 px gaps, offset 5 and no padding, dot 0 starts at 11 and dot 1 at 43.
            int start = (int) (getPaddingLeft() + mStartOffset + mDotSpacing/2 + i * (mDotSpacing + mDotSize));
            if (mUseDrawable) {
                mDrawable.setBounds(start, getPaddingTop(), (int)(start + mDotSize), getPaddingTop() + (int)mDotSize);
                mDrawable.draw(canvas);
            } else {
                mPaint.setColor(mColor);
                canvas.drawCircle(start+mDotSize/2, getPaddingTop()+mDotSize/2, mDotSize/2, mPaint);
            }
        }

        if (mShowActive) {
            // Uses the same slot formula, so the active dot is drawn over the plain dot at
            // mCurrentIndex.
            int start = (int)(getPaddingLeft() + mStartOffset + mDotSpacing/2 + mCurrentIndex*(mDotSpacing + mDotSize));
            if (mUseActiveDrawable) {
                mActiveDrawable.setBounds(start, getPaddingTop(), (int) (start + mDotSize), getPaddingTop() + (int) mDotSize);
                mActiveDrawable.draw(canvas);
            } else {
                mPaint.setColor(mActiveColor);
                canvas.drawCircle(start+mDotSize/2, getPaddingTop()+mDotSize/2, mDotSize/2, mPaint);
            }
        }
    }

    /**
     * @see android.view.View#measure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);


        //Account for padding
        int xpad = getPaddingLeft() + getPaddingRight();
        int ypad = getPaddingTop() + getPaddingBottom();

        desiredWidth = desiredWidth - xpad;
        desiredHeight = desiredHeight - ypad;

        // Height ignores the spec and becomes one dot plus vertical padding; width keeps the spec
        // size.
        desiredHeight = (int)mDotSize + ypad;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), desiredHeight);

        mDotCount = computeDotCount(desiredWidth);
    }

    private int computeDotCount(int width) {
        // Counts the whole slots that fit and uses half the leftover as the left offset: a 330 px
        // inner width and 32 px slots give 10 dots and an offset of 5.
        int dotCount = (int) (width / (mDotSize + mDotSpacing));
        mStartOffset = (int) ((width % (mDotSize + mDotSpacing)) / 2);
        return dotCount;
    }

}
