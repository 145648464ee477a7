package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Baidu mobile ads SDK's banner. No ad service can be reached here: the banner
 * stays empty and its listener hears onAdFailed.
 */
public class AdView extends View {

    private final String placeId;
    private AdViewListener listener;

    public AdView(Context context, String placeId) {
        super(context);
        this.placeId = placeId;
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AdView.this.listener != null) {
                    AdView.this.listener.onAdFailed("no ad service for " + placeId);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
