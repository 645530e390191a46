/*
 * Carries one article's title, content and comment count. Only the three annotated getters can be
 * called from page script; setContent and setContext stay invisible to it.
 */
package com.talratix.bus.entity;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * 文章详情，同时以 "news" 之名交给 mobile.html 的脚本读取。
 */
public class NewsDetail {

    private String title;
    private String content;
    private String commentCount;
    /**
     * Transient, so serializers skip the Context.
     */
    private transient Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getTitle() {
        return title;
    }

    @JavascriptInterface
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @JavascriptInterface
    public String getcommentCount() {
        return commentCount;
    }
}
