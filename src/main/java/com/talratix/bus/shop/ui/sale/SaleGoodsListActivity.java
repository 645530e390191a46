/*
 * Lists the goods of one promotion, given by extra active_id, in a vertical list. A single request
 * fetches page 1 with PAGESIZE items and hands the result to the adapter. A failed request shows a
 * toast, using the server's message only for NetworkException. Each row opens the goods detail
 * page with that goods' code.
 */
package com.talratix.bus.shop.ui.sale;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talratix.bus.JDActivity;
import com.talratix.bus.R;
import com.talratix.bus.shop.entity.GoodsEntity;
import com.talratix.bus.shop.http.NetworkException;
import com.talratix.bus.shop.http.ServiceApi;
import com.talratix.bus.shop.ui.goodsdetail.GoodsDetailActivity;

/**
 * 优惠活动（extra "active_id"）的商品；点一行或“购买”打开商品详情。
 */
public class SaleGoodsListActivity extends JDActivity {

    /**
     * Only page 1 is requested here, so no more than this many goods are asked for.
     */
    final int PAGESIZE = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_goods);
        findViewById(R.id.sale_back).setOnClickListener(v -> onBackPressed());
        SaleGoodsAdapter adapter = new SaleGoodsAdapter();
        RecyclerView recycler = findViewById(R.id.sale_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        ServiceApi.with(this).saleGoods(getIntent().getStringExtra("active_id"), 1, PAGESIZE)
                .subscribe(response -> adapter.setNewData(response.data),
                        e -> ToastUtils.showLong(e instanceof NetworkException ? e.getMessage() : "网络异常，请稍后再试"));
    }

    /** 商品行（用门店券行的布局）：名称与门店、售价、划线原价。 */
    class SaleGoodsAdapter extends BaseQuickAdapter<GoodsEntity, BaseViewHolder> {

        SaleGoodsAdapter() {
            super(R.layout.item_youhuiquan, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, GoodsEntity item) {
            // Both prices come from the first entry of getGoodsItems, so each goods entity needs
            // at least one item to bind.
            helper.setGone(R.id.item_youhuiquan_tag, false)
                    .setText(R.id.item_youhuiquan_title, item.getName() + "（" + item.getShopname() + "）")
                    .setText(R.id.item_youhuiquan_price, "¥" + item.getGoodsItems().get(0).getSelling() + "元")
                    .setText(R.id.origin_price, item.getGoodsItems().get(0).getMarket() + "元");
            TextView originPrice = helper.getView(R.id.origin_price);
            // setFlags replaces all of the paint's flags, so anti-aliasing has to be set again
            // alongside strike-through.
            originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // The listener is built on every bind, so a recycled row's buttons always open the
            // goods currently bound to it.
            View.OnClickListener openListener = v -> {
                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                intent.putExtra("goodscode", item.getCode());
                mContext.startActivity(intent);
            };
            helper.getView(R.id.item_youhuiquan_buy).setOnClickListener(openListener);
            helper.itemView.setOnClickListener(openListener);
        }
    }
}
