/*
 * Shows a goods detail screen. onCreate sets the layout, lets ButterKnife fill the view fields
 * through GoodsDetailActivity_ViewBinding, makes the status bar transparent with dark icons and
 * attaches a coupon list adapter that starts empty. Clicks on bound views arrive at onClick. Each
 * coupon row's buy button opens BuyGoodsActivity.
 */
package com.talratix.bus.shop.ui.goods;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.roundview.RoundLinearLayout;
import com.jaeger.library.StatusBarUtil;
import com.talratix.bus.JDActivity;
import com.talratix.bus.R;
import com.talratix.bus.shop.entity.YouhuiEntity;
import com.talratix.bus.shop.ui.buy.BuyGoodsActivity;
import com.talratix.bus.widget.MeasureHeightRecyclerView;

import java.util.List;

public class GoodsDetailActivity extends JDActivity {


    /**
     * These fields are package-private so the binding class can assign them directly.
     */
    ImageButton goodsDetailBack;
    ImageButton goodsDetailRighttopbtn;
    ImageView goodsDetailIcon;
    TextView goodsDetailTitle;
    TextView goodsDetailDiscription;
    ImageView goodsDetailTel;
    TextView goodsDetailAddress;
    TextView goodsDetailDistance;
    MeasureHeightRecyclerView goodsDetailQuanRecycler;
    RoundLinearLayout goodsDetailQuanlayout;
    RoundLinearLayout goodsDetailShopinfolayout;
    ImageView goodsDetailShangquanIcon;
    TextView goodsDetailShangquanName;
    TextView goodsDetailShangquanDiscription;
    RoundLinearLayout goodsDetailShangquanlayout;

    YouhuiquanAdapter youhuiquanAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        // Must follow setContentView, because the binding looks the views up in the window's decor
        // view.
        ButterKnife.bind(this);
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
        StatusBarUtil.setLightMode(this);


        // Starts with no data; nothing in this class adds items later.
        youhuiquanAdapter = new YouhuiquanAdapter(null);
        goodsDetailQuanRecycler.setLayoutManager(new LinearLayoutManager(this));
        goodsDetailQuanRecycler.setAdapter(youhuiquanAdapter);

    }

    /**
     * The binding routes clicks on back, tel, the top-right button and the shangquan layout here;
     * only back and tel have cases, and the others do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goods_detail_back:
                onBackPressed();
                break;
            case R.id.goods_detail_tel:
                PhoneUtils.dial("");
                break;
        }
    }


    /**
     * Inner class bound to the activity; it inflates item_youhuiquan for each coupon.
     */
    class YouhuiquanAdapter extends BaseQuickAdapter<YouhuiEntity, BaseViewHolder> {

        public YouhuiquanAdapter(List<YouhuiEntity> data) {
            super(R.layout.item_youhuiquan, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, YouhuiEntity item) {


            helper.setText(R.id.item_youhuiquan_title, item.getTitle());
            // The price string is parsed as a float and formatted with one decimal in the default
            // locale, e.g. "8" becomes "¥8.0". A non-numeric price throws NumberFormatException.
            helper.setText(R.id.item_youhuiquan_price, "¥" + String.format("%.1f", Float.valueOf(item.getPrice())));

            // A fresh listener is set on each bind and replaces the one from a recycled row.
            helper.getView(R.id.item_youhuiquan_buy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.startActivity(BuyGoodsActivity.class);

                }
            });
        }


    }
}
