/*
 * Holds one star's position and speed; reset puts it at z -250, with x and y within ±12.5 and a
 * speed of 24 to 48 units per second.
 */
package com.rennodex.ui.view;

class Star {
    public float[] mPosition;
    public float mSpeed;

    final LoadingGlSurfaceView owner;

    Star(LoadingGlSurfaceView owner) {
        this.owner = owner;
        mPosition = new float[3];
    }

    public void reset() {
        mPosition[2] = -250.0f;
        mPosition[0] = ((float) (Math.random() * 2.0 - 1.0)) * mPosition[2] / 20.0f;
        mPosition[1] = ((float) (Math.random() * 2.0 - 1.0)) * mPosition[2] / 20.0f;
        mSpeed = ((float) (Math.random() * 0.4 + 0.4)) * 60.0f;
    }
}
