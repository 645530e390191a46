/*
 * Looks up the goods detail screen's views in a given root view, stores them in the activity's
 * fields and sends clicks from four of them to the activity's onClick. unbind reverses all of
 * this. The constructor must run before the activity uses any of those fields. unbind may run only
 * once, and afterwards the activity's view fields are null. The four clickable views are also kept
 * here, because unbind clears the activity's fields before it detaches their listeners.
 */
package com.talratix.bus.shop.ui.goodsdetail;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.roundview.RoundTextView;
import com.talratix.bus.R;
import com.talratix.bus.widget.MeasureHeightRecyclerView;

public class GoodsDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; that null is how a second unbind is detected.
   */
  private GoodsDetailActivity target;

  /**
   * This field and the next three hold the clickable views apart from the activity's fields, so
   * unbind can still reach them to remove listeners.
   */
  private View buygoodsBackClickView;

  private View goodsdetailBuyClickView;

  private View buygoodsDownClickView;

  private View buygoodsUpClickView;

  /**
   * Searches the window's decor view, so the activity's content view must already be set;
   * otherwise the first required lookup throws.
   */
  public GoodsDetailActivity_ViewBinding(GoodsDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GoodsDetailActivity_ViewBinding(final GoodsDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException if the id is absent from source or the
    // view has the wrong type, and the quoted text names the field in that message. One missing
    // view aborts the rest of the binding.
    target.buygoodsStock = Utils.findRequiredViewAsType(source, R.id.buygoods_stock, "field 'buygoodsStock'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buygoods_back, "field 'buygoodsBack' and method 'onClick'");
    target.buygoodsBack = Utils.castView(view, R.id.buygoods_back, "field 'buygoodsBack'", ImageButton.class);
    buygoodsBackClickView = view;
    // The debouncing listener drops further clicks on any debounced view until the main thread
    // runs its next posted message, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All four clickable views call the same onClick; the clicked view is the only thing that
        // tells them apart.
        target.onClick(clickedView);
      }
    });
    target.buygoodsRighttopbtn = Utils.findRequiredViewAsType(source, R.id.buygoods_righttopbtn, "field 'buygoodsRighttopbtn'", ImageButton.class);
    target.buygoodsTopbar = Utils.findRequiredViewAsType(source, R.id.buygoods_topbar, "field 'buygoodsTopbar'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.goodsdetail_buy, "field 'goodsdetailBuy' and method 'onClick'");
    target.goodsdetailBuy = Utils.castView(view, R.id.goodsdetail_buy, "field 'goodsdetailBuy'", RoundTextView.class);
    goodsdetailBuyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.buygoodsIcon = Utils.findRequiredViewAsType(source, R.id.buygoods_icon, "field 'buygoodsIcon'", ImageView.class);
    target.buygoodsTitle = Utils.findRequiredViewAsType(source, R.id.buygoods_title, "field 'buygoodsTitle'", TextView.class);
    target.buygoodsDiscription = Utils.findRequiredViewAsType(source, R.id.buygoods_discription, "field 'buygoodsDiscription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buygoods_down, "field 'buygoodsDown' and method 'onClick'");
    target.buygoodsDown = Utils.castView(view, R.id.buygoods_down, "field 'buygoodsDown'", RoundTextView.class);
    buygoodsDownClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.buygoods_up, "field 'buygoodsUp' and method 'onClick'");
    target.buygoodsUp = Utils.castView(view, R.id.buygoods_up, "field 'buygoodsUp'", RoundTextView.class);
    buygoodsUpClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.buygoodsCount = Utils.findRequiredViewAsType(source, R.id.buygoods_count, "field 'buygoodsCount'", TextView.class);
    target.buygoodsTotalPrice = Utils.findRequiredViewAsType(source, R.id.buygoods_total_price, "field 'buygoodsTotalPrice'", TextView.class);
    target.buygoodsRecycler = Utils.findRequiredViewAsType(source, R.id.buygoods_recycler, "field 'buygoodsRecycler'", MeasureHeightRecyclerView.class);
    target.richTextView = Utils.findRequiredViewAsType(source, R.id.buygoods_richtext, "field 'richTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    GoodsDetailActivity target = this.target;
    // A second unbind fails here instead of reaching the already-nulled click views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so this binding no longer holds the activity.
    this.target = null;

    target.buygoodsStock = null;
    target.buygoodsBack = null;
    target.buygoodsRighttopbtn = null;
    target.buygoodsTopbar = null;
    target.goodsdetailBuy = null;
    target.buygoodsIcon = null;
    target.buygoodsTitle = null;
    target.buygoodsDiscription = null;
    target.buygoodsDown = null;
    target.buygoodsUp = null;
    target.buygoodsCount = null;
    target.buygoodsTotalPrice = null;
    target.buygoodsRecycler = null;
    target.richTextView = null;

    // Each anonymous listener captured target, so removing it stops the view from keeping the
    // activity reachable.
    buygoodsBackClickView.setOnClickListener(null);
    buygoodsBackClickView = null;
    goodsdetailBuyClickView.setOnClickListener(null);
    goodsdetailBuyClickView = null;
    buygoodsDownClickView.setOnClickListener(null);
    buygoodsDownClickView = null;
    buygoodsUpClickView.setOnClickListener(null);
    buygoodsUpClickView = null;
  }
}
