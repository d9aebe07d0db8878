/*
 * Preview, recording and the progress ring share the camera, recorder and handler fields.
 * startPreview opens camera 0 once, picks the largest preview size by Util's comparator and sets
 * the display orientation. onClick toggles between startRecording and stopRecording depending on
 * whether recorder is null. While recording, tick reposts itself every TICK_MS until the button's
 * total progress, so a clip lasts about total × 100 ms. stopRecording releases the recorder,
 * relocks the camera and passes the path, orientation and a front-facing flag as string extras;
 * onDestroyView stops any recording and releases the camera.
 */
package com.rennodex.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.rennodex.ui.util.Util;
import com.rennodex.ui.view.CaptureButton;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Camera page: previews the camera and records a video while the capture button's ring fills;
 * the recording then opens VideoPreviewActivity for result (request 1).
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback, View.OnClickListener {

    private static final String TAG = "CameraFragment";
    /** Milliseconds between two steps of the ring's progress. */
    private static final int TICK_MS = 100;

    /**
     * The same index goes to Camera.open and Camera.getCameraInfo, so both refer to one camera.
     */
    private final int cameraId = 0;
    private Camera camera;
    private SurfaceHolder holder;
    private CaptureButton captureButton;
    private MediaRecorder recorder;
    private String videoPath;
    /**
     * Display orientation in degrees from Util, reused as the recorder's orientation hint and
     * passed on as the "degree" extra.
     */
    private int degree;
    private int progress;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so tick runs
     * there.
     */
    private final Handler handler = new Handler();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Example: with a total progress of 100, the 100th tick stops the recording, about 10
            // s after it started.
            captureButton.setProgress(++progress);
            if (progress >= captureButton.getTotalProgress()) {
                stopRecording();
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_page, container, false);
        holder = ((SurfaceView) view.findViewById(R.id.camera_preview)).getHolder();
        holder.addCallback(this);
        captureButton = (CaptureButton) view.findViewById(R.id.capture_button);
        captureButton.setOnClickListener(this);
        return view;
    }

    public void startPreview() {
        // The camera is opened and configured only once; later calls just reattach the holder and
        // restart the preview.
        if (camera == null) {
            try {
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                Log.e(TAG, "camera not available", e);
                return;
            }
            List<Camera.Size> sizes = Util.getPreviewSizes(camera);
            Camera.Parameters parameters = camera.getParameters();
            if (sizes != null && !sizes.isEmpty()) {
                Camera.Size size = Collections.max(sizes, new Util.ResolutionComparator());
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
            degree = Util.getCameraDisplayOrientation(getActivity(), cameraId);
            camera.setDisplayOrientation(degree);
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "preview display failed", e);
        }
        camera.startPreview();
    }

    public void stopPreview() {
        // Stopping a recording first also relocks the camera before it is released.
        if (recorder != null) {
            stopRecording();
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void setCameraLocked(boolean locked) {
        // While a recorder exists the lock state belongs to the recording, so this does nothing
        // then.
        if (camera != null && recorder == null) {
            if (locked) {
                camera.lock();
            } else {
                camera.unlock();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (recorder == null) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void startRecording() {
        // surfaceCreated only restarts an already open camera, so a tap may have to open it here.
        if (camera == null) {
            startPreview();
            if (camera == null) {
                return;
            }
        }
        videoPath = Util.newVideoFilePath();
        // MediaRecorder.setCamera needs an unlocked camera; releaseRecorder locks it again.
        camera.unlock();
        recorder = new MediaRecorder();
        // MediaRecorder requires this order: camera and sources, then format, then encoders, then
        // output, all before prepare.
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOrientationHint(degree);
        recorder.setOutputFile(videoPath);
        recorder.setPreviewDisplay(holder.getSurface());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "recording failed", e);
            // On failure the recorder is released, the camera relocked and no tick scheduled, so
            // the button stays idle.
            releaseRecorder();
            return;
        }
        progress = 0;
        handler.postDelayed(tick, TICK_MS);
    }

    private void stopRecording() {
        // Removing the pending tick first keeps it from calling stopRecording again once recorder
        // is null.
        handler.removeCallbacks(tick);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stop failed", e);
        }
        releaseRecorder();
        captureButton.setProgress(0);

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Intent intent = new Intent(getActivity(), VideoPreviewActivity.class);
        intent.putExtra("path", videoPath);
        // The extras are strings: the degree as decimal text, and mirrored as "1" for a front
        // camera, "0" otherwise.
        intent.putExtra("degree", String.valueOf(degree));
        intent.putExtra("mirrored", info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "1" : "0");
        // Started from the activity so MainActivity.onActivityResult sees request code 1.
        getActivity().startActivityForResult(intent, 1);
    }

    private void releaseRecorder() {
        recorder.release();
        recorder = null;
        camera.lock();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // After the surface is recreated, the preview is reattached only if the camera is already
        // open.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopPreview();
    }
}
