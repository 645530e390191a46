/*
 * Connects a QRCodeActivity to its layout. The constructor looks up ten required views, casts each
 * to its expected widget type and stores it on the activity. It also wires the back and top-right
 * buttons to the activity's onClick. unbind undoes all of this once, nulling each field and
 * removing both listeners, and a second call throws. Because the lookups happen in the
 * constructor, the layout must already be in the window when it runs.
 */
package com.talratix.bus.shop.ui.card;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talratix.bus.R;

public class QRCodeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, which uses it to refuse a repeat call.
   */
  private QRCodeActivity target;

  private View view2131755327;

  private View view2131755329;

  /**
   * Searches from the window's decor view, so setContentView has to have run first or the first
   * required lookup throws.
   */
  public QRCodeActivity_ViewBinding(QRCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public QRCodeActivity_ViewBinding(final QRCodeActivity target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.qrcode_title, "field 'titleView'", TextView.class);
    // The same view is stored both in the typed field and in view2131755327, so unbind can still
    // detach its listener later; a view of the wrong class makes castView throw with the given
    // field name.
    view = Utils.findRequiredView(source, R.id.qrcode_back, "field 'qrcodeBack' and method 'onClick'");
    target.qrcodeBack = Utils.castView(view, R.id.qrcode_back, "field 'qrcodeBack'", ImageButton.class);
    view2131755327 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.qrcode_righttopbtn, "field 'qrcodeRighttopbtn' and method 'onClick'");
    target.qrcodeRighttopbtn = Utils.castView(view, R.id.qrcode_righttopbtn, "field 'qrcodeRighttopbtn'", ImageButton.class);
    view2131755329 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views have no click handler, so findRequiredViewAsType does the lookup and the cast in
    // one step and no extra reference is kept.
    target.qrcodeTopbar = Utils.findRequiredViewAsType(source, R.id.qrcode_topbar, "field 'qrcodeTopbar'", LinearLayout.class);
    target.qrcodeViewpager = Utils.findRequiredViewAsType(source, R.id.qrcode_viewpager, "field 'qrcodeViewpager'", ViewPager.class);
    target.payGoodsicon = Utils.findRequiredViewAsType(source, R.id.pay_goodsicon, "field 'payGoodsicon'", ImageView.class);
    target.payGoodstitle = Utils.findRequiredViewAsType(source, R.id.pay_goodstitle, "field 'payGoodstitle'", TextView.class);
    target.payGoodsprice = Utils.findRequiredViewAsType(source, R.id.pay_goodsprice, "field 'payGoodsprice'", TextView.class);
    target.payGoodsTotalPrice = Utils.findRequiredViewAsType(source, R.id.pay_goods_totalprice, "field 'payGoodsTotalPrice'", TextView.class);
    target.payOrderid = Utils.findRequiredViewAsType(source, R.id.pay_orderid, "field 'payOrderid'", TextView.class);
  }

  @Override
  public void unbind() {
    QRCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields so that any later call fails the check above rather than repeating
    // the work.
    this.target = null;

    target.titleView = null;
    target.qrcodeBack = null;
    target.qrcodeRighttopbtn = null;
    target.qrcodeTopbar = null;
    target.qrcodeViewpager = null;
    target.payGoodsicon = null;
    target.payGoodstitle = null;
    target.payGoodsprice = null;
    target.payGoodsTotalPrice = null;
    target.payOrderid = null;

    // Listener removal uses the retained plain View references, because the activity fields
    // holding the same views were just nulled above.
    view2131755327.setOnClickListener(null);
    view2131755327 = null;
    view2131755329.setOnClickListener(null);
    view2131755329 = null;
  }
}
