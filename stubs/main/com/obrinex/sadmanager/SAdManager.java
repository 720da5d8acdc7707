// Stand-in for the ad SDK's manager (com.obrinex.sadmanager): keeps the banner container and the
// listener, logs each request and shows no ads.
package com.obrinex.sadmanager;

import android.util.Log;
import android.view.ViewGroup;

public class SAdManager {
    private static final String TAG = "SAdManager";
    private final SAdManagerListener listener;
    private ViewGroup bannerContainer;

    public SAdManager(SAdManagerListener listener) {
        this.listener = listener;
    }

    public void setBannerContainer(ViewGroup container) {
        bannerContainer = container;
        Log.d(TAG, "banner container set: " + container + ", listener " + listener);
    }

    public void startAdvertisingLoop() {
        Log.d(TAG, "advertising loop requested, no ads shown; banner container " + bannerContainer);
    }
}
