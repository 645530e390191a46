/*
 * Puts the notice detail WebView into NoticeDetailActivity and wires the back button to the
 * activity's no-argument onClick(); unbind() reverses both and throws on a second call.
 */
package com.talratix.bus;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.smtt.sdk.WebView;

public class NoticeDetailActivity_ViewBinding implements Unbinder {
  private NoticeDetailActivity target;

  /**
   * Holds the back button only so unbind() can clear its listener, since the activity gets no
   * field for this view.
   */
  private View view2131297564;

  public NoticeDetailActivity_ViewBinding(NoticeDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NoticeDetailActivity_ViewBinding(final NoticeDetailActivity target, View source) {
    this.target = target;

    View view;
    // The WebView type is the one from com.tencent.smtt.sdk, so the layout must declare that class
    // or the type check throws.
    target.webView = Utils.findRequiredViewAsType(source, R.id.notice_detail_webview, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.noticelist_back_btn, "method 'onClick'");
    view2131297564 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    NoticeDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;

    view2131297564.setOnClickListener(null);
    view2131297564 = null;
  }
}
