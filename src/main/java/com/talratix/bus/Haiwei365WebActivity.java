/*
 * Sets fixed url and title extras on its own intent before NewWebActivity.onCreate runs, so the
 * parent reads them as if the caller had passed them.
 */
package com.talratix.bus;

import android.os.Bundle;

/**
 * 海威365 页面；打开时不带 extras，地址和标题在这里。
 */
public class Haiwei365WebActivity extends NewWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", "https://m.haiwei365.example/");
        getIntent().putExtra("title", "海威365");
        super.onCreate(savedInstanceState);
    }
}
