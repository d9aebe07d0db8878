package com.rennodex.ui;

import android.view.View;

/**
 * Logout text in the cache dialog; it opens the confirmation instead of logging out at once.
 */
class UserCenterFragment$6 implements View.OnClickListener {
    final UserCenterFragment fragment;

    UserCenterFragment$6(UserCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showLogoutDialog();
    }
}
