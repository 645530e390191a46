// Stand-in for the CJ ad SDK's interstitial ad: every load answers "no ad" through onError on the
// main looper, unless destroy() comes first.
package cj.mobile;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cj.mobile.listener.CJInterstitialListener;

public class CJInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void loadAd(Activity activity, final String posId, final CJInterstitialListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError("204", "no ad for " + posId);
            }
        });
    }

    // 从不加载成功，无广告可展示
    public void showAd(Activity activity) {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
