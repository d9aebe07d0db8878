/*
 * onCreateDialog builds the platform spinner dialog with the processing string; showing and
 * dismissing go through DialogFragment.
 */
package com.rennodex.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Spinner shown while a video is being rendered.
 */
public class ProgressDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.processing));
        return dialog;
    }
}
