/*
 * Static shortcuts that show short or long toasts from a string resource id or plain text, and
 * that build progress dialogs.
 */
package com.welbevan.comm.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class DialogFactory {

    private DialogFactory() {
        super();
    }

    public static void showToastInfoShort(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    public static void showToastInfoShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastInfoLong(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_LONG).show();
    }

    public static void showToastInfoLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the dialog without showing it, so the caller must call show and later dismiss;
     * setCancelable(false) stops the back key from closing it. A titleId of -1 means no title,
     * which is what the message-only overload passes.
     */
    public static ProgressDialog builderProgressDialog(Context context, int titleId,
                                                       String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        if (titleId != -1) {
            progressDialog.setTitle(titleId);
        }
        progressDialog.setMessage(message);
        return progressDialog;
    }

    public static ProgressDialog builderProgressDialog(Context context, String message) {
        return builderProgressDialog(context, -1, message);
    }
}
