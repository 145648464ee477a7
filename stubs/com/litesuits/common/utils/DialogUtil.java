package com.litesuits.common.utils;

import android.app.AlertDialog;
import android.content.Context;

/** Stand-in for LiteCommon's DialogUtil: a plain alert dialog with one button. */
public class DialogUtil {

    public static AlertDialog showTips(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
