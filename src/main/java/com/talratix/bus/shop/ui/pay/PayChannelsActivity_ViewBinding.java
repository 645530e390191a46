/*
 * Connects the payment-channel screen's views to the activity. It looks up 21 views in a root
 * view, stores them in the activity's fields, and has five of them forward clicks to the
 * activity's onClick. For the three channel rows, the click listener is set on the surrounding
 * LinearLayout, while the RadioButton inside is only bound as a field. unbind undoes this once: it
 * nulls the fields and then detaches the five listeners through views stored here.
 */
package com.talratix.bus.shop.ui.pay;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.roundview.RoundTextView;
import com.talratix.bus.R;
import com.youth.banner.Banner;

public class PayChannelsActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; that null also marks the binding as already
   * cleared.
   */
  private PayChannelsActivity target;

  /**
   * This field and the next four hold the clickable views apart from the activity's fields, so
   * unbind can remove listeners after those fields are cleared.
   */
  private View payBackClickView;

  private View yunshanfuLayoutClickView;

  private View zhifubaoLayoutClickView;

  private View weixinLayoutClickView;

  private View payConfirmClickView;

  /**
   * Searches the window's decor view, so call this only after the content view is set; otherwise
   * the first required lookup throws.
   */
  public PayChannelsActivity_ViewBinding(PayChannelsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PayChannelsActivity_ViewBinding(final PayChannelsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException when the id is missing. castView throws it
    // when the view has the wrong type, for example if pay_back were a TextView rather than an
    // ImageButton.
    view = Utils.findRequiredView(source, R.id.pay_back, "field 'payBack' and method 'onClick'");
    target.payBack = Utils.castView(view, R.id.pay_back, "field 'payBack'", ImageButton.class);
    payBackClickView = view;
    // Debounced: a second click on any debounced view before the main thread's next posted message
    // is dropped, so a quick double tap on pay_confirm reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.payRighttopbtn = Utils.findRequiredViewAsType(source, R.id.pay_righttopbtn, "field 'payRighttopbtn'", ImageButton.class);
    target.payTopbar = Utils.findRequiredViewAsType(source, R.id.pay_topbar, "field 'payTopbar'", LinearLayout.class);
    target.payGoodsicon = Utils.findRequiredViewAsType(source, R.id.pay_goodsicon, "field 'payGoodsicon'", ImageView.class);
    target.payGoodstitle = Utils.findRequiredViewAsType(source, R.id.pay_goodstitle, "field 'payGoodstitle'", TextView.class);
    target.payGoodscount = Utils.findRequiredViewAsType(source, R.id.pay_goodscount, "field 'payGoodscount'", TextView.class);
    target.payGoodstotal = Utils.findRequiredViewAsType(source, R.id.pay_goodstotal, "field 'payGoodstotal'", TextView.class);
    // The RadioButton is only bound; the click listener goes on yunshanfu_layout below, and the
    // same pattern repeats for the other two rows.
    target.yunshanfuCheckbox = Utils.findRequiredViewAsType(source, R.id.yunshanfu_checkbox, "field 'yunshanfuCheckbox'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.yunshanfu_layout, "field 'yunshanfuLayout' and method 'onClick'");
    target.yunshanfuLayout = Utils.castView(view, R.id.yunshanfu_layout, "field 'yunshanfuLayout'", LinearLayout.class);
    yunshanfuLayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.zhifubaoCheckbox = Utils.findRequiredViewAsType(source, R.id.zhifubao_checkbox, "field 'zhifubaoCheckbox'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.zhifubao_layout, "field 'zhifubaoLayout' and method 'onClick'");
    target.zhifubaoLayout = Utils.castView(view, R.id.zhifubao_layout, "field 'zhifubaoLayout'", LinearLayout.class);
    zhifubaoLayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.weixinCheckbox = Utils.findRequiredViewAsType(source, R.id.weixin_checkbox, "field 'weixinCheckbox'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.weixin_layout, "field 'weixinLayout' and method 'onClick'");
    target.weixinLayout = Utils.castView(view, R.id.weixin_layout, "field 'weixinLayout'", LinearLayout.class);
    weixinLayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.payScroll = Utils.findRequiredViewAsType(source, R.id.pay_scroll, "field 'payScroll'", ScrollView.class);
    // pay_confirm shares the same onClick as the back button and the channel rows; only the
    // clicked view distinguishes them.
    view = Utils.findRequiredView(source, R.id.pay_confirm, "field 'payConfirm' and method 'onClick'");
    target.payConfirm = Utils.castView(view, R.id.pay_confirm, "field 'payConfirm'", RoundTextView.class);
    payConfirmClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.payGoodsprice = Utils.findRequiredViewAsType(source, R.id.pay_goodsprice, "field 'payGoodsprice'", TextView.class);
    target.payOrderid = Utils.findRequiredViewAsType(source, R.id.pay_orderid, "field 'payOrderid'", TextView.class);
    target.payChannelLayout = Utils.findRequiredViewAsType(source, R.id.pay_channel_layout, "field 'payChannelLayout'", LinearLayout.class);
    target.payButtonLayout = Utils.findRequiredViewAsType(source, R.id.pay_button_layout, "field 'payButtonLayout'", LinearLayout.class);
    target.payTitle = Utils.findRequiredViewAsType(source, R.id.pay_title, "field 'payTitle'", TextView.class);
    // Last lookup. If any earlier lookup threw, the later fields were never set, and the listeners
    // attached before that point stay in place.
    target.paychannelAdvBanner = Utils.findRequiredViewAsType(source, R.id.paychannel_advbanner, "field 'paychannelAdvBanner'", Banner.class);
  }

  @Override
  public void unbind() {
    PayChannelsActivity target = this.target;
    // Calling unbind twice throws here instead of failing on the already-nulled click views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these lines the activity's view fields are null, so any later use of them in the
    // activity finds null.
    target.payBack = null;
    target.payRighttopbtn = null;
    target.payTopbar = null;
    target.payGoodsicon = null;
    target.payGoodstitle = null;
    target.payGoodscount = null;
    target.payGoodstotal = null;
    target.yunshanfuCheckbox = null;
    target.yunshanfuLayout = null;
    target.zhifubaoCheckbox = null;
    target.zhifubaoLayout = null;
    target.weixinCheckbox = null;
    target.weixinLayout = null;
    target.payScroll = null;
    target.payConfirm = null;
    target.payGoodsprice = null;
    target.payOrderid = null;
    target.payChannelLayout = null;
    target.payButtonLayout = null;
    target.payTitle = null;
    target.paychannelAdvBanner = null;

    // The anonymous listeners captured target; detaching them means the views no longer reference
    // the activity.
    payBackClickView.setOnClickListener(null);
    payBackClickView = null;
    yunshanfuLayoutClickView.setOnClickListener(null);
    yunshanfuLayoutClickView = null;
    zhifubaoLayoutClickView.setOnClickListener(null);
    zhifubaoLayoutClickView = null;
    weixinLayoutClickView.setOnClickListener(null);
    weixinLayoutClickView = null;
    payConfirmClickView.setOnClickListener(null);
    payConfirmClickView = null;
  }
}
