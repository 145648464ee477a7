package com.baidu.mobads;

/** Stand-in for the Baidu mobile ads SDK's interstitial listener. */
public interface InterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdDismissed();

    void onAdClick(InterstitialAd ad);

    void onAdFailed(String reason);
}
