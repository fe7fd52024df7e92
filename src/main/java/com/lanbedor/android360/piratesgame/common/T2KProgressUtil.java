package com.lanbedor.android360.piratesgame.common;

import android.app.ProgressDialog;
import android.content.Context;

public class T2KProgressUtil {

    /** Shows a progress dialog that the user cannot cancel. */
    public static ProgressDialog showNonCancel(Context context, int titleId, int messageId) {
        // The dialog is indeterminate and not cancelable, so the caller must dismiss it.
        return ProgressDialog.show(context, context.getString(titleId), context.getString(messageId), true, false);
    }
}
