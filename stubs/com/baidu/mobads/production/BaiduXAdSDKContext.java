package com.baidu.mobads.production;

/** Stand-in for the Baidu mobile ads SDK's context: there is no SDK state to release. */
public class BaiduXAdSDKContext {

    public static void exit() {
    }
}
