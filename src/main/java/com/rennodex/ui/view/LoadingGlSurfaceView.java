/*
 * Renders a continuously animated OpenGL ES 2.0 star field in which 20 stars travel along z toward
 * the viewer, each drawn as the same four-vertex strip at its own position. setUp creates the
 * stars and vertex bytes and starts the renderer; onSurfaceCreated confirms shader compiler
 * support and links the two raw-resource shaders; onSurfaceChanged builds the view-projection
 * matrix and forces a re-scatter; onDrawFrame moves, recycles, depth-sorts and draws the stars.
 * Renderer callbacks run on the GL thread, so errors go through post to reach the UI thread as a
 * Toast.
 */
package com.rennodex.ui.view;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.rennodex.R;
import com.rennodex.ui.EffectsShader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LoadingGlSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    private float[] mProjectionMatrix = new float[16];
    private float[] mViewMatrix = new float[16];
    private float[] mMvpMatrix = new float[16];

    private long mLastTime = -1L;
    /**
     * A one-element array, because glGetBooleanv writes into an array; if the value is false, each
     * frame only clears the screen.
     */
    private boolean[] mShaderSupported = new boolean[1];
    private Star[] mStars;
    private ByteBuffer mVertexBuffer;
    private EffectsShader mShader;

    public LoadingGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShader = new EffectsShader();
        mStars = new Star[20];
        setUp();
    }

    public LoadingGlSurfaceView(Context context) {
        super(context);
        mShader = new EffectsShader();
        mStars = new Star[20];
        setUp();
    }

    public void setUp() {

        for (int i = 0; i < mStars.length; i++)
            mStars[i] = new Star(this);
        // GL reads vertex data from a direct buffer; position(0) rewinds it after the put so that
        // reading starts at the first byte.
        mVertexBuffer = ByteBuffer.allocateDirect(8);
        mVertexBuffer.put(new byte[] {
                -1, 1, -1, -1, 1, 1, 1, -1
        }).position(0);


        // The client version must be set before setRenderer.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glGetBooleanv(GLES20.GL_SHADER_COMPILER, mShaderSupported, 0);
        if (!mShaderSupported[0]) {
            showError(getContext().getString(R.string.no_shader_compiler));
            return;
        }
        try {
            String vertexShaderCode = readRawResource(R.raw.star_vertex_shader);
            String fragmentShaderCode = readRawResource(R.raw.star_fragment_shader);

            mShader.linkShaders(vertexShaderCode, fragmentShaderCode);

        } catch (Exception e) {
            showError(e.getMessage());
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Matrix.perspectiveM(mProjectionMatrix, 0, 60, (float)width/height, 0.5f, -1000);
        // Places the eye at z = 1, looking at the origin, with +y up.
        Matrix.setLookAtM(mViewMatrix, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0);
        Matrix.multiplyMM(mMvpMatrix, 0, mProjectionMatrix, 0, mViewMatrix, 0);

        // Setting -1 makes the next frame re-scatter the stars.
        mLastTime = -1;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0.25f, 0.25f, 0.25f, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        if (!mShaderSupported[0]) {
            return;
        }

        long time = SystemClock.uptimeMillis();
        if (mLastTime == -1L) {
            for (Star star : mStars) {
                star.reset();
                // After reset, z is overwritten with a random value in [-250, 250), so the stars
                // start spread out rather than all at -250; this frame's elapsed time is 0.
                star.mPosition[2] = (float)(Math.random() * 500.0 - 250.0);
            }
            mLastTime = time;
        }
        // At 16 ms between frames, elapsed is 0.016 s, and a star of speed 36 moves 0.576 units.
        float elapsedTimeSec = (time - mLastTime) / 1000.0f;
        mLastTime = time;

        mShader.useProgram();

        GLES20.glUniformMatrix4fv(mShader.getLocation("uModelViewProjectionM"), 1, false, mMvpMatrix,
                0);
        GLES20.glUniform1f(mShader.getLocation("uSize"), 0.9f);
        // Two signed bytes per vertex, tightly packed, so the 8 bytes give the 4 vertices of the
        // strip.
        GLES20.glVertexAttribPointer(mShader.getLocation("aPosition"), 2, GLES20.GL_BYTE, false, 0,
                mVertexBuffer);
        GLES20.glEnableVertexAttribArray(mShader.getLocation("aPosition"));
        for (Star star : mStars) {
            star.mPosition[2] += star.mSpeed * elapsedTimeSec;

            // A star past z 0.4 restarts at -250 with a new speed.
            if (star.mPosition[2] > 0.4f) {
                star.reset();
            }
        }

        // Ascending z puts the farthest stars first, so nearer ones draw over them.
        Arrays.sort(mStars, new ZComparator(this));

        for (Star star : mStars) {
            GLES20.glUniform3fv(mShader.getLocation("uPosition"), 1, star.mPosition, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    protected String readRawResource(int id) throws Exception {
        InputStream inputStream = getContext().getResources().openRawResource(id);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count = -1;
        // Copies the stream in 1 KB chunks; toString decodes it with the platform default charset.
        while ((count = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, count);
        }
        inputStream.close();
        return byteArrayOutputStream.toString();
    }

    protected void showError(final String message) {
        post(new ShowErrorRunnable(this, message));
    }
}
