/*
 * Holds one card from ServiceApi.cards(), parsed by Gson: card and order numbers, state, goods
 * name, cover and price, and the expiry time.
 */
package com.talratix.bus.shop.entity;

/**
 * 卡券：state 0 有效、1 已过期；expireAt 为 "yyyy-MM-dd HH:mm:ss"。
 */
public class CardEntity {

    private String cardNo;
    private String orderNo;
    private int state;
    private String goodsName;
    private String goodsCover;
    private String goodsSelling;
    /**
     * Kept as text, so comparing expiry times needs parsing with the stated pattern first.
     */
    private String expireAt;

    public String getCardNo() {
        return cardNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getState() {
        return state;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsCover() {
        return goodsCover;
    }

    public String getGoodsSelling() {
        return goodsSelling;
    }

    public String getExpireAt() {
        return expireAt;
    }
}
