package com.rennodex.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Timeline entry of the share dialog. It shares first, then closes the dialog only if it is still
 * showing.
 */
class UserCenterFragment$3 implements View.OnClickListener {
    final UserCenterFragment fragment;
    final Dialog dialog;

    UserCenterFragment$3(UserCenterFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        fragment.shareToTimeline();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
