/*
 * Keeps at most one dialog open per screen: showing a new one first dismisses the current one, and
 * the dialog cannot be cancelled by back or an outside touch, so it closes only when a caller
 * dismisses it.
 */
package com.valvatro.app.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * Base of the app's screens: one two-button dialog at a time, whose buttons call the given
 * listeners, which dismiss it themselves.
 */
public class BaseActivity extends Activity {
    private AlertDialog alertDialog;

    public void showAlertDailog(String title, String message, String leftText, String rightText,
                                View.OnClickListener leftListener, View.OnClickListener rightListener) {
        dismissAlertDialog();
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(leftText, null)
                .setPositiveButton(rightText, null)
                .setCancelable(false)
                .show();
        // getButton gives null before show(), so the listeners are set afterwards; they replace
        // the builder's handler, so a button click no longer dismisses the dialog by itself.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(leftListener);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(rightListener);
    }

    public void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
