/*
 * Payload of one push message. Only newsUrl has a setter, so the other fields are filled by
 * reflective JSON parsing, and the URL can be attached afterwards.
 */
package com.talratix.bus.entity;

/**
 * 推送透传内容（JSON）。type 为 "news" 时 id 是新闻 id。
 */
public class PushMessage {

    private String type;
    private String id;
    private String title;
    private String summary;
    private String newsUrl;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }
}
