/*
 * Shows goods picked on the store page without looking them up again. loadGoods reads the goods
 * and store objects passed as extras and hands them straight to showGoods, so no request is made
 * and the rest of the detail screen runs unchanged.
 */
package com.talratix.bus.shop.ui.buy;

import com.talratix.bus.shop.entity.GoodsEntity;
import com.talratix.bus.shop.entity.StoreEntity;
import com.talratix.bus.shop.ui.goodsdetail.GoodsDetailActivity;

/**
 * 门店页选中的商品下单：商品（extra "goods"）与门店（"store"）由门店页带来，不再查询；其余同商品详情。
 */
public class BuyGoodsActivity extends GoodsDetailActivity {

    @Override
    protected void loadGoods() {
        StoreEntity store = (StoreEntity) getIntent().getSerializableExtra("store");
        showGoods((GoodsEntity) getIntent().getSerializableExtra("goods"), store.getShopname());
    }
}
