/*
 * Shows the given message as a long Toast in the owning view's context; it runs on the UI thread
 * through post.
 */
package com.rennodex.ui.view;

import android.widget.Toast;

class ShowErrorRunnable implements Runnable {
    final LoadingGlSurfaceView owner;
    final String message;

    ShowErrorRunnable(LoadingGlSurfaceView owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(owner.getContext(), message, Toast.LENGTH_LONG).show();
    }
}
