/*
 * Shows the privacy policy text from a string resource in an X5 WebView. The top-left button steps
 * back through web history while there is any, and any other click closes the screen.
 */
package com.talratix.bus;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

/**
 * 隐私政策页（登录页的协议文字打开）：X5 WebView 显示隐私政策。
 */
public class PrivacyActivity extends JDActivity {
    TextView privacyTitle;
    ImageView privacyTopleftButton;
    ImageView privacyCloseButton;
    RelativeLayout privacyTopbar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // Newlines become <br> so the plain-text resource keeps its line breaks once it is
        // rendered as HTML.
        webView.loadDataWithBaseURL(null, getString(R.string.yinsi_content).replace("\n", "<br>"),
                "text/html", "utf-8", null);
    }

    public void onClick(View view) {
        // 左上角先在页面内后退，关闭按钮直接退出
        if (view.getId() == R.id.privacy_topleft_button && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
