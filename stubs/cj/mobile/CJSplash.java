// Stand-in for the CJ ad SDK's splash ad: there is no ad service here, so every load answers
// "no ad" through onError on the main looper.
package cj.mobile;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import cj.mobile.listener.CJSplashListener;

public class CJSplash {
    public void loadAd(Activity activity, final String posId, int width, int height, final CJSplashListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError("204", "no ad for " + posId);
            }
        });
    }

    // 从不加载成功，无广告可展示
    public void showAd(Activity activity, ViewGroup container) {
    }
}
