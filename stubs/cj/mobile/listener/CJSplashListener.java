// Stand-in for the CJ ad SDK's splash listener (the callbacks LogoActivity overrides).
package cj.mobile.listener;

public interface CJSplashListener {
    void onShow();

    void onError(String code, String message);

    void onLoad();

    void onClick();

    void onClose();

    void onShowError(String message);
}
