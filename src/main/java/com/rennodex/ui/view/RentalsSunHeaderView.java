/*
 * A View that serves as the pull-to-refresh header. It sizes itself from the drawable's header
 * height, paints RentalsSunDrawable in onDraw and forwards the PtrUIHandler callbacks to it. setUp
 * must run before any position callback, because those callbacks read mPtrIndicator, which setUp
 * creates and installs on the frame. Position changes, refresh begin and refresh complete all pass
 * the indicator's current Y and over-drag percent to the drawable, then invalidate.
 */
package com.rennodex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import in.srain.cube.views.ptr.indicator.PtrTensionIndicator;

public class RentalsSunHeaderView extends View implements PtrUIHandler {
    private RentalsSunDrawable sunDrawable;
    private PtrFrameLayout frameLayout;
    private PtrTensionIndicator mPtrIndicator;

    public RentalsSunHeaderView(Context context) {
        super(context);
        init();
    }

    public void setUp(PtrFrameLayout ptrFrameLayout) {
        frameLayout = ptrFrameLayout;
        mPtrIndicator = new PtrTensionIndicator() ;
        frameLayout.setPtrIndicator(mPtrIndicator);
    }

    private void init() {

        sunDrawable = new RentalsSunDrawable(getContext(), this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at 1.25 header heights plus padding, so a 360 px header gives 450 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(sunDrawable.getHeaderHeight() * 5 / 4 + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        // The drawable replaces the bottom given here with its own draw height.
        sunDrawable.setBounds(paddingLeft, paddingTop, paddingLeft + r - l, paddingTop + b - t);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        sunDrawable.draw(canvas);
    }




    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Reads the tension indicator installed by setUp rather than the ptrIndicator argument.
        float p = mPtrIndicator.getOverDragPercent();
        sunDrawable.offsetTopAndBottom(mPtrIndicator.getCurrentPosY());
        sunDrawable.setPullPercent(p);
        invalidate();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        sunDrawable.resetOriginals();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        sunDrawable.start();
        float p = mPtrIndicator.getOverDragPercent();
        sunDrawable.offsetTopAndBottom(mPtrIndicator.getCurrentPosY());
        sunDrawable.setPullPercent(p);
        invalidate();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        float p = mPtrIndicator.getOverDragPercent();
        // stop sets pull and rotation to zero, and the current pull is then applied again so the
        // art matches the header while it closes.
        sunDrawable.stop();
        sunDrawable.offsetTopAndBottom(mPtrIndicator.getCurrentPosY());
        sunDrawable.setPullPercent(p);
        invalidate();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Repaints this view only for its own drawable and passes any other drawable to the
        // default handling.
        if (drawable == sunDrawable) {
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }
}
