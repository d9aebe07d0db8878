package com.rennodex.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Close button of the share dialog; it dismisses without sharing.
 */
class UserCenterFragment$1 implements View.OnClickListener {
    final UserCenterFragment fragment;
    final Dialog dialog;

    UserCenterFragment$1(UserCenterFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
