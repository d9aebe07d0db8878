/*
 * Advances the highlighted dot by one, wrapping to 0, then repaints and reposts itself after
 * mFrameDelay ms; the zero check avoids modulo by zero.
 */
package com.rennodex.ui.view;

class DotProgressBarTicker implements Runnable {
    DotProgressBar owner;

    @Override
    public void run() {
        if (owner.mDotCount != 0)
            owner.mCurrentIndex = (owner.mCurrentIndex + 1) % owner.mDotCount;
        owner.invalidate();
        owner.mHandler.postDelayed(owner.mRunnable, owner.mFrameDelay);
    }
}
