/*
 * Binds each tag string to the item_store_tag text view in its own row; the list given to the
 * constructor is the adapter's data.
 */
package com.talratix.bus.shop.ui.home;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talratix.bus.R;

import java.util.List;

/**
 * 门店标签（横排）。
 */
public class TagAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public TagAdapter(List<String> data) {
        super(R.layout.item_store_tag, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.item_store_tag, item);
    }
}
