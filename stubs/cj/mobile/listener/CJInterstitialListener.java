// Stand-in for the CJ ad SDK's interstitial listener (the callbacks NearbyFragment overrides).
package cj.mobile.listener;

public interface CJInterstitialListener {
    void onShow();

    void onClick();

    void onClose();

    void onError(String code, String message);

    void onLoad();
}
