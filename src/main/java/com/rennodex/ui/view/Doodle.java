/*
 * Provides a transparent drawing surface, layered over other views, on which finger strokes are
 * recorded and replayed. While drawing is enabled, a down event starts a DoodleAction with the
 * current color and size, each move adds a point and repaints every finished stroke plus the live
 * one, and an up event appends the live stroke to mActions. undo drops the newest stroke and
 * repaints, clear repeats undo until none remain, and getBitmap replays the strokes offscreen.
 * mActions is created only in surfaceCreated, so strokes can be committed only once the surface
 * exists.
 */
package com.rennodex.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class Doodle extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mHolder = null;
    private List<DoodleAction> mActions;
    private DoodleAction mCurrentAction = null;
    /**
     * Color and size apply only to strokes started after they are set; strokes already recorded
     * keep their own.
     */
    private int mColor = Color.WHITE;
    private int mSize = 10;
    private boolean mEnabled = false;
    private Paint mPaint;

    public Doodle(Context context) {
        super(context);
        init();
    }

    public Doodle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Doodle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setEnable(boolean enable) {
        mEnabled = enable;
    }

    private void init() {
        setPadding(0, 0, 0, 0);
        setZOrderMediaOverlay(true);
        // Drawing on top with a transparent pixel format lets strokes appear over whatever lies
        // beneath the surface.
        setZOrderOnTop(true);
        mHolder = getHolder();
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mHolder.addCallback(this);
        setFocusable(false);
        mPaint = new Paint();
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setStrokeWidth(mSize);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each new surface is cleared and gets an empty stroke list, so strokes from an earlier
        // surface are dropped.
        Canvas canvas = mHolder.lockCanvas();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mHolder.unlockCanvasAndPost(canvas);
        mActions = new ArrayList<>();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled) {
            // Touches are still reported as consumed while drawing is off.
            return true;
        }

        int action = event.getAction();

        if (action == MotionEvent.ACTION_CANCEL) {
            // On cancel, the live stroke is neither committed nor dropped; the next down event
            // replaces it.
            return false;
        }

        // View-relative coordinates, as the canvas uses.
        float x = event.getX();
        float y = event.getY();
        Canvas canvas;

        // getAction is unmasked, so secondary-pointer events carry extra bits and fall to default.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startAction(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger already down when drawing was enabled starts its stroke here.
                if (mCurrentAction == null) {
                    startAction(x, y);
                }
                // The whole surface is cleared and replayed on each move, finished strokes first,
                // so the live one lands on top.
                canvas = mHolder.lockCanvas();
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                for (DoodleAction finishedAction : mActions) {
                    finishedAction.draw(canvas);
                }
                mCurrentAction.addPoint(x, y);
                mCurrentAction.draw(canvas);
                mHolder.unlockCanvasAndPost(canvas);
                break;
            case MotionEvent.ACTION_UP:
                // Commits the live stroke so that later repaints, undo and getBitmap include it.
                mActions.add(mCurrentAction);
                mCurrentAction = null;
                break;
            default:
                break;
        }
        return true;
    }

    public void startAction(float x, float y) {
        mCurrentAction = new DoodleAction(x, y, mSize, mColor);
    }

    public void setColor(int color) {
        mColor = color;
    }
    public void setSize(int size) {
        mSize = size;
    }

    public Bitmap getBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawAll(canvas, bitmap);
        return bitmap;
    }

    /**
     * Clears the canvas, replays every stroke in order, then draws the given bitmap over them with
     * mPaint.
     */
    public void drawAll(Canvas canvas, Bitmap bitmap) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (DoodleAction action : mActions) {
            action.draw(canvas);
        }
        canvas.drawBitmap(bitmap, 0, 0, mPaint);
    }

    public boolean undo() {
        if (mActions == null || mActions.size() <= 0) {
            return false;
        }
        // The newest stroke goes first, and the surface is then repainted from the remaining list.
        mActions.remove(mActions.size() - 1);
        Canvas canvas = mHolder.lockCanvas();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (DoodleAction action : mActions) {
            action.draw(canvas);
        }
        mHolder.unlockCanvasAndPost(canvas);
        return true;
    }

    /**
     * Removes every stroke, newest first.
     */
    public void clear() {
        while (undo()) {
        }
    }
}
