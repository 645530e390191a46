/*
 * Shows one goods item and lets the user choose a quantity and buy it. onCreate calls loadGoods,
 * which subclasses can override. However the goods arrive, showGoods stores them and fills the
 * screen, and from then on the quantity buttons update count and the total. Buying checks the
 * stored login expiry and refreshes it, or sends the user to log in, when needed. It then creates
 * the order and opens PayChannelsActivity with the new order number.
 */
package com.talratix.bus.shop.ui.goodsdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.flyco.roundview.RoundTextView;
import com.talratix.bus.JDActivity;
import com.talratix.bus.utils.JumpUtils;
import com.talratix.bus.R;
import com.talratix.bus.shop.entity.GoodsEntity;
import com.talratix.bus.shop.http.NetworkException;
import com.talratix.bus.shop.http.ServiceApi;
import com.talratix.bus.shop.http.TokenUtils;
import com.talratix.bus.shop.ui.pay.PayChannelsActivity;
import com.talratix.bus.utils.ImageDisplayUtils;
import com.talratix.bus.widget.MeasureHeightRecyclerView;

import java.math.BigDecimal;

/**
 * 商品详情：按 extra "goodscode" 查询商品，显示说明、库存、适用门店；数量加减（1 至库存）与合计，购买即下单并去支付。
 */
public class GoodsDetailActivity extends JDActivity {

    TextView buygoodsStock;
    ImageButton buygoodsBack;
    ImageButton buygoodsRighttopbtn;
    LinearLayout buygoodsTopbar;
    RoundTextView goodsdetailBuy;
    ImageView buygoodsIcon;
    TextView buygoodsTitle;
    TextView buygoodsDiscription;
    RoundTextView buygoodsDown;
    RoundTextView buygoodsUp;
    TextView buygoodsCount;
    TextView buygoodsTotalPrice;
    MeasureHeightRecyclerView buygoodsRecycler;
    TextView richTextView;

    /**
     * Null until showGoods runs; while it is null, onClick ignores every button except back.
     */
    GoodsEntity goods;
    /**
     * The down button stops at 1, and the up button raises it only while it is below the stock.
     */
    int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buygoods);
        loadGoods();
    }

    /**
     * By default the goods come from a request keyed by the goodscode extra; BuyGoodsActivity
     * overrides this to use objects passed in instead.
     */
    protected void loadGoods() {
        ServiceApi.with(this).goodsDetail(getIntent().getStringExtra("goodscode"))
                .subscribe(response -> showGoods(response.data, response.data.getShopname()), this::showError);
    }

    /**
     * This is the only place goods is set, so it must run before any button other than back can
     * act. It also redraws the count and total.
     */
    protected void showGoods(GoodsEntity goods, String shopname) {
        this.goods = goods;
        ImageDisplayUtils.displayRectImage(this, goods.getCover(), buygoodsIcon);
        buygoodsTitle.setText(goods.getName());
        buygoodsDiscription.setText(goods.getDescription());
        buygoodsStock.setText("库存：" + goods.getStock());
        richTextView.setText("适用门店：" + shopname);
        showCount();
    }

    private void showCount() {
        buygoodsCount.setText(String.valueOf(count));
        // The total is the first goods item's selling price times count, computed in BigDecimal; a
        // price of 12.5 and a count of 3 give 合计：¥37.5. Only the first entry of getGoodsItems is
        // priced.
        buygoodsTotalPrice.setText("合计：¥" + new BigDecimal(goods.getGoodsItems().get(0).getSelling()).multiply(BigDecimal.valueOf(count)));
    }

    public void onClick(View view) {
        if (goods == null && view.getId() != R.id.buygoods_back) {
            return;
        }
        switch (view.getId()) {
            case R.id.buygoods_back:
                onBackPressed();
                break;
            case R.id.buygoods_down:
                if (count > 1) {
                    count--;
                    showCount();
                }
                break;
            case R.id.buygoods_up:
                if (count < goods.getStock()) {
                    count++;
                    showCount();
                }
                break;
            case R.id.goodsdetail_buy:
                // 登录信息过期先刷新，刷新不了就去登录，登录后再下单
                if (TokenUtils.isRefTokenExpired()) {
                    // Passing this activity with showHud true shows the loading box during the
                    // refresh.
                    TokenUtils.refreshUserToken(this, true, success -> {
                        if (success) {
                            createOrder();
                        } else {
                            // 登录后再下单
                            JumpUtils.jumpToLogin(this, this::createOrder);
                        }
                    });
                } else {
                    createOrder();
                }
                break;
            default:
        }
    }

    private void createOrder() {
        // Sends the goods code and the current count; the order number in the reply becomes the
        // "orderid" extra for the payment screen.
        ServiceApi.with(this).createOrder(goods.getCode(), count).subscribe(response -> {
            Intent intent = new Intent(this, PayChannelsActivity.class);
            intent.putExtra("orderid", response.data.getOrderNo());
            startActivity(intent);
        }, this::showError);
    }

    private void showError(Throwable e) {
        ToastUtils.showLong(e instanceof NetworkException ? e.getMessage() : "网络异常，请稍后再试");
    }
}
