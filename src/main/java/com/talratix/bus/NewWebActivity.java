/*
 * Web page screen. The intent gives the address, an optional fixed title and a share flag. The
 * page loads inside this activity, back steps through the page history before closing, and the
 * share button sends the current header text with the address.
 */
package com.talratix.bus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 网页页：extras "url"、"title"（无则用网页标题）、"share"（为 true 时显示分享）。
 */
public class NewWebActivity extends JDActivity {
    WebView webView;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_web);
        final String url = getIntent().getStringExtra("url");
        final String title = getIntent().getStringExtra("title");
        titleView = findViewById(R.id.web_title);
        // With a null or empty title the header stays blank until the page reports its own title.
        titleView.setText(title);
        findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getIntent().getBooleanExtra("share", false)) {
            View share = findViewById(R.id.web_share);
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnekeyShare oks = new OnekeyShare();
                    // The share title is read at click time, so it is the page title when no title
                    // was passed in.
                    oks.setTitle(titleView.getText().toString());
                    oks.setUrl(url);
                    oks.show(NewWebActivity.this);
                }
            });
        }
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // title is the intent extra captured at creation, so a passed title is never
                // replaced by the page title.
                if (TextUtils.isEmpty(title)) {
                    titleView.setText(pageTitle);
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first; the activity closes only when there is no history
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
