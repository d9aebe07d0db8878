/*
 * An ImageView that paints its bitmap as a circle with zero, one or two ring borders. Border width
 * and the two ring colours come from XML attributes, where -1 marks a colour as unset. onDraw
 * takes the radius from the smaller side of the view, minus the space the rings need, and strokes
 * the rings. It then asks toCircle for a square, scaled, circle-masked copy of the bitmap and
 * draws it centred. Only BitmapDrawable content is drawn; any other drawable leaves the view
 * empty.
 */
package com.rennodex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rennodex.R;

public class RoundImageView extends ImageView {

	private Context mContext;
	private int borderWidth = 0;
	/**
	 * -1 is also opaque white, so a ring colour set to white is treated the same as no ring.
	 */
	private int unsetColor = -1;
	private int innerColor = 0, outerColor = 0;
	private int defaultWidth = 0;
	private int defaultHeight = 0;

	public RoundImageView(Context context) {
		super(context);
		mContext = context;

	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setCustomAttributes(attrs);

	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		setCustomAttributes(attrs);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	private void setCustomAttributes(AttributeSet attrs) {

		TypedArray a = mContext.obtainStyledAttributes(attrs,
				R.styleable.roundedimageview);
		// Missing attributes give a zero border and unset colours, which produces a plain circle.
		borderWidth = a.getDimensionPixelSize(
				R.styleable.roundedimageview_border_thickness, 0);
		innerColor = a.getColor(
				R.styleable.roundedimageview_border_inside_color, unsetColor);
		outerColor = a.getColor(
				R.styleable.roundedimageview_border_outside_color, unsetColor);
		a.recycle();
	}


	@Override
	protected void onDraw(Canvas canvas) {


		Drawable drawable = getDrawable();
		// Returns without drawing for a view with no image or no size yet.
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		measure(0, 0);
		if (!(drawable instanceof BitmapDrawable))
			return;
		Bitmap b = ((BitmapDrawable) drawable).getBitmap();

		// Works on a mutable ARGB_8888 copy, which toCircle recycles afterwards.
		Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
		

		// The first laid-out size is kept and reused by every later draw and by drawBorder.
		if (defaultWidth == 0) {
			defaultWidth = getWidth();
		}
		if (defaultHeight == 0) {
			defaultHeight = getHeight();
		}

		int radius = 0;

		// Example for a 200x160 view with a 10 px border: radius 80 with no colour set; 70 with
		// one colour, its ring centred at 75 so the stroke spans 70 to 80; 60 with both colours,
		// rings centred at 65 and 75.
		if (outerColor == unsetColor && innerColor == unsetColor) {
			radius = (defaultWidth < defaultHeight ? defaultWidth : defaultHeight) / 2;
		
		} else if (outerColor == unsetColor && innerColor != unsetColor) {
			radius = (defaultWidth < defaultHeight ? defaultWidth : defaultHeight) / 2 - borderWidth;
			drawBorder(canvas, radius + borderWidth / 2,innerColor);
		} else if (outerColor != unsetColor && innerColor == unsetColor) {
			radius = (defaultWidth < defaultHeight ? defaultWidth : defaultHeight) / 2 - borderWidth;
			drawBorder(canvas, radius + borderWidth / 2,outerColor);
		} else {
			radius = (defaultWidth < defaultHeight ? defaultWidth : defaultHeight) / 2 - borderWidth * 2;
			drawBorder(canvas, radius + borderWidth / 2,outerColor);	
			drawBorder(canvas, radius + borderWidth + (borderWidth / 2),innerColor);					
		}

		Bitmap roundBitmap = toCircle(bitmap, radius);		
		// The offsets centre the square of side 2 * radius in the view.
		canvas.drawBitmap(roundBitmap, defaultWidth / 2 - radius, defaultHeight
				/ 2 - radius, null);
	}

	public Bitmap toCircle(Bitmap bitmap, int radius) {

		// From here on radius holds the diameter, which is the side of the square output.
		radius *= 2;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap i = bitmap;
		// A non-square bitmap is centre-cropped to a square of its shorter side. For 300x400, cy =
		// 50, so rows 50 to 349 are kept.
		if (height > width) {
			int cy = (height - width) / 2;
			i = Bitmap.createBitmap(bitmap, 0, cy, width, width);
		} else if (height < width) {
			int cx = (width - height) / 2;
			i = Bitmap.createBitmap(bitmap, cx, 0, height, height);
		}
		Bitmap cropped = i;
		if (i.getWidth() != radius || i.getHeight() != radius) {
			i = Bitmap.createScaledBitmap(i, radius, radius, true);
		}

		Bitmap out = Bitmap.createBitmap(i.getWidth(), i.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);

		Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, i.getWidth(), i.getHeight());

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		canvas.drawARGB(0, 0, 0, 0);

		// The disc acts as a mask: with SRC_IN, the bitmap drawn next keeps only pixels inside the
		// disc, and the corners stay transparent.
		canvas.drawCircle(i.getWidth() / 2, i.getHeight() / 2,
				i.getWidth() / 2, paint);
		

		paint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(i, rect, rect, paint);
		bitmap.recycle();
		cropped.recycle();
		i.recycle();
		return out;
	}

	private void drawBorder(Canvas canvas, int radius,int color) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		// Each ring is centred on the stored view centre, with the stroke straddling the given
		// radius.
		canvas.drawCircle(defaultWidth / 2, defaultHeight / 2, radius, paint);


	}

}
