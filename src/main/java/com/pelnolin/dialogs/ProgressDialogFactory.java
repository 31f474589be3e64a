/*
 * Builds an indeterminate progress dialog that the user cannot cancel, with the given text as its
 * message, and returns it without showing it.
 */
package com.pelnolin.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogFactory {

    public static ProgressDialog createProgressDialog(Context context, String title) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMessage(title);
        dialog.setIndeterminate(true);
        return dialog;
    }

}
