package com.rennodex.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke of the doodle: a path through the touched points in one colour and width.
 */
public class DoodleAction {
    private final Path path = new Path();
    private final Paint paint = new Paint();

    public DoodleAction(float x, float y, int size, int color) {
        path.moveTo(x, y);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size);
        paint.setColor(color);
    }

    public void addPoint(float x, float y) {
        path.lineTo(x, y);
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
