/*
 * Fills MineFragment's view fields from a root view the caller supplies, and routes clicks from
 * eight of those views to MineFragment.onClick(View). There is no window-based constructor, so the
 * caller must pass a root that contains every id looked up. Lookups run one after another in the
 * constructor. A missing id or a wrong view class throws, which leaves the fields before it
 * assigned and the later ones unset. unbind() nulls every field it set, detaches all eight
 * listeners, and throws if called again.
 */
package com.talratix.bus;

import com.google.android.material.appbar.AppBarLayout;
import androidx.core.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.roundview.RoundRelativeLayout;
import com.talratix.bus.widget.MeasureHeightRecyclerView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.youth.banner.Banner;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind() nulls it, and a null value marks the bindings as already
   * released.
   */
  private MineFragment target;

  /**
   * Each of the eight View fields from here down keeps one clickable view so unbind() can remove
   * its listener later; views that only fill a field need no such copy.
   */
  private View view2131297454;

  private View view2131297473;

  private View view2131297457;

  private View view2131297465;

  private View view2131297474;

  private View view2131297471;

  private View view2131297460;

  private View view2131297459;

  /**
   * source must contain every id below; the first one that is missing throws an
   * IllegalStateException whose message includes the matching description string.
   */
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType finds the view and checks its class in one step, and throws if the
    // layout declares a different type.
    target.mineLaba = Utils.findRequiredViewAsType(source, R.id.mine_laba, "field 'mineLaba'", ImageView.class);
    target.mineLingyouhuiIcon = Utils.findRequiredViewAsType(source, R.id.mine_lingyouhui_icon, "field 'mineLingyouhuiIcon'", ImageView.class);
    target.mineLingyohuiClose = Utils.findRequiredViewAsType(source, R.id.mine_lingyohui_close, "field 'mineLingyohuiClose'", ImageButton.class);
    target.mineLingyouhui = Utils.findRequiredViewAsType(source, R.id.mine_lingyouhui, "field 'mineLingyouhui'", TextView.class);
    target.mineNoticeLayout = Utils.findRequiredViewAsType(source, R.id.mine_notice_layout, "field 'mineNoticeLayout'", RoundRelativeLayout.class);
    // For clickable views, the lookup and the cast are split so that the uncast view can also be
    // kept for listener removal.
    view = Utils.findRequiredView(source, R.id.mine_avator, "field 'mineAvator' and method 'onClick'");
    target.mineAvator = Utils.castView(view, R.id.mine_avator, "field 'mineAvator'", RoundedImageView.class);
    view2131297454 = view;
    // DebouncingOnClickListener ignores a click that arrives while a previous click is still being
    // dispatched, so a fast double tap reaches onClick once. Every listener here forwards the
    // clicked view itself, and MineFragment.onClick must tell the eight sources apart by the view
    // it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_username, "field 'mineUsername' and method 'onClick'");
    target.mineUsername = Utils.castView(view, R.id.mine_username, "field 'mineUsername'", TextView.class);
    view2131297473 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Banner is the class from com.youth.banner, so the layout must declare that exact type or the
    // check throws.
    target.mineAdvbanner = Utils.findRequiredViewAsType(source, R.id.mine_advbanner, "field 'mineAdvbanner'", Banner.class);
    view = Utils.findRequiredView(source, R.id.mine_banner_close, "field 'mineBannerClose' and method 'onClick'");
    target.mineBannerClose = Utils.castView(view, R.id.mine_banner_close, "field 'mineBannerClose'", ImageButton.class);
    view2131297457 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mineBannerLayout = Utils.findRequiredViewAsType(source, R.id.mine_banner_layout, "field 'mineBannerLayout'", RelativeLayout.class);
    target.mineAdvbanner2 = Utils.findRequiredViewAsType(source, R.id.mine_advbanner2, "field 'mineAdvbanner2'", Banner.class);
    // Bound as a field only; no listener is attached to it here, so unbind() has nothing to detach
    // for it.
    target.mineBanner2Close = Utils.findRequiredViewAsType(source, R.id.mine_banner2_close, "field 'mineBanner2Close'", ImageButton.class);
    target.mineBanner2Layout = Utils.findRequiredViewAsType(source, R.id.mine_banner2_layout, "field 'mineBanner2Layout'", RelativeLayout.class);
    // MeasureHeightRecyclerView is the project's own widget class; the layout must use it rather
    // than a plain RecyclerView for the type check to pass.
    target.mineServiceRecycler = Utils.findRequiredViewAsType(source, R.id.mine_service_recycler, "field 'mineServiceRecycler'", MeasureHeightRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.mine_news_more, "field 'mineNewsMore' and method 'onClick'");
    target.mineNewsMore = Utils.castView(view, R.id.mine_news_more, "field 'mineNewsMore'", TextView.class);
    view2131297465 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mineNewsRecycler = Utils.findRequiredViewAsType(source, R.id.mine_news_recycler, "field 'mineNewsRecycler'", MeasureHeightRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.mine_usertel, "field 'mineUsertel' and method 'onClick'");
    target.mineUsertel = Utils.castView(view, R.id.mine_usertel, "field 'mineUsertel'", TextView.class);
    view2131297474 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mineAppbarLayout = Utils.findRequiredViewAsType(source, R.id.mine_appbar_layout, "field 'mineAppbarLayout'", AppBarLayout.class);
    target.mineToolbarTitle = Utils.findRequiredViewAsType(source, R.id.mine_toolbar_title, "field 'mineToolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mine_toolbar_setting, "field 'mineToolbarSetting' and method 'onClick'");
    target.mineToolbarSetting = Utils.castView(view, R.id.mine_toolbar_setting, "field 'mineToolbarSetting'", ImageView.class);
    view2131297471 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mineToolbar = Utils.findRequiredViewAsType(source, R.id.mine_toolbar, "field 'mineToolbar'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.mine_kaquan, "field 'mineKaquan' and method 'onClick'");
    target.mineKaquan = Utils.castView(view, R.id.mine_kaquan, "field 'mineKaquan'", RelativeLayout.class);
    view2131297460 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine_dingdan, "field 'mineDingdan' and method 'onClick'");
    target.mineDingdan = Utils.castView(view, R.id.mine_dingdan, "field 'mineDingdan'", RelativeLayout.class);
    view2131297459 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This is the last lookup. Any exception before it leaves the listeners already attached to
    // earlier views still in place, with no unbind() to remove them.
    target.mineScrollView = Utils.findRequiredViewAsType(source, R.id.mine_scroll, "field 'mineScrollView'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    MineFragment target = this.target;
    // Guards against a second unbind: the first call nulled target, so this throws instead of
    // touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields means the fragment stops holding these views once the binding is
    // released.
    target.mineLaba = null;
    target.mineLingyouhuiIcon = null;
    target.mineLingyohuiClose = null;
    target.mineLingyouhui = null;
    target.mineNoticeLayout = null;
    target.mineAvator = null;
    target.mineUsername = null;
    target.mineAdvbanner = null;
    target.mineBannerClose = null;
    target.mineBannerLayout = null;
    target.mineAdvbanner2 = null;
    target.mineBanner2Close = null;
    target.mineBanner2Layout = null;
    target.mineServiceRecycler = null;
    target.mineNewsMore = null;
    target.mineNewsRecycler = null;
    target.mineUsertel = null;
    target.mineAppbarLayout = null;
    target.mineToolbarTitle = null;
    target.mineToolbarSetting = null;
    target.mineToolbar = null;
    target.mineKaquan = null;
    target.mineDingdan = null;
    target.mineScrollView = null;

    // Each listener captures target, so detaching them keeps the views from referencing the
    // fragment; the stored views are then dropped as well.
    view2131297454.setOnClickListener(null);
    view2131297454 = null;
    view2131297473.setOnClickListener(null);
    view2131297473 = null;
    view2131297457.setOnClickListener(null);
    view2131297457 = null;
    view2131297465.setOnClickListener(null);
    view2131297465 = null;
    view2131297474.setOnClickListener(null);
    view2131297474 = null;
    view2131297471.setOnClickListener(null);
    view2131297471 = null;
    view2131297460.setOnClickListener(null);
    view2131297460 = null;
    view2131297459.setOnClickListener(null);
    view2131297459 = null;
  }
}
