/*
 * Draws a circular capture button: a filled center circle, a stroked ring just outside it and,
 * when progress is above zero, a round-capped arc on the ring that grows clockwise from the top.
 * The constructor reads the size and color attributes first, because the paints built next take
 * their colors and widths from them. setProgress stores a value and schedules a redraw, and onDraw
 * turns progress over total into the arc's sweep. Progress is kept across state saves inside a
 * Bundle that wraps the superclass state.
 */
package com.rennodex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.rennodex.R;

/**
 * 拍摄按钮动画效果
 */
public class CaptureButton extends View {

    private float mRadius;// 中心圆半径
    private int mCircleColor;// 中心圆颜色
    private float mStrokeWidth;// 画笔宽度
    private int mRingColor;// 中心圆外环颜色
    private int mProgressColor;// 进度条颜色
    private int mProgress;// 进度值
    /**
     * Divisor that turns mProgress into a sweep angle in onDraw; with the default 100, a progress
     * of 25 gives 90 degrees.
     */
    private int mTotalProgress = 100;// 总进度值

    private int mCenterX;// 中心X坐标
    private int mCenterY;// 中心Y坐标
    private Paint mCirclePaint;// 画笔
    private Paint mRingPaint;
    private Paint mProgressPaint;// 进度条画笔
    /**
     * Derived once in initAttributes as mRadius plus half the stroke, so the arc's stroke is
     * centered on the ring: with the defaults, 60 + 10/2 = 65 px, covering 60 to 70 px.
     */
    private float mArcRadius;// 圆弧半径

    public int getTotalProgress() {
        return mTotalProgress;
    }

    /**
     * Only stored, with no redraw requested, so the new total shows at the next onDraw.
     */
    public void setTotalProgress(int totalProgress) {
        this.mTotalProgress = totalProgress;
    }

    public CaptureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);// 初始化属性
        initPaints();// 初始化画笔
    }

    // 初始化属性值
    private void initAttributes(Context context, AttributeSet attrs) {
        // Reads the CircleProgressBar attributes with no default style, so any attribute not set
        // falls back to the literal defaults below; every read must happen before recycle().
        TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
        // Defaults are raw pixels, not dp.
        mRadius = typedArray.getDimension(R.styleable.CircleProgressBar_radius, 60);
        mStrokeWidth = typedArray.getDimension(R.styleable.CircleProgressBar_strokeWidth, 10);
        mCircleColor = typedArray.getColor(R.styleable.CircleProgressBar_circleColor, 0x99424242);
        mProgressColor = typedArray.getColor(R.styleable.CircleProgressBar_progressColor, 0xFFF7F41C);
        mRingColor = typedArray.getColor(R.styleable.CircleProgressBar_ringColor,
                0x99E0E0E0);
        mArcRadius = mRadius + mStrokeWidth / 2;// 圆弧半径
        typedArray.recycle();

    }

    // 初始化画笔
    private void initPaints() {
        // 中心圆画笔
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);// 抗锯齿
        mCirclePaint.setColor(mCircleColor);
        mCirclePaint.setStyle(Paint.Style.FILL);// 填充

        // 圆环画笔
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);// 描边
        mRingPaint.setStrokeWidth(mStrokeWidth);

        // 进度条画笔
        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setColor(mProgressColor);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);// 样式为圆头

    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The center is recomputed on each draw, so it follows the current size rather than an
        // earlier layout.
        mCenterX = getWidth() / 2;
        mCenterY = getHeight() / 2;

        // 画圆
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mCirclePaint);

        // 画圆环
        canvas.drawCircle(mCenterX, mCenterY, mRadius + mStrokeWidth / 2, mRingPaint);
        
        // 画进度条
        if (mProgress > 0) {
            // Square bounds of side 2 * mArcRadius centered on the view; right and bottom work out
            // to center + mArcRadius.
            RectF rectF = new RectF();
            rectF.left = mCenterX - mArcRadius;
            rectF.top = mCenterY - mArcRadius;
            rectF.right = mCenterX - mArcRadius + 2 * mArcRadius;
            rectF.bottom = mCenterY - mArcRadius + 2 * mArcRadius;
            // Starts at -90 degrees, the top, and sweeps clockwise by progress/total of a full
            // turn: 50 of 100 gives 180 degrees.
            canvas.drawArc(rectF, -90f, (float) mProgress / (float) mTotalProgress * 360f, false,
                    mProgressPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        // postInvalidate may be called off the UI thread; the redraw then happens later on it.
        postInvalidate();// 更新UI
    }

    // 保存当前的状态
    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state together with the progress, under fixed keys that
        // onRestoreInstanceState reads back.
        Bundle state = new Bundle();
        state.putParcelable("state", super.onSaveInstanceState());
        state.putInt("progress", mProgress);
        return state;
    }

    // Restore UI state from the savedInstanceState.
    @Override
    protected void onRestoreInstanceState(Parcelable savedState) {
        if (savedState instanceof Bundle) {
            Bundle bundle = (Bundle) savedState;
            // Progress is reapplied, or 0 if it is missing, before the unwrapped superclass state
            // is restored; any other Parcelable goes to the superclass unchanged.
            setProgress(bundle.getInt("progress", 0));
            super.onRestoreInstanceState(bundle.getParcelable("state"));
        } else {
            super.onRestoreInstanceState(savedState);
        }
    }


}
