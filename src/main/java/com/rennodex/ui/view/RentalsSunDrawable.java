/*
 * Draws the pull-to-refresh header art: a sky bitmap, a rotating sun and a row of buildings, in
 * that order, on a canvas shifted down by headerHeight minus the pull offset. The header view
 * passes in the pull position through offsetTopAndBottom and the over-drag fraction through
 * setPullPercent. Each draw method turns those values into scale and translation on the one shared
 * Matrix, which it resets first. During a refresh, start runs an endless one-second Animation on
 * the parent view, and its frames call setRotate to spin the sun. stop clears that animation and
 * sets pull and rotation back to zero.
 */
package com.rennodex.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.rennodex.R;

import in.srain.cube.views.ptr.util.PtrLocalDisplay;

public class RentalsSunDrawable extends Drawable implements Animatable {

    private Context mContext;

    private Animation mAnimation;
    private View mParent;
    private Matrix mMatrix;
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    private Bitmap backgroundBitmap;
    private Bitmap sunBitmap;
    private Bitmap foregroundBitmap;
    private int drawHeight;
    private int screenWidth;


    private int headerHeight;

    private int sunBaseSize = 100;
    private float centerX;
    private float centerY;

    /** pull percent of the whole pull */
    private float pullPercent = 0;
    /** rotate percent of the rotate */
    private float rotation = 0;
    /** current distance of the pull to offset */
    private int topOffset;
    /** sky background top offset */
    private float topShift;

    private boolean running = false;
    /** start y offset of the foreground */
    private float startY;
    /** end y offset of the foreground */
    private float endY;

    /** bounce factor of the background */
    private float bounceOffset;
    /** wave factor of the foreground */
    private float waveOffset;

    private int sunSize;

    public RentalsSunDrawable(Context context, View parent) {
        mContext = context;
        mParent = parent;
        mMatrix = new Matrix();

        initDimensions();
        loadBitmaps();
        createAnimation();
    }

    private Context getContext() {
        return mContext;
    }

    private void initDimensions() {
        PtrLocalDisplay.init(mContext);
        headerHeight = PtrLocalDisplay.dp2px(120);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // On a 1080 px wide screen the sky is 702 px tall, topShift is about -196.6 and sunSize is
        // 237.
        drawHeight = (int) (screenWidth * 0.65f);
        topShift = -drawHeight * 0.28f;
        bounceOffset = PtrLocalDisplay.dp2px(15);
        sunSize = (int) (screenWidth * 0.22f);
        // add headerHeight because it's draw at the bottom
        startY = headerHeight - sunSize * 1.2f + headerHeight * 0.42f;
        // endY lies sunSize * 0.1 above startY. If headerHeight is 360 and sunSize is 237, startY
        // is 226.8 and endY is 203.1.
        endY = headerHeight - sunSize * 1.3f + headerHeight * 0.42f;
        waveOffset = PtrLocalDisplay.dp2px(10);

        centerX = screenWidth * 0.3f;
        centerY = 0.5f * headerHeight;

        topOffset = 0;
    }

