package com.talratix.bus.shop.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 门店商品（券）；mark 为逗号分隔的标签，goodsItems 为其规格与价格。
 */
public class GoodsEntity implements Serializable {

    private String name;
    private String mark;
    private List<GoodsItem> goodsItems;

    public String getName() {
        return name;
    }

    public String getMark() {
        return mark;
    }

    public List<GoodsItem> getGoodsItems() {
        return goodsItems;
    }
}
