/*
 * Fills PrivacyActivity's title, two image buttons, top bar and WebView, and sends clicks on both
 * buttons to onClick(View). Lookups run in sequence, so a missing id or wrong type stops the
 * constructor with the earlier fields already set. unbind() nulls the five fields, removes both
 * listeners, and refuses a second call by throwing IllegalStateException.
 */
package com.talratix.bus;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.smtt.sdk.WebView;

public class PrivacyActivity_ViewBinding implements Unbinder {
  private PrivacyActivity target;

  /**
   * Both View fields keep a clicked view so unbind() can remove its listener.
   */
  private View view2131297663;

  private View view2131297660;

  public PrivacyActivity_ViewBinding(PrivacyActivity target) {
    // Uses the window's decor view, so every id is searched across the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  public PrivacyActivity_ViewBinding(final PrivacyActivity target, View source) {
    this.target = target;

    View view;
    target.privacyTitle = Utils.findRequiredViewAsType(source, R.id.privacy_title, "field 'privacyTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.privacy_topleft_button, "field 'privacyTopleftButton' and method 'onClick'");
    target.privacyTopleftButton = Utils.castView(view, R.id.privacy_topleft_button, "field 'privacyTopleftButton'", ImageView.class);
    view2131297663 = view;
    // Both buttons share onClick(View), so the handler has to use the view passed in to tell the
    // top-left button from the close button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_close_button, "field 'privacyCloseButton' and method 'onClick'");
    target.privacyCloseButton = Utils.castView(view, R.id.privacy_close_button, "field 'privacyCloseButton'", ImageView.class);
    view2131297660 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.privacyTopbar = Utils.findRequiredViewAsType(source, R.id.privacy_topbar, "field 'privacyTopbar'", RelativeLayout.class);
    // The WebView here is the one from com.tencent.smtt.sdk; declaring android.webkit.WebView in
    // the layout would make this type check throw.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    PrivacyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.privacyTitle = null;
    target.privacyTopleftButton = null;
    target.privacyCloseButton = null;
    target.privacyTopbar = null;
    target.webView = null;

    // Removing the listeners drops the target reference that each anonymous listener captured.
    view2131297663.setOnClickListener(null);
    view2131297663 = null;
    view2131297660.setOnClickListener(null);
    view2131297660 = null;
  }
}
