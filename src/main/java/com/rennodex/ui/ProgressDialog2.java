package com.rennodex.ui;

import android.content.Context;

/**
 * Spinner dialog whose title says what is being waited for.
 */
public class ProgressDialog2 extends android.app.ProgressDialog {

    public ProgressDialog2(Context context) {
        super(context);
    }
}
