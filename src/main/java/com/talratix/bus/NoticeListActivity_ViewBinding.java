/*
 * Puts the notice list's RecyclerView and SmartRefreshLayout into NoticeListActivity and connects
 * the back button to the activity's no-argument onClick(). Lookups in the constructor throw if an
 * id is missing or has another type. unbind() clears both fields and the listener, and throws on a
 * second call.
 */
package com.talratix.bus;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class NoticeListActivity_ViewBinding implements Unbinder {
  private NoticeListActivity target;

  private View view2131297564;

  public NoticeListActivity_ViewBinding(NoticeListActivity target) {
    // Passes the decor view as the root, so the lookups search the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  public NoticeListActivity_ViewBinding(final NoticeListActivity target, View source) {
    this.target = target;

    View view;
    target.noticelistRecycler = Utils.findRequiredViewAsType(source, R.id.noticelist_recycler, "field 'noticelistRecycler'", RecyclerView.class);
    target.noticeRefresh = Utils.findRequiredViewAsType(source, R.id.notice_refresh, "field 'noticeRefresh'", SmartRefreshLayout.class);
    // The back button has no field in the activity and is kept here only for listener removal.
    view = Utils.findRequiredView(source, R.id.noticelist_back_btn, "method 'onClick'");
    view2131297564 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is not passed on, so onClick() cannot tell which view fired; this
        // button is its only source in this binding.
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    NoticeListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noticelistRecycler = null;
    target.noticeRefresh = null;

    view2131297564.setOnClickListener(null);
    view2131297564 = null;
  }
}
