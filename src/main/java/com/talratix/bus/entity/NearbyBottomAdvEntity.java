/*
 * Read-only holder for one advert on the nearby page's bottom strip; it has no setters, so only
 * reflective parsing fills its fields.
 */
package com.talratix.bus.entity;

/**
 * 附近页底部广告条目（Gson 目标）。
 */
public class NearbyBottomAdvEntity {

    private String image;
    private String title;
    private String linkUrl;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
