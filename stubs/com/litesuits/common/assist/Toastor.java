package com.litesuits.common.assist;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for LiteCommon's Toastor: shows a short toast. */
public class Toastor {

    private final Context context;

    public Toastor(Context context) {
        this.context = context.getApplicationContext();
    }

    public Toast showToast(String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }
}
