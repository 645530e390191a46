/*
 * Reuses the GoodsLinearAdapter row for stores and adds a tap that opens StoreDetailActivity with
 * the tapped store under the "store" extra.
 */
package com.talratix.bus.shop.ui.home;

import android.content.Intent;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talratix.bus.shop.entity.StoreEntity;
import com.talratix.bus.shop.ui.goods.StoreDetailActivity;

import java.util.List;

/**
 * 门店列表行（同首页列表样式）；点一行打开该门店。
 */
public class StoreLinearAdapter extends GoodsLinearAdapter {

    public StoreLinearAdapter(List<StoreEntity> list) {
        super(list);
    }

    @Override
    protected void convert(BaseViewHolder helper, StoreEntity item) {
        super.convert(helper, item);
        // The listener is replaced on every bind and captures the bound item, so a recycled row
        // opens the store it currently shows.
        helper.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, StoreDetailActivity.class);
            intent.putExtra("store", item);
            mContext.startActivity(intent);
        });
    }
}
