/*
 * Plays a recorded video in a loop on a TextureView under a doodle layer and an editable title.
 * The video can then be rendered with the rotated video and the doodle overlaid, and either moved
 * to the public Movies folder or returned to the caller. onCreate builds the MediaPlayer and reads
 * the "path" and "degree" extras. Preparation waits until the preview's surface texture exists.
 * onPrepared records the video size in videoSize, sizes the preview and starts playback. Save and
 * confirm both go through runWithProgress. It exports the doodle at videoSize, so a render before
 * onPrepared exports at 0x0. It then posts the button's callback back on the main thread.
 */
package com.rennodex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodex.ui.ffmpeg.Processor;
import com.rennodex.ui.util.ScreenUtils;
import com.rennodex.ui.util.Util;
import com.rennodex.ui.view.YoukaDoodle;
import com.rennodex.ui.view.YoukaVideoPreview;
import com.rennodex.ui.view.rennodexColorPicker;

import java.io.File;
import java.io.IOException;

public class VideoPreviewActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener, YoukaDoodle.TitleListener, rennodexColorPicker.OnColorChangedListener {
    /**
     * Created in onCreate, released and set to null in onDestroy; preparePlayer and onDestroy
     * check for null before using it.
     */
    private MediaPlayer mediaPlayer;
    private ImageView backButton;
    private ImageView modeButton;
    private ImageView saveButton;
    private RelativeLayout containerLayout;
    private YoukaVideoPreview videoPreview;
    private ImageView clearDoodleButton;
    private ImageView confirmButton;
    YoukaDoodle doodleView;
    ImageView editButton;
    EditText titleEdit;
    Handler handler;
    /**
     * A new dialog is made on each runWithProgress call; either the posted callback or the failure
     * runnable dismisses it.
     */
    ProgressDialog progressDialog;
    String videoPath;
    String doodlePath;
    /**
     * The transpose argument in the render filter: "dir=1" when the "degree" extra is "90",
     * "dir=3" for any other value.
     */
    String rotationArg;
    /**
     * Return value of Processor.run from the latest render; only 0 lets the button callback run.
     */
    int resultCode;
    private rennodexColorPicker colorPicker;

