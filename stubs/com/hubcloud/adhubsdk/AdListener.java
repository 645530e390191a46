// Stand-in for the AdHub ad SDK's listener: every callback does nothing unless overridden.
package com.hubcloud.adhubsdk;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdShown() {
    }
}
