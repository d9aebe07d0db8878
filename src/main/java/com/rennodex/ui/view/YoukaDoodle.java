/*
 * Stacks a title TextView and a Doodle drawing view, inflated from a layout, in one FrameLayout
 * and keeps one of them in front. topView records which one: 0 for the doodle, any other value for
 * the title. toggleTopView swaps them and lets the doodle draw only while it is in front.
 * exportImage combines a capture of the whole view, the doodle's own bitmap and a logo, scales the
 * result and writes it as a PNG. Title clicks go to TitleListener, and every touch reaching the
 * layout goes first to TouchCallBack.
 */
package com.rennodex.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rennodex.R;
import com.rennodex.ui.util.Util;
import com.rennodex.ui.view.gesture.MultiTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class YoukaDoodle extends FrameLayout implements View.OnClickListener {

    private Context mContext;
    private TextView titleView;
    private Doodle doodleView;
    /**
     * Starts at 1, so the title is in front until setTopView or toggleTopView changes it.
     */
    private int topView = 1;

    private TitleListener titleListener;

    public TitleListener getTitleListener() {
        return titleListener;
    }

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public int getTopView() {
        return topView;
    }

    public Doodle getDoodleView() {
        return doodleView;
    }

    public void setDoodleColor(int color) {
        doodleView.setColor(color);
    }

    private TouchCallBack touchCallBack;

    public void setTouchCallBack(TouchCallBack touchCallBack) {
        this.touchCallBack = touchCallBack;
    }

    /**
     * Unlike toggleTopView, this only reorders the children and leaves the doodle's enabled state
     * as it is.
     */
    public void setTopView(int top) {
        topView = top;
        if(topView == 0) {
            bringChildToFront(doodleView);
        } else {
            bringChildToFront(titleView);
        }
    }

    /**
     * A null text changes nothing. An empty text is still set but hides the title, and a non-empty
     * one shows it.
     */
    public void setTitleText(String text) {
        if (text != null) {
            if(text.length() <= 0){
                titleView.setVisibility(GONE);
            } else {
                titleView.setVisibility(VISIBLE);
            }
            titleView.setText(text);
        }
    }

    public String getTitleText() {
        return titleView.getText().toString();
    }
    public void showTitle() {
        titleView.setVisibility(VISIBLE);
    }
    public void hideTitle() {
        titleView.setVisibility(GONE);
    }

    public YoukaDoodle(Context context) {
        super(context);
        init(context);
    }

    public YoukaDoodle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YoukaDoodle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Any value other than 1 counts as the doodle being in front, so the title comes forward and
     * drawing is turned off.
     */
    public void toggleTopView() {
        if(topView == 1) {
            bringChildToFront(doodleView);
            topView = 0;
            doodleView.setEnable(true);
        } else {
            bringChildToFront(titleView);
            topView = 1;
            doodleView.setEnable(false);
        }
    }


    /**
     * Every constructor calls this. The layout must be inflated into this view before the
     * findViewById lookups can find the two children.
     */
    private void init(Context context) {
        mContext = context;

        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        inflate(getContext(), R.layout.youka_doodle, this);

        titleView = (TextView) findViewById(R.id.title_text);
        // The title gets both a MultiTouchListener and this view as click listener, so onClick can
        // pass title clicks on to titleListener.
        titleView.setOnTouchListener(new MultiTouchListener());
        titleView.setOnClickListener(this);
        doodleView = (Doodle) findViewById(R.id.draw);

        setPadding(0, 0, 0, 0);
    }

    /**
     * Draws this whole view, both children in their current order, into a new bitmap of the given
     * size. Zero width or height makes Bitmap.createBitmap throw IllegalArgumentException.
     */
    public Bitmap captureBitmap(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        this.draw(canvas);

        return bmp;
    }

    /**
     * Builds the image at view size, then scales it, e.g. a 540x960 view exported at 1080x1920
     * scales by 2. Needs a laid-out view, since zero width or height breaks the scale and bitmap
     * sizes. Writes image.png at the storage root and returns its path; when it cannot be written,
     * no image.png is left there.
     */
    public String exportImage(int finalWidth, int finalHeight) {
        int dwidth = getWidth();
        int dheight = getHeight();
        Matrix m = new Matrix();
        float sx = (float) finalWidth / dwidth;
        float sy = (float) finalHeight / dheight;
        m.postScale(sx, sy);
        Bitmap background = captureBitmap(dwidth, dheight);
        // The capture already holds the doodle as drawn on screen, and its own bitmap is then
        // drawn again over it at the same origin.
        Bitmap draw = doodleView.getBitmap(dwidth, dheight);
        Bitmap resultBitmap = Bitmap.createBitmap(dwidth, dheight, Bitmap.Config.ARGB_8888);

        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.logo3);
        // The logo's 16dp inset is applied at view size, so a scale of 2 doubles it in the
        // exported image.
        int padding = Util.dipToPx(getContext(), 16.0F);
        try {
            Canvas resultCanvas = new Canvas(resultBitmap);
            resultCanvas.drawBitmap(background, 0, 0, null);
            resultCanvas.drawBitmap(draw, 0, 0, null);
            resultCanvas.drawBitmap(logo, padding, padding, null);
            resultCanvas.save(Canvas.ALL_SAVE_FLAG);
            resultCanvas.restore();
        } catch (Exception e) {
            e.getStackTrace();
            resultBitmap = null;
        }

        File basePath = Environment.getExternalStorageDirectory();
        File fileDst = new File(basePath, "image.png");

        try {
            // Uses the full view-size result with matrix m and filtering on, so the output is
            // dwidth*sx by dheight*sy.
            Bitmap dstBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, dwidth, dheight, m, true);
            FileOutputStream out = new FileOutputStream(fileDst);
            dstBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            dstBitmap.recycle();
        } catch (IOException | IllegalArgumentException e) {
            // A zero final size, as before the video size is known, leaves no bitmap to write.
            e.printStackTrace();
            // An earlier export's image would otherwise be rendered in place of this one.
            fileDst.delete();
        } finally {
            // The three view-size bitmaps are released whether or not the write succeeded.
            resultBitmap.recycle();
            background.recycle();
            draw.recycle();
        }

        // The same path is returned on failure, so callers can only tell the outcome by checking
        // whether the file exists.
        return fileDst.toString();
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the title view are handled.
        switch (v.getId()) {
            case R.id.title_text:
                if(titleListener != null) {
                    titleListener.onTitleClick();
                }
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Fires for every event that reaches this layout, each move and up of a gesture included,
        // before the children see it.
        if(touchCallBack != null) {
            touchCallBack.onDoodleTouched();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Notified when the title view is clicked.
     */
    public interface TitleListener {

        void onTitleClick();
    }

    /**
     * Notified on every touch event dispatched to the layout.
     */
    public interface TouchCallBack {

        void onDoodleTouched();
    }
}
