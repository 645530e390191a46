/*
 * Binds the order screen's back and top-right buttons, tab layout and view pager from a fragment's
 * root view into the fragment's fields. Clicks on both buttons go to the fragment's onClick.
 * unbind may be called once; it nulls those fields and detaches the two listeners.
 */
package com.talratix.bus.shop.ui.order;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.talratix.bus.R;

public class OrderFragment_ViewBinding implements Unbinder {
  private OrderFragment target;

  /**
   * Both click views are held here so unbind can remove their listeners after the fragment's
   * fields are nulled.
   */
  private View shopOrderBackClickView;

  private View shopOrderToprightClickView;

  /**
   * There is only this root-view constructor. source is searched for every id, and any id not
   * found throws IllegalStateException.
   */
  public OrderFragment_ViewBinding(final OrderFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.shop_order_back, "field 'shopOrderBack' and method 'onClick'");
    target.shopOrderBack = Utils.castView(view, R.id.shop_order_back, "field 'shopOrderBack'", ImageButton.class);
    shopOrderBackClickView = view;
    // The debouncing listener drops a second click that arrives before the main thread's next
    // posted message.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.shop_order_topright, "field 'shopOrderTopright' and method 'onClick'");
    target.shopOrderTopright = Utils.castView(view, R.id.shop_order_topright, "field 'shopOrderTopright'", ImageButton.class);
    shopOrderToprightClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.shopOrderTablayout = Utils.findRequiredViewAsType(source, R.id.shop_order_tablayout, "field 'shopOrderTablayout'", SlidingTabLayout.class);
    target.shopOrderViewpager = Utils.findRequiredViewAsType(source, R.id.shop_order_viewpager, "field 'shopOrderViewpager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    OrderFragment target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shopOrderBack = null;
    target.shopOrderTopright = null;
    target.shopOrderTablayout = null;
    target.shopOrderViewpager = null;

    // Listeners are removed through the stored views because the fragment's own fields were just
    // nulled; each listener had captured the fragment.
    shopOrderBackClickView.setOnClickListener(null);
    shopOrderBackClickView = null;
    shopOrderToprightClickView.setOnClickListener(null);
    shopOrderToprightClickView = null;
  }
}
