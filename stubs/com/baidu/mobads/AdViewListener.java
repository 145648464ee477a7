package com.baidu.mobads;

import org.json.JSONObject;

/** Stand-in for the Baidu mobile ads SDK's banner listener. */
public interface AdViewListener {
    void onAdSwitch();

    void onAdShow(JSONObject info);

    void onAdReady(AdView adView);

    void onAdFailed(String reason);

    void onAdClick(JSONObject info);
}
