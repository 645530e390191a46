/*
 * Describes one goods item that Gson fills from ServiceApi.goodsDetail() or saleGoods(), or as
 * part of a store's goods list, with a nested list of GoodsItem prices. It and GoodsItem are
 * Serializable, so a whole item, prices included, can be put in an Intent.
 */
package com.talratix.bus.shop.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 门店商品（券）；mark 为逗号分隔的标签，goodsItems 为其规格与价格；shopname 只在按编码查询时给出。
 */
public class GoodsEntity implements Serializable {

    private String code;
    private String name;
    private String mark;
    private String cover;
    private int stock;
    private String description;
    private String shopname;
    private List<GoodsItem> goodsItems;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getMark() {
        return mark;
    }

    public String getCover() {
        return cover;
    }

    public int getStock() {
        return stock;
    }

    public String getDescription() {
        return description;
    }

    public String getShopname() {
        return shopname;
    }

    public List<GoodsItem> getGoodsItems() {
        return goodsItems;
    }
}
