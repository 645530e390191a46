/*
 * Holds a title and a price kept as text, so arithmetic needs parsing first.
 */
package com.talratix.bus.shop.entity;

/**
 * 优惠券：标题与价格（元，数字文本）。
 */
public class YouhuiEntity {

    private String title;
    private String price;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
