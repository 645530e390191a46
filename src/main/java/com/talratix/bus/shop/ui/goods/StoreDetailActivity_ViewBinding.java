/*
 * Connects a StoreDetailActivity to its layout. The constructor looks up twenty-one required views
 * by id, casts each to its widget type and stores it on the activity. Four of them get a
 * debouncing click listener that forwards to the activity's single onClick: the back button, the
 * top-right button, the telephone text and the shangquan layout. Their plain View references are
 * also kept in the four view fields. unbind may run once after construction: it nulls every
 * activity field, then detaches the four listeners through those kept references, and a second
 * call throws IllegalStateException.
 */
package com.talratix.bus.shop.ui.goods;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.roundview.RoundLinearLayout;
import com.talratix.bus.R;
import com.talratix.bus.widget.MeasureHeightRecyclerView;

public class StoreDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; its null state is the only guard against
   * unbinding twice.
   */
  private StoreDetailActivity target;

  /**
   * Each of the four View fields holds one clickable view from the constructor. They let unbind
   * reach that view after the typed field on the activity has been nulled.
   */
  private View view2131755342;

  private View view2131755343;

  private View view2131755354;

  private View view2131755359;

  /**
   * Searches from the window's decor view, so setContentView must already have run or the first
   * required lookup throws.
   */
  public StoreDetailActivity_ViewBinding(StoreDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Views are looked up one by one in order. The first missing id or wrong type throws from Utils,
   * leaving the fields assigned before it set and the later ones unset.
   */
  public StoreDetailActivity_ViewBinding(final StoreDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.goods_detail_back, "field 'goodsDetailBack' and method 'onClick'");
    target.goodsDetailBack = Utils.castView(view, R.id.goods_detail_back, "field 'goodsDetailBack'", ImageButton.class);
    view2131755342 = view;
    // All four listeners call the same target.onClick, so that method can tell back, top-right,
    // telephone and shangquan taps apart only by the View it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.goods_detail_righttopbtn, "field 'goodsDetailRighttopbtn' and method 'onClick'");
    target.goodsDetailRighttopbtn = Utils.castView(view, R.id.goods_detail_righttopbtn, "field 'goodsDetailRighttopbtn'", ImageButton.class);
    view2131755343 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.goodsDetailIcon = Utils.findRequiredViewAsType(source, R.id.goods_detail_icon, "field 'goodsDetailIcon'", ImageView.class);
    target.goodsDetailTitle = Utils.findRequiredViewAsType(source, R.id.goods_detail_title, "field 'goodsDetailTitle'", TextView.class);
    target.goodsDetailAddress = Utils.findRequiredViewAsType(source, R.id.goods_detail_address, "field 'goodsDetailAddress'", TextView.class);
    // goodsDetailTel is cast to a TextView yet is still bound for clicks, so the click path is not
    // limited to buttons.
    view = Utils.findRequiredView(source, R.id.goods_detail_tel, "field 'goodsDetailTel' and method 'onClick'");
    target.goodsDetailTel = Utils.castView(view, R.id.goods_detail_tel, "field 'goodsDetailTel'", TextView.class);
    view2131755354 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Both list views bind as MeasureHeightRecyclerView, while goodsDetailTagRecycler below is a
    // plain RecyclerView. The class is checked on cast, so the layout must declare matching types
    // or binding throws.
    target.goodsDetailQuanRecycler = Utils.findRequiredViewAsType(source, R.id.goods_detail_quan_recycler, "field 'goodsDetailQuanRecycler'", MeasureHeightRecyclerView.class);
    target.goodsDetailQuanlayout = Utils.findRequiredViewAsType(source, R.id.goods_detail_quanlayout, "field 'goodsDetailQuanlayout'", RoundLinearLayout.class);
    target.goodsDetailShopinfoLayout = Utils.findRequiredViewAsType(source, R.id.goods_detail_shopinfo_layout, "field 'goodsDetailShopinfoLayout'", RoundLinearLayout.class);
    target.goodsDetailShangquanIcon = Utils.findRequiredViewAsType(source, R.id.goods_detail_shangquan_icon, "field 'goodsDetailShangquanIcon'", ImageView.class);
    target.goodsDetailShangquanName = Utils.findRequiredViewAsType(source, R.id.goods_detail_shangquan_name, "field 'goodsDetailShangquanName'", TextView.class);
    target.goodsDetailShangquanDiscription = Utils.findRequiredViewAsType(source, R.id.goods_detail_shangquan_discription, "field 'goodsDetailShangquanDiscription'", TextView.class);
    // A RoundLinearLayout container is clickable here, so a tap inside it that no child consumes
    // reaches onClick.
    view = Utils.findRequiredView(source, R.id.goods_detail_shangquanlayout, "field 'goodsDetailShangquanlayout' and method 'onClick'");
    target.goodsDetailShangquanlayout = Utils.castView(view, R.id.goods_detail_shangquanlayout, "field 'goodsDetailShangquanlayout'", RoundLinearLayout.class);
    view2131755359 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.goodsDetailOthersTitle = Utils.findRequiredViewAsType(source, R.id.goods_detail_others_title, "field 'goodsDetailOthersTitle'", TextView.class);
    target.goodsDetailOthersRecycler = Utils.findRequiredViewAsType(source, R.id.goods_detail_others_recycler, "field 'goodsDetailOthersRecycler'", MeasureHeightRecyclerView.class);
    target.goodsDetailShopinfoDesc = Utils.findRequiredViewAsType(source, R.id.goods_detail_shopinfo_desc, "field 'goodsDetailShopinfoDesc'", TextView.class);
    target.goodsDetailShopinfoSubDesc = Utils.findRequiredViewAsType(source, R.id.goods_detail_shopinfo_sub_desc, "field 'goodsDetailShopinfoSubDesc'", TextView.class);
    target.goodsDetailShopinfoSubLayout = Utils.findRequiredViewAsType(source, R.id.goods_detail_shopinfo_sub_layout, "field 'goodsDetailShopinfoSubLayout'", RelativeLayout.class);
    target.goodsDetailTagRecycler = Utils.findRequiredViewAsType(source, R.id.goods_detail_tag_recycler, "field 'goodsDetailTagRecycler'", RecyclerView.class);
    target.goodsDetailDistance = Utils.findRequiredViewAsType(source, R.id.goods_detail_distance, "field 'goodsDetailDistance'", TextView.class);
    target.goodsDetailRuntime = Utils.findRequiredViewAsType(source, R.id.goods_detail_runtime, "field 'goodsDetailRuntime'", TextView.class);
  }

  @Override
  public void unbind() {
    StoreDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling this.target first makes any later unbind hit the check above instead of clearing the
    // fields again.
    this.target = null;

    // Clearing every field stops the activity from holding the view tree once unbound; code that
    // reads these fields afterwards gets null.
    target.goodsDetailBack = null;
    target.goodsDetailRighttopbtn = null;
    target.goodsDetailIcon = null;
    target.goodsDetailTitle = null;
    target.goodsDetailAddress = null;
    target.goodsDetailTel = null;
    target.goodsDetailQuanRecycler = null;
    target.goodsDetailQuanlayout = null;
    target.goodsDetailShopinfoLayout = null;
    target.goodsDetailShangquanIcon = null;
    target.goodsDetailShangquanName = null;
    target.goodsDetailShangquanDiscription = null;
    target.goodsDetailShangquanlayout = null;
    target.goodsDetailOthersTitle = null;
    target.goodsDetailOthersRecycler = null;
    target.goodsDetailShopinfoDesc = null;
    target.goodsDetailShopinfoSubDesc = null;
    target.goodsDetailShopinfoSubLayout = null;
    target.goodsDetailTagRecycler = null;
    target.goodsDetailDistance = null;
    target.goodsDetailRuntime = null;

    // Listeners are removed through the kept View references because the matching activity fields
    // were just nulled. Each anonymous listener captures target, so removing it also drops that
    // reference from the views.
    view2131755342.setOnClickListener(null);
    view2131755342 = null;
    view2131755343.setOnClickListener(null);
    view2131755343 = null;
    view2131755354.setOnClickListener(null);
    view2131755354 = null;
    view2131755359.setOnClickListener(null);
    view2131755359 = null;
  }
}
