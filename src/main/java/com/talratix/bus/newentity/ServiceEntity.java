/*
 * Holds one service cell, all three fields fixed by the constructor; imageRes is an int, so the
 * icon is a bundled resource id, not a URL.
 */
package com.talratix.bus.newentity;

/**
 * “我的”页服务格子：标题、链接与图标。
 */
public class ServiceEntity {

    private String title;
    private String link;
    private int imageRes;

    public ServiceEntity(String title, String link, int imageRes) {
        this.title = title;
        this.link = link;
        this.imageRes = imageRes;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public int getImageRes() {
        return imageRes;
    }
}
