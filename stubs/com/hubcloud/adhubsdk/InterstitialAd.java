// Stand-in for the AdHub ad SDK's interstitial ad: no ad service here, so a load answers "no ad"
// through onAdFailedToLoad on the main looper.
package com.hubcloud.adhubsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static final int NO_FILL = 3;

    private AdListener listener;

    public InterstitialAd(Context context, boolean flag) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(NO_FILL);
                }
            }
        });
    }

    // 从不加载成功，无广告可展示
    public void show() {
    }
}