    /**
     * Video width and height; stays {0, 0} until onPrepared fills it.
     */
    int[] videoSize = {0, 0};
    /**
     * Written on the worker thread after each render; the save and confirm callbacks read it after
     * being posted, so they see the new path.
     */
    String outputPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        mediaPlayer = new MediaPlayer();
        // When Util.isAutoPlay() is false, the preview plays muted.
        if (!Util.isAutoPlay()) {
            mediaPlayer.setVolume(0, 0);
        }
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);

        initViews();

        // Requires the extras bundle to hold "path" and "degree"; toString() on a missing value
        // throws.
        videoPath = getIntent().getExtras().get("path").toString();
        switch (getIntent().getExtras().get("degree").toString()) {
            case "90":
                rotationArg = "dir=1";
                break;
            default:
                rotationArg = "dir=3";
                break;
        }
        // Created on the main thread, so runnables posted from the render thread run on the UI
        // thread.
        handler = new Handler();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void initViews() {
        this.containerLayout = (RelativeLayout) findViewById(R.id.topContainer);
        this.videoPreview = (YoukaVideoPreview) findViewById(R.id.videoPreview);
        this.videoPreview.setSurfaceTextureListener(this);
        this.backButton = (ImageView) findViewById(R.id.backButton);

        this.doodleView = (YoukaDoodle) findViewById(R.id.doodleView);
        this.doodleView.setTitleListener(this);

        this.colorPicker = (rennodexColorPicker) findViewById(R.id.colorPicker);
        this.colorPicker.setOnColorChangedListener(this);

        this.clearDoodleButton = (ImageView) findViewById(R.id.clearDoodle);
        this.clearDoodleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doodleView.getDoodleView().clear();
            }
        });

        // A touch on the doodle while in title mode (top view 1) with the edit box focused commits
        // the title. It does the same steps as the closing branch of toggleTitleEdit.
        this.doodleView.setTouchCallBack(new YoukaDoodle.TouchCallBack() {
            @Override
            public void onDoodleTouched() {
                if (doodleView.getTopView() == 1
                        && titleEdit.hasFocus()) {
                    titleEdit.clearFocus();
                    titleEdit.setVisibility(View.INVISIBLE);
                    applyTitle(titleEdit.getText().toString());
                }
            }
        });

        this.modeButton = (ImageView) findViewById(R.id.modeButton);
        this.modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle runs first, so the branch reads the new mode: 0 means drawing, which
                // hides title editing and shows the color tools; any other value means title mode.
                doodleView.toggleTopView();
                if (doodleView.getTopView() == 0) {
                    view.setBackgroundColor(getResources().getColor(R.color.color_yellow));
                    titleEdit.setVisibility(View.INVISIBLE);
                    editButton.setVisibility(View.INVISIBLE);
                    showColorTools();
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.color_white));
                    editButton.setVisibility(View.VISIBLE);
                    showEditTools();
                }
            }
        });

        this.saveButton = (ImageView) findViewById(R.id.saveVideoButton);
        this.confirmButton = (ImageView) findViewById(R.id.confirmButton);

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });

        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Renders first, then moves outputPath to Movies; saveVideo runs on the main
                // thread because the callback is posted through handler.
                runWithProgress(new Runnable() {
                    @Override
                    public void run() {
                        saveVideo(outputPath);
                        progressDialog.dismiss();
                    }
                });
            }
        });

        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runWithProgress(new Runnable() {
                    @Override
                    public void run() {
                        // Returns the rendered file path with selectedPage 2 as RESULT_OK. The
                        // transition set right after finish() animates the exit.
                        progressDialog.dismiss();
                        Intent data = new Intent();
                        data.putExtra("path", outputPath);
                        data.putExtra("selectedPage", 2);
                        setResult(RESULT_OK, data);
                        closeActivity();
                        overridePendingTransition(R.anim.fade_in_right_to_left,
                                R.anim.fade_out_left_to_right);
                    }
                });
            }
        });

        this.titleEdit = (EditText) findViewById(R.id.titleEdit);
        // Focus drives the soft keyboard. While the box is focused, the doodle's own title is
        // hidden and shown again on blur.
        this.titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    doodleView.hideTitle();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(titleEdit, 0);
                } else {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                    doodleView.showTitle();
                }
            }
        });

        this.editButton = (ImageView) findViewById(R.id.editTitleButton);
        this.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleTitleEdit();
            }
        });
    }

    /**
     * Stops only a playing player before release; setting it to null keeps later null checks from
     * using a released player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Shows a non-cancelable progress dialog, renders the doodle and video on a worker thread,
     * then posts the callback to the main thread through handler, or, when the render fails, a
     * failure toast. Every call renders again and writes a new output file.
     */
    private void runWithProgress(final Runnable callback) {
        progressDialog = new ProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.show(getSupportFragmentManager(), "processing");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The doodle is exported at the video's pixel size, so the centered overlay lines
                // up with the frame.
                doodlePath = doodleView.exportImage(videoSize[0], videoSize[1]);
                // Each render gets a fresh file path, so repeated saves or confirms leave separate
                // files.
                String path = Util.newVideoFilePath();
                // Rotate the video and overlay the doodle image centered on it
                resultCode = new Processor(VideoPreviewActivity.this)
                        .newCommand()
                        .addInputPath(videoPath)
                        .addInputPath(doodlePath)
                        .setFilterComplex("[0:v]transpose=" + rotationArg + "[tmp],[tmp][1]overlay=(main_w-overlay_w)/2:(main_h-overlay_h)/2")
                        .setBitrate("2000000")
                        .setFrameRate("25")
                        .useDefaultEncoder()
                        .overwriteOutput()
                        .run(path);
                // Set even when resultCode is non-zero, so outputPath then names the failed
                // render's path.
                outputPath = path;
                if (callback != null) {
                    // A failed render tells the user instead of saving or returning its file.
                    handler.post(resultCode == 0 ? callback : new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(VideoPreviewActivity.this, "保存视频失败！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Moves the file into the public Movies directory under the same name, for example .../abc.mp4
     * becomes Movies/abc.mp4. It returns false without a toast when the path is not an existing
     * file, and shows a failure toast when renameTo fails.
     */
    public boolean saveVideo(String videoPath) {
        File videoFile = new File(videoPath);
        boolean result = false;
        if (videoFile.exists() && videoFile.isFile()) {
            String saveDirPath = Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_MOVIES).getAbsolutePath();

            File saveDir = new File(saveDirPath);
            // mkdirs creates missing parent folders too; its result is not checked, so a failure
            // shows up only through renameTo.
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            result = videoFile.renameTo(new File(saveDirPath + File.separator + videoFile.getName()));
            if (result) {
                Toast.makeText(this, "视频保存到：" + saveDirPath + File.separator + videoFile.getName(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "保存视频失败！", Toast.LENGTH_SHORT).show();
            }

        }
        return result;
    }

    final void closeActivity() {
        finish();
    }

    final void applyTitle(String title) {
        doodleView.setTitleText(title);
    }

    private void showTitle(TextView tv) {
        tv.setText(doodleView.getTitleText());
    }

    /**
     * Focus on the edit box is the open or closed state. Opening shows the box, fills it with the
     * doodle's current title and requests focus. Closing hides it and writes the typed text back
     * to the doodle.
     */
    final void toggleTitleEdit() {
        if (titleEdit.hasFocus()) {
            titleEdit.clearFocus();
            titleEdit.setVisibility(View.INVISIBLE);
            applyTitle(titleEdit.getText().toString());
        } else {
            titleEdit.setVisibility(View.VISIBLE);
            titleEdit.requestFocus();
            showTitle(titleEdit);
        }
    }

    /**
     * Reads the same "path" extra as videoPath. On IOException the trace is printed and the player
     * stays unprepared, so playback never starts.
     */
    private void preparePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDataSource(getIntent().getStringExtra("path"));
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restarting on completion makes the preview loop.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.start();
    }

    public void showEditTools() {
        this.confirmButton.setVisibility(View.VISIBLE);
        this.saveButton.setVisibility(View.VISIBLE);
        this.colorPicker.setVisibility(View.GONE);
        this.clearDoodleButton.setVisibility(View.GONE);
    }

    public void showColorTools() {
        this.confirmButton.setVisibility(View.GONE);
        this.saveButton.setVisibility(View.GONE);
        this.colorPicker.setVisibility(View.VISIBLE);
        this.clearDoodleButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onColorChanged(int color) {
        doodleView.setDoodleColor(color);
    }

    /**
     * Fits the preview to the screen width and scales the height to keep the aspect ratio. For
     * example, on a 1080 wide screen a 720x1280 video gives 1080*1280/720 = 1920. Multiplying
     * before dividing keeps integer precision. Zero sizes are skipped, so no division by zero
     * happens.
     */
    private void adjustVideoLayout(int videoWidth, int videoHeight, MediaPlayer media) {
        if (videoHeight != 0 && videoWidth != 0) {
            int screenWidth = ScreenUtils.getScreenWidth(this);
            int height = screenWidth * videoHeight / videoWidth;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoPreview.getLayoutParams();
            params.width = screenWidth;
            params.height = height;
            videoPreview.setLayoutParams(params);

            // Requires a "mirrored" extra whenever the video has a size; "1" flips the preview.
            if (getIntent().getExtras().get("mirrored").toString().equals("1")) {
                mirrorPreview(ScreenUtils.getScreenWidth(this));
            }
        }
    }

    /**
     * Stores the size for the later doodle export before sizing the layout.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        videoSize[0] = mp.getVideoWidth();
        videoSize[1] = mp.getVideoHeight();
        adjustVideoLayout(videoSize[0], videoSize[1], mp);

        mp.start();
    }

    /**
     * Playback setup waits for this callback because the player needs a Surface built on the
     * preview's texture.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Surface s = new Surface(surface);
        mediaPlayer.setSurface(s);
        preparePlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Only relays out the preview; videoSize keeps the values from onPrepared.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        adjustVideoLayout(width, height, mp);
    }

    /**
     * Tapping the drawn title opens or closes the edit box, the same as the edit button.
     */
    @Override
    public void onTitleClick() {
        toggleTitleEdit();
    }

    /**
     * Scaling x by -1 and then moving right by width maps each x to width - x. For width 1080, x=0
     * goes to 1080 and x=1080 goes to 0, so the image flips in place. Only the preview is flipped;
     * the render filter has no flip.
     */
    public void mirrorPreview(int width) {
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        matrix.postTranslate(width, 0);
        videoPreview.setTransform(matrix);
    }
}
