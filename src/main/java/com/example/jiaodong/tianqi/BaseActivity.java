/*
 * Base for the weather screens: onCreate sets the content view to the layout id that the subclass
 * returns from getLayoutId, so each subclass must return a valid layout resource.
 */
package com.example.jiaodong.tianqi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 天气模块各页面的基类：onCreate 中设置 getLayoutId 给出的布局。
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }
}
