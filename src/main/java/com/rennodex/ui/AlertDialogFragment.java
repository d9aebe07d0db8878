/*
 * Setters store the title, message, button labels and listeners in fields and return the same
 * instance so calls chain; show() hands the fragment to the activity's support fragment manager,
 * and the framework then calls onCreateDialog, which reads those fields to build the AlertDialog.
 * Every setter has to run before show(), and setActivity is needed because show() reads that
 * activity.
 */
package com.rennodex.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

/**
 * Confirmation dialog set up with chained setters and shown on the given activity under its tag.
 */
public class AlertDialogFragment extends DialogFragment {

    public interface OnClickOKListener {
        void onClickOK(AlertDialogFragment dialog);
    }

    public interface OnClickCancleListener {
        void onClickCancel(AlertDialogFragment dialog);
    }

    /**
     * Held only to reach its fragment manager in show(); onCreateDialog uses getActivity()
     * instead.
     */
    private FragmentActivity activity;
    private String tag;
    private int titleRes;
    private int messageRes;
    /**
     * The button labels default to the cancel and confirm string resources unless the setters
     * replace them.
     */
    private int negativeButtonText = R.string.cancel;
    private int positiveButtonText = R.string.confirm;
    private OnClickOKListener okListener;
    private OnClickCancleListener cancelListener;

    public AlertDialogFragment setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public AlertDialogFragment setActivity(FragmentActivity activity) {
        this.activity = activity;
        return this;
    }

    public AlertDialogFragment setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public AlertDialogFragment setMessageRes(int messageRes) {
        this.messageRes = messageRes;
        return this;
    }

    public AlertDialogFragment setNegativeButtonText(int text) {
        this.negativeButtonText = text;
        return this;
    }

    public AlertDialogFragment setPositiveButtonText(int text) {
        this.positiveButtonText = text;
        return this;
    }

    public AlertDialogFragment setOnClickOKListener(OnClickOKListener listener) {
        this.okListener = listener;
        return this;
    }

    public AlertDialogFragment setOnClickCancleListener(OnClickCancleListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public void show() {
        show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A resource id of 0 means unset, so the title is left off; the message check below works
        // the same way.
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        if (messageRes != 0) {
            builder.setMessage(messageRes);
        }
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The AlertDialog button dismisses the dialog on its own; the listener is optional
                // and receives this fragment rather than the DialogInterface.
                if (okListener != null) {
                    okListener.onClickOK(AlertDialogFragment.this);
                }
            }
        });
        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cancelListener != null) {
                    cancelListener.onClickCancel(AlertDialogFragment.this);
                }
            }
        });
        return builder.create();
    }
}
