// Stand-in for ShareSDK's one-key share panel: there are no share targets here, so show() only
// toasts "分享" with the title and link.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {
    private String title;
    private String url;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // 以下内容不显示
    public void setText(String text) {
    }

    public void setImagePath(String imagePath) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void show(Context context) {
        Toast.makeText(context, "分享：" + title + "\n" + url, Toast.LENGTH_SHORT).show();
    }
}
