package com.rennodex.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Close button of the feedback dialog; the typed text is dropped with it.
 */
class UserCenterFragment$8 implements View.OnClickListener {
    final UserCenterFragment fragment;
    final Dialog dialog;

    UserCenterFragment$8(UserCenterFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
