/*
 * A RelativeLayout that paints a diagonal ribbon across its top-left corner with a short text tag
 * written along it. The three setters store the tag text, ribbon colour or text colour and call
 * invalidate, so the next onDraw uses the new value. init sets the colours from resources and a
 * fixed 40 px stroke. onDraw strokes a straight path from the left edge to the top edge and then
 * draws the tag along that same path.
 */
package com.rennodex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.rennodex.R;

public class MyStoryItemView extends RelativeLayout {
    private Paint textPaint;
    private Rect textBounds;
    private Paint mPaint;
    private int strokeWidth;
    private static final float sqrtTwo = (float) Math.sqrt(2);
    private Point startPoint;
    private Point endPoint;
    private Path path;
    private boolean enabled = false;
    private String channelTag;
    private int textSize = 20;
    private int tagBackgroundColor;
    private int tagTextColor;

    public MyStoryItemView(Context context) {
        super(context);
        init();
    }

    public MyStoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyStoryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setChannelTag(String channelTag) {
        this.channelTag = channelTag;
        invalidate();
    }

    public void setTagBackgroundColor(int color) {
        this.tagBackgroundColor = color;
        invalidate();
    }

    public void setTagTextColor(int color) {
        this.tagTextColor = color;
        invalidate();
    }

    private void init() {
        // The ribbon is drawn in onDraw, which a layout without a background otherwise skips.
        setWillNotDraw(false);
        strokeWidth = 40;
        enabled = true;
        textPaint = new Paint();
        mPaint = new Paint();

        tagBackgroundColor = this.getResources().getColor(R.color.color_channel_tag_immersive);

        textBounds = new Rect();
        path = new Path();
        tagTextColor = getResources().getColor(R.color.white);

        startPoint = new Point();
        endPoint = new Point();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing when the tag is null or empty, or when the stroke width is zero or less.
        if (channelTag == null || strokeWidth <= 0 || !enabled || !(channelTag.length() > 0)) {
            return;
        }
        // With the 40 px stroke both sides are 80 px, so the ribbon runs from (0, 80) to (80, 0)
        // at 45 degrees.
        float cornerWidth = strokeWidth * 2;
        float cornerHeight = strokeWidth * 2;
        textPaint.setTextSize(textSize);

        // Tags over five characters keep their first four plus an ellipsis, so "Travelling"
        // becomes "Trav...". The shortened text is written back into channelTag, so later draws
        // and reads see it.
        if (channelTag.length() > 5) {
            channelTag = channelTag.substring(0, 4) + "...";
        }

        textPaint.getTextBounds(channelTag, 0, channelTag.length() < 5 ? channelTag.length() : 5, textBounds);

        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setColor(tagBackgroundColor);
        // A square cap extends the 40 px band half a stroke past both ends of the line, so the
        // ribbon reaches fully across the corner instead of stopping short at the edges.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setStrokeWidth(strokeWidth);

        startPoint.x = 0;
        startPoint.y = (int) cornerHeight;
        endPoint.x = (int) cornerWidth;
        endPoint.y = 0;

        // The same Path object is reused on every draw, so it must be cleared before the new line
        // is added or the segments would pile up.
        path.reset();
        path.moveTo(startPoint.x, startPoint.y);
        path.lineTo(endPoint.x, endPoint.y);

        canvas.drawPath(path, mPaint);


        // Text colour and size are set just before drawing the text, so changes made through
        // setTagTextColor take effect on the next frame.
        textPaint.setColor(tagTextColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        // The line is cornerWidth * sqrt(2) long, about 113 px for 80. Starting at half that length
        // minus half the text width centres the tag, and the vertical offset moves it onto the
        // middle of the stroke.
        canvas.drawTextOnPath(channelTag, path, (cornerWidth * sqrtTwo) / 2 - textBounds.width() / 2, textBounds.height() / 2, textPaint);
    }
}
