/*
 * Holds one spec's selling and market prices as strings, parsed by Gson inside GoodsEntity.
 */
package com.talratix.bus.shop.entity;

import java.io.Serializable;

/**
 * 商品规格：售价与原价（元）。
 */
public class GoodsItem implements Serializable {

    private String selling;
    private String market;

    public String getSelling() {
        return selling;
    }

    public String getMarket() {
        return market;
    }
}
