/*
 * Carries the link URL and the share flag, both fixed in the constructor; Serializable so it can
 * travel inside ActionEntity.
 */
package com.talratix.bus.newentity;

import java.io.Serializable;

/**
 * 网页跳转配置；share 为 1 时页面可分享。
 */
public class ToBrowser implements Serializable {

    private String linkUrl;
    private int share;

    public ToBrowser(String linkUrl, int share) {
        this.linkUrl = linkUrl;
        this.share = share;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getShare() {
        return share;
    }
}
