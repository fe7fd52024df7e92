/*
 * Replacement of the SDK demo's progress helper: changes or closes a shown ProgressDialog.
 */
package com.test.sdk.utils;

import android.app.ProgressDialog;
import android.content.DialogInterface;

public class ProgressUtil {

    /** Shows the new title and message; with a cancel listener the dialog can be cancelled. */
    public static void setText(ProgressDialog dialog, String title, String message, DialogInterface.OnCancelListener listener) {
        if (dialog == null) {
            return;
        }
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setOnCancelListener(listener);
        dialog.setCancelable(listener != null);
    }

    public static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
