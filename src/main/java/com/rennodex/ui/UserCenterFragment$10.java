package com.rennodex.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Close button of the about dialog; it only dismisses it.
 */
class UserCenterFragment$10 implements View.OnClickListener {
    final UserCenterFragment fragment;
    final Dialog dialog;

    UserCenterFragment$10(UserCenterFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