    private void loadBitmaps() {
        backgroundBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sky);
        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, screenWidth, drawHeight, true);
        foregroundBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.buildings);
        // The buildings get the same height formula as sunSize, and drawForeground relies on that
        // when it centres its scaling.
        foregroundBitmap = Bitmap.createScaledBitmap(foregroundBitmap, screenWidth, (int) (screenWidth * 0.22f), true);
        sunBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sun);
        // The sun bitmap is a fixed 100 px square on every screen, independent of sunSize.
        sunBitmap = Bitmap.createScaledBitmap(sunBitmap, sunBaseSize, sunBaseSize, true);
    }

    /**
     * The main update method
     * @param offset the main offset last down, move, up event
     */
    public void offsetTopAndBottom(int offset) {
        // draw translates by headerHeight minus this offset, so with no pull the art sits one
        // header height down and rises as the content is pulled.
        topOffset = offset;
        invalidateSelf();
    }

    /** main draw */
    @Override
    public void draw(Canvas c) {
        // Save and restore keep the translation from carrying over into whatever the host view
        // draws afterwards.
        int saveCount = c.save();
        c.translate(0, headerHeight - topOffset);
        drawBackground(c);
        drawSun(c);
        drawForeground(c);
        c.restoreToCount(saveCount);
    }

    private void drawBackground(Canvas canvas) {
        // draw background
        final Matrix matrix = mMatrix;
        matrix.reset();

        // b is how far the pull has gone past one header height. Adding it cancels the canvas
        // translation beyond that point, so the sky then stays fixed in place.
        int b = Math.max(0, topOffset - headerHeight);
        float p = Math.min(1, Math.abs(pullPercent));
        float scale = 1.05f;
        final float startScaleOffset = 0.3f;
        final float endScale = 1.0f;
        // Scale stays at 1.05 up to 30% pull and then shrinks linearly to 1.0 at full pull. At p =
        // 0.65 it is 1.05 - 0.5 * 0.05 = 1.025.
        if (p - startScaleOffset > 0) {
            scale -= (p - startScaleOffset) / (1 - startScaleOffset) * (1.05f - endScale);
        }

        // Shifting back by half the size gained makes the bitmap scale about its centre instead of
        // its top-left corner.
        float dx = - (screenWidth * scale - screenWidth) / 2;
        float dy = 50 + topShift - drawHeight * (scale - 1) / 2 + p * bounceOffset;

        matrix.postScale(scale, scale);
        matrix.postTranslate(dx, b + dy);

        canvas.drawBitmap(backgroundBitmap, matrix, null);
    }

    private void drawForeground(Canvas canvas) {
        // draw foreground
        final Matrix matrix = mMatrix;
        matrix.reset();

        int b = Math.max(0, topOffset - headerHeight);
        float p = Math.min(1, Math.abs(pullPercent));
        float scale = 1.2f;
        float y = startY;
        float scaleOffset = 0;
        final float startScaleOffset = 0.3f;
        final float endScale = 1.3f;
        // Past 30% pull the buildings grow from 1.2 toward 1.3 and rise from startY toward endY.
        // At p = 0.65 the factor is 0.5, the scale is 1.25 and the wave offset is half of
        // waveOffset. Below 30% the offset grows from 0 to waveOffset, so the buildings first dip
        // down and then come back up.
        if (p - startScaleOffset > 0) {
            // scale up
            scale += (p - startScaleOffset) / (1 - startScaleOffset) * (endScale - scale);
            final float factor = (p - startScaleOffset) / (1 - startScaleOffset);
            y -= (endY - startY) * factor;
            // wave down <-> up
            scaleOffset = (1 - factor) * waveOffset;
        } else {
            scaleOffset = p / startScaleOffset * waveOffset;
        }

        float dx = - (screenWidth * scale - screenWidth) / 2;
        float dy = y + b + scaleOffset - sunSize * (scale - 1) / 2;

        matrix.postScale(scale, scale);
        matrix.postTranslate(dx, dy);

        canvas.drawBitmap(foregroundBitmap, matrix, null);
    }

    private void drawSun(Canvas canvas) {
        final Matrix matrix = mMatrix;
        matrix.reset();

        float sc = 1.2f;
        float endSc = 1.5f;

        float offset = sunBaseSize / 2;

        float p = pullPercent;
        // Over-drag past 100% is damped to a tenth, so p = 2 becomes 1.1.
        if (p > 1) {
            p = (p + 9) / 10;
        }
        float x = centerX;
        // The sun starts half a header below centerY at p = 0 and reaches centerY at p = 1.
        float y = centerY + headerHeight / 2 * (1 - p);

        float startScaleOffset = 0.3f;

        float px = x + offset;
        float py = y + offset;

        // Past 30% pull the sun shrinks toward 0.75 at full pull and moves down by (1 - scaleTemp)
        // * y. px and py follow the centre of the scaled bitmap so that it rotates in place.
        if (p - startScaleOffset > 0) {
            // offset translate
            float factor = (p - startScaleOffset) / (1 - startScaleOffset);
            float scaleTemp = 1 - factor * 0.25f;
            matrix.preTranslate(offset - offset * scaleTemp + x, (2 - scaleTemp) * y);
            matrix.preScale(scaleTemp, scaleTemp);

            px = x + offset;
            py = (2 - scaleTemp) * y + offset * scaleTemp;

            sc += factor * (endSc - sc);
        } else {
            matrix.postTranslate(x, y);
        }


        // While refreshing, the sun makes one counter-clockwise turn per animation cycle. While
        // pulling, it turns clockwise by sc times the pull. At p = 0.3 that is 1.2 * 360 * 0.3 =
        // 129.6 degrees.
        int dir = running ? -360 : 360;
        matrix.postRotate((running ? 1 : sc) * (dir * rotation), px, py);

        canvas.drawBitmap(sunBitmap, matrix, null);
    }

    public void setPullPercent(float p) {
        pullPercent = p;
        setRotate(p);
    }

    public void setRotate(float percent) {
        rotation = percent;
        // Invalidating the host view and the drawable's callback makes the new rotation appear on
        // the next frame.
        mParent.invalidate();
        invalidateSelf();
    }

    public void resetOriginals() {
        setPullPercent(0);
        setRotate(0);
    }

    @Override
    public void setBounds(int l, int t, int r, int b) {
        // The bottom passed in is ignored, and the height is forced to drawHeight.
        super.setBounds(l, t, r, t + drawHeight);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void start() {
        // reset makes each refresh start from rotation 0. Setting running reverses the spin and
        // removes the pull-based multiplier.
        mAnimation.reset();
        running = true;
        mParent.startAnimation(mAnimation);
    }

    @Override
    public void stop() {
        mParent.clearAnimation();
        running = false;
        resetOriginals();
    }

    private void createAnimation() {
        mAnimation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // interpolatedTime runs linearly from 0 to 1 each second and then restarts, which
                // gives one full turn per second.
                setRotate(interpolatedTime);
            }
        };
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.RESTART);
        mAnimation.setInterpolator(LINEAR_INTERPOLATOR);
        mAnimation.setDuration(1000);
    }

    public int getHeaderHeight() {
        return headerHeight;
    }
}
