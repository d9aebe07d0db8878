package com.rennodex.ui;

import com.rennodex.ui.util.Util;

class UserCenterFragment$7 implements AlertDialogFragment.OnClickOKListener {
    final UserCenterFragment fragment;

    UserCenterFragment$7(UserCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClickOK(AlertDialogFragment dialogFragment) {
        Util.clearUserData();
        ActivityLauncher.launch(fragment.getActivity(), ActivityType.LOADING_ACTIVITY);
        fragment.getActivity().finish();
    }
}
