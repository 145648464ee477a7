package com.brarovia.panso.util;

import android.content.Context;

public class AppUtil {

    // Converts a size in sp to pixels with the display's scaled density.
    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
