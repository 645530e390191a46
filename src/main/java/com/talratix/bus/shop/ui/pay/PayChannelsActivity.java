/*
 * Loads one order by the id in extra orderid, shows its goods line and order number, and pays it
 * through the channel the user picks. channel starts as PayClient.WECHAT and changes only through
 * choose, which keeps the three radio buttons in step with it. The confirm click needs both
 * channel and the loaded order. UNIONPAY first opens a bank sheet whose callback calls pay, the
 * other channels call pay directly, and pay shows a result dialog that closes the page only on
 * success.
 */
package com.talratix.bus.shop.ui.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.flyco.roundview.RoundTextView;
import com.talratix.bus.JDActivity;
import com.talratix.bus.R;
import com.talratix.bus.shop.entity.UserOrderEntity;
import com.talratix.bus.shop.http.NetworkException;
import com.talratix.bus.shop.http.ServiceApi;
import com.talratix.bus.utils.ImageDisplayUtils;
import com.youth.banner.Banner;

import pay.PayClient;

/**
 * 订单支付：extra "orderid" 的订单（商品、数量、合计），选微信、支付宝或云闪付（一次只选一个）后支付；
 * 云闪付先选银行。已完成或已取消的订单只显示订单，不能支付。
 */
public class PayChannelsActivity extends JDActivity {

    ImageButton payBack;
    ImageButton payRighttopbtn;
    LinearLayout payTopbar;
    ImageView payGoodsicon;
    TextView payGoodstitle;
    TextView payGoodscount;
    TextView payGoodstotal;
    RadioButton yunshanfuCheckbox;
    LinearLayout yunshanfuLayout;
    RadioButton zhifubaoCheckbox;
    LinearLayout zhifubaoLayout;
    RadioButton weixinCheckbox;
    LinearLayout weixinLayout;
    ScrollView payScroll;
    RoundTextView payConfirm;
    TextView payGoodsprice;
    TextView payOrderid;
    LinearLayout payChannelLayout;
    LinearLayout payButtonLayout;
    TextView payTitle;
    Banner paychannelAdvBanner;

    /**
     * Null until the detail request returns, and the confirm click does nothing while it is null.
     */
    UserOrderEntity order;
    /**
     * Holds one of the PayClient channel constants and is set only through choose.
     */
    String channel;
    /**
     * Kept in a field so the bank-select callback, which is created before the sheet exists, can
     * dismiss that same sheet.
     */
    BanksBottomSheetDialog banksDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_channels);
        // Selected before the request so that a channel is already checked while the order loads.
        choose(PayClient.WECHAT);
        ServiceApi.with(this).orderDetail(getIntent().getStringExtra("orderid")).subscribe(response -> {
            order = response.data;
            UserOrderEntity.Item item = order.getItem();
            ImageDisplayUtils.displayRectImage(this, item.getGoodsCover(), payGoodsicon);
            payGoodstitle.setText(item.getGoodsName());
            payGoodsprice.setText("¥" + item.getGoodsSelling());
            payGoodscount.setText("x" + item.getGoodsQuantity());
            payGoodstotal.setText("合计：¥" + item.getTotalSelling());
            payOrderid.setText("订单号：" + order.getOrderNo());
            // Only status 1 and 2 keep the channel list and pay button. Any other status turns the
            // page into a read-only order view with a different title.
            if (order.getStatus() != 1 && order.getStatus() != 2) {
                payTitle.setText("订单详情");
                payChannelLayout.setVisibility(View.GONE);
                payButtonLayout.setVisibility(View.GONE);
            }
        }, e -> ToastUtils.showLong(e instanceof NetworkException ? e.getMessage() : "网络异常，请稍后再试"));
    }

    void choose(String channel) {
        this.channel = channel;
        // All three buttons are set from the same channel value, so exactly one is checked when
        // channel is one of the three constants.
        yunshanfuCheckbox.setChecked(PayClient.UNIONPAY.equals(channel));
        zhifubaoCheckbox.setChecked(PayClient.ALIPAY.equals(channel));
        weixinCheckbox.setChecked(PayClient.WECHAT.equals(channel));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_back:
                onBackPressed();
                break;
            case R.id.yunshanfu_layout:
                choose(PayClient.UNIONPAY);
                break;
            case R.id.zhifubao_layout:
                choose(PayClient.ALIPAY);
                break;
            case R.id.weixin_layout:
                choose(PayClient.WECHAT);
                break;
            case R.id.pay_confirm:
                if (order == null) {
                    break;
                }
                // For UNIONPAY the bank choice comes first, and pay runs from the sheet's callback
                // after the sheet is dismissed.
                if (PayClient.UNIONPAY.equals(channel)) {
                    banksDialog = BanksBottomSheetDialog.newInstance(order.getItem().getGoodsName(),
                            "¥" + order.getItem().getTotalSelling(), v -> {
                                banksDialog.dismiss();
                                pay();
                            });
                    banksDialog.show(getSupportFragmentManager(), "banks");
                } else {
                    pay();
                }
                break;
            default:
        }
    }

    /** 支付结果：成功后关闭本页，未支付留在本页可重试。 */
    private void pay() {
        // paid maps to dialog type 1 on success and -1 otherwise, and the dialog's callback
        // finishes the activity only when paid is true.
        boolean paid = PayClient.pay(channel, order.getOrderNo());
        new PayResultDialog(this, paid ? 1 : -1, v -> {
            if (paid) {
                finish();
            }
        }).show();
    }
}
