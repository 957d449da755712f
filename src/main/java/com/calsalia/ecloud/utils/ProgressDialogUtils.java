/*
 * Builds a spinner ProgressDialog with the given message that the back key cannot cancel. The
 * dialog is returned unshown, so the caller must call show().
 */
package com.calsalia.ecloud.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtils {
    public static ProgressDialog showProgressDialog(Context context, String tip) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(tip);
        progressDialog.setCancelable(false);
        return  progressDialog;
    }
}
