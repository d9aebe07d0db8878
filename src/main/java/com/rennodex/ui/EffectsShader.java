/*
 * Compiles a vertex and a fragment shader from source, links them into one OpenGL ES 2.0 program
 * and looks up attribute or uniform locations by name with a per-program cache. linkShaders must
 * run on the GL thread before useProgram or getLocation, since the program id stays 0 until a link
 * succeeds. A failed compile throws with the driver's info log. A failed link deletes the program,
 * releases both shaders and throws. release deletes all three GL objects and resets their ids to
 * 0.
 */
package com.rennodex.ui;

import android.opengl.GLES20;
import android.util.Log;

import java.util.HashMap;

public final class EffectsShader {
    private int program = 0;
    private int fragmentShader = 0;
    private int vertexShader = 0;
    /**
     * Only found locations (not -1) are stored. It is cleared after each link, because locations
     * belong to one program.
     */
    private final HashMap<String, Integer> locationCache = new HashMap<String, Integer>();

    public void release() {
        GLES20.glDeleteShader(fragmentShader);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteProgram(program);
        fragmentShader = 0;
        vertexShader = 0;
        program = 0;
    }

    public int getLocation(String name) {
        if (locationCache.containsKey(name)) {
            return locationCache.get(name);
        }

        // Attribute names are tried first and uniform names only when that lookup gives -1. A name
        // that is neither is not cached, so every later call queries GL again and logs again.
        int value = GLES20.glGetAttribLocation(program, name);
        if (value == -1) {
            value = GLES20.glGetUniformLocation(program, name);
        }

        if (value == -1) {
            Log.d("EffectsShader", "找不到：" + name);
        } else {
            locationCache.put(name, value);
        }

        return value;
    }

    private int compileShader(int type, String shaderCode) throws Exception {
        // If glCreateShader returns 0, the source is never compiled and 0 is returned without an
        // exception.
        int shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, shaderCode);
            GLES20.glCompileShader(shader);
            int[] status = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == 0) {
                String message = GLES20.glGetShaderInfoLog(shader);
                GLES20.glDeleteShader(shader);
                throw new Exception(message);
            }
        }
        return shader;
    }

    public void linkShaders(final String vertexCode, final String fragmentCode) throws Exception {
        vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexCode);
        fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentCode);

        // This local shadows the field, so the field keeps its old value until the link has
        // succeeded. If glCreateProgram returns 0, the field becomes 0 and nothing is thrown.
        int program = GLES20.glCreateProgram();

        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int[] status = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
            // On failure the program is deleted here first. release then deletes the shaders and
            // zeroes the field ids.
            if (status[0] != GLES20.GL_TRUE) {
                String message = GLES20.glGetProgramInfoLog(program);
                GLES20.glDeleteProgram(program);
                release();
                throw new Exception(message);
            }
        }

        this.program = program;
        locationCache.clear();
    }

    public void useProgram() {
        GLES20.glUseProgram(program);
    }
}
