/*
 * Posted by LoadingActivity.autoLogin with a 1.5 s delay when no WeChat user is stored. It makes
 * the login overlay clickable and visible, then plays the fade_in animator on it.
 */
package com.rennodex.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;

class ShowButtonRunnable implements Runnable {

    final LoadingActivity activity;

    ShowButtonRunnable(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showLoginButton();
        Animator animator = AnimatorInflater.loadAnimator(activity, R.animator
                .fade_in);
        animator.setTarget(activity.loginOverlay);
        animator.start();
    }
}
