/*
 * Connects a CardFragment to the views under a root view it is given. The constructor looks up
 * four required views by id and stores each in the fragment's fields. It also routes clicks on the
 * back and top-right buttons to the fragment's onClick. unbind reverses this exactly once, nulling
 * those fields and detaching both click listeners, so it must follow the constructor and must not
 * be called twice.
 */
package com.talratix.bus.shop.ui.card;

import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.talratix.bus.R;

public class CardFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by the first unbind; a null here is how a repeated unbind is
   * detected and rejected.
   */
  private CardFragment target;

  private View view2131755342;

  private View view2131755343;

  /**
   * source must contain all four ids; findRequiredView throws IllegalStateException for a missing
   * id, naming the field from the description string.
   */
  public CardFragment_ViewBinding(final CardFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.shop_card_back, "field 'shopCardBack' and method 'onClick'");
    target.shopCardBack = Utils.castView(view, R.id.shop_card_back, "field 'shopCardBack'", ImageButton.class);
    view2131755342 = view;
    // Both buttons share target.onClick, which must tell them apart by the View it receives; the
    // debouncing listener drops a repeat click that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shop_card_topright, "field 'shopCardTopright' and method 'onClick'");
    target.shopCardTopright = Utils.castView(view, R.id.shop_card_topright, "field 'shopCardTopright'", ImageButton.class);
    view2131755343 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.shopCardTablayout = Utils.findRequiredViewAsType(source, R.id.shop_card_tablayout, "field 'shopCardTablayout'", SlidingTabLayout.class);
    target.shopCardViewpager = Utils.findRequiredViewAsType(source, R.id.shop_card_viewpager, "field 'shopCardViewpager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    CardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a second unbind throws instead of nulling the fields
    // again.
    this.target = null;

    target.shopCardBack = null;
    target.shopCardTopright = null;
    target.shopCardTablayout = null;
    target.shopCardViewpager = null;

    // Removing the listeners drops the anonymous classes that capture target, so these views no
    // longer keep the fragment reachable.
    view2131755342.setOnClickListener(null);
    view2131755342 = null;
    view2131755343.setOnClickListener(null);
    view2131755343 = null;
  }
}
