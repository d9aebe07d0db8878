package com.rennodex.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Close button of the cache dialog. Switch changes were already saved when toggled.
 */
class UserCenterFragment$4 implements View.OnClickListener {
    final UserCenterFragment fragment;
    final Dialog dialog;

    UserCenterFragment$4(UserCenterFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
