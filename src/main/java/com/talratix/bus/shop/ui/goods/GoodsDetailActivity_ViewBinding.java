/*
 * Wires GoodsDetailActivity's fields to views for ButterKnife. The constructor finds each required
 * view by id in a source view, casts it to the field's type and assigns it. It also attaches
 * debounced listeners to four of these views that forward clicks to the activity's onClick. unbind
 * undoes all of this once, nulling the fields and detaching the listeners, and any later call
 * throws.
 */
package com.talratix.bus.shop.ui.goods;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.roundview.RoundLinearLayout;
import com.talratix.bus.R;
import com.talratix.bus.widget.MeasureHeightRecyclerView;

public class GoodsDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  private GoodsDetailActivity target;

  /**
   * These four references are kept only so unbind can detach the listeners it attached.
   */
  private View backClickView;
  private View righttopbtnClickView;
  private View telClickView;
  private View shangquanlayoutClickView;

  /**
   * Uses the activity's decor view as the lookup root, so the content view must already be set.
   */
  public GoodsDetailActivity_ViewBinding(GoodsDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GoodsDetailActivity_ViewBinding(final GoodsDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.goods_detail_back, "field 'goodsDetailBack' and method 'onClick'");
    target.goodsDetailBack = Utils.castView(view, R.id.goods_detail_back, "field 'goodsDetailBack'", ImageButton.class);
    backClickView = view;
    // DebouncingOnClickListener drops a click that arrives before an earlier debounced click has
    // been handled, across all such views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.goods_detail_righttopbtn, "field 'goodsDetailRighttopbtn' and method 'onClick'");
    target.goodsDetailRighttopbtn = Utils.castView(view, R.id.goods_detail_righttopbtn, "field 'goodsDetailRighttopbtn'", ImageButton.class);
    righttopbtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // findRequiredViewAsType combines lookup and cast for views that have no click binding.
    target.goodsDetailIcon = Utils.findRequiredViewAsType(source, R.id.goods_detail_icon, "field 'goodsDetailIcon'", ImageView.class);
    target.goodsDetailTitle = Utils.findRequiredViewAsType(source, R.id.goods_detail_title, "field 'goodsDetailTitle'", TextView.class);
    target.goodsDetailDiscription = Utils.findRequiredViewAsType(source, R.id.goods_detail_discription, "field 'goodsDetailDiscription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.goods_detail_tel, "field 'goodsDetailTel' and method 'onClick'");
    target.goodsDetailTel = Utils.castView(view, R.id.goods_detail_tel, "field 'goodsDetailTel'", ImageView.class);
    telClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.goodsDetailAddress = Utils.findRequiredViewAsType(source, R.id.goods_detail_address, "field 'goodsDetailAddress'", TextView.class);
    target.goodsDetailDistance = Utils.findRequiredViewAsType(source, R.id.goods_detail_distance, "field 'goodsDetailDistance'", TextView.class);
    // The declared type must match the layout's widget, or the cast throws an
    // IllegalStateException that names the field.
    target.goodsDetailQuanRecycler = Utils.findRequiredViewAsType(source, R.id.goods_detail_quan_recycler, "field 'goodsDetailQuanRecycler'", MeasureHeightRecyclerView.class);
    target.goodsDetailQuanlayout = Utils.findRequiredViewAsType(source, R.id.goods_detail_quanlayout, "field 'goodsDetailQuanlayout'", RoundLinearLayout.class);
    target.goodsDetailShopinfolayout = Utils.findRequiredViewAsType(source, R.id.goods_detail_shopinfolayout, "field 'goodsDetailShopinfolayout'", RoundLinearLayout.class);
    target.goodsDetailShangquanIcon = Utils.findRequiredViewAsType(source, R.id.goods_detail_shangquan_icon, "field 'goodsDetailShangquanIcon'", ImageView.class);
    target.goodsDetailShangquanName = Utils.findRequiredViewAsType(source, R.id.goods_detail_shangquan_name, "field 'goodsDetailShangquanName'", TextView.class);
    target.goodsDetailShangquanDiscription = Utils.findRequiredViewAsType(source, R.id.goods_detail_shangquan_discription, "field 'goodsDetailShangquanDiscription'", TextView.class);
    // Fourth and last click-bound view; all four forward to the same onClick, which switches on
    // the view id.
    view = Utils.findRequiredView(source, R.id.goods_detail_shangquanlayout, "field 'goodsDetailShangquanlayout' and method 'onClick'");
    target.goodsDetailShangquanlayout = Utils.castView(view, R.id.goods_detail_shangquanlayout, "field 'goodsDetailShangquanlayout'", RoundLinearLayout.class);
    shangquanlayoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    GoodsDetailActivity target = this.target;
    // A second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a repeated call stops before touching fields or listeners.
    this.target = null;

    target.goodsDetailBack = null;
    target.goodsDetailRighttopbtn = null;
    target.goodsDetailIcon = null;
    target.goodsDetailTitle = null;
    target.goodsDetailDiscription = null;
    target.goodsDetailTel = null;
    target.goodsDetailAddress = null;
    target.goodsDetailDistance = null;
    target.goodsDetailQuanRecycler = null;
    target.goodsDetailQuanlayout = null;
    target.goodsDetailShopinfolayout = null;
    target.goodsDetailShangquanIcon = null;
    target.goodsDetailShangquanName = null;
    target.goodsDetailShangquanDiscription = null;
    target.goodsDetailShangquanlayout = null;

    // Detaching the listeners drops the views' references back to the activity that the anonymous
    // listeners held through target.
    backClickView.setOnClickListener(null);
    backClickView = null;
    righttopbtnClickView.setOnClickListener(null);
    righttopbtnClickView = null;
    telClickView.setOnClickListener(null);
    telClickView = null;
    shangquanlayoutClickView.setOnClickListener(null);
    shangquanlayoutClickView = null;
  }
}
