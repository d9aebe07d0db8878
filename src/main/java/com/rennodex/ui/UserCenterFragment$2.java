package com.rennodex.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Session entry of the share dialog. It shares first, then closes the dialog only if it is still
 * showing.
 */
class UserCenterFragment$2 implements View.OnClickListener {
    final UserCenterFragment fragment;
    final Dialog dialog;

    UserCenterFragment$2(UserCenterFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        fragment.shareToSession();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
