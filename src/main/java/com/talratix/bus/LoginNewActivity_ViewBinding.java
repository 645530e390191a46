/*
 * Looks up the login screen's views inside a root view, stores them in LoginNewActivity's fields,
 * and sends clicks on the back icon, the next layout and the agreement text to the activity's
 * onClick(View). The constructor does every lookup and attaches every listener at once. unbind()
 * undoes both, and it works only once per instance.
 */
package com.talratix.bus;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginNewActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), so a null here means the bindings were already released.
   */
  private LoginNewActivity target;

  /**
   * Holds a clicked view only so unbind() can detach its listener; the other two View fields do
   * the same.
   */
  private View view2131297429;

  private View view2131297430;

  private View view2131297414;

  public LoginNewActivity_ViewBinding(LoginNewActivity target) {
    // Uses the window's decor view as the root, so each lookup searches the activity's whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public LoginNewActivity_ViewBinding(final LoginNewActivity target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException if the id is absent from source; the description string names
    // the field and method in that message.
    view = Utils.findRequiredView(source, R.id.loginnew_back, "field 'loginnewBack' and method 'onClick'");
    target.loginnewBack = Utils.castView(view, R.id.loginnew_back, "field 'loginnewBack'", ImageView.class);
    view2131297429 = view;
    // The debouncing listener drops a repeat click that arrives while an earlier click is still
    // being handled. It passes the clicked view, so onClick can tell the three sources apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.loginnewTel = Utils.findRequiredViewAsType(source, R.id.loginnew_tel, "field 'loginnewTel'", EditText.class);
    view = Utils.findRequiredView(source, R.id.loginnew_next, "field 'loginnewNext' and method 'onClick'");
    target.loginnewNext = Utils.castView(view, R.id.loginnew_next, "field 'loginnewNext'", RelativeLayout.class);
    view2131297430 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.loginAgreementCheckbox = Utils.findRequiredViewAsType(source, R.id.login_agreement_checkbox, "field 'loginAgreementCheckbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.login_agreement_text, "field 'loginAgreementText' and method 'onClick'");
    target.loginAgreementText = Utils.castView(view, R.id.login_agreement_text, "field 'loginAgreementText'", TextView.class);
    view2131297414 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginNewActivity target = this.target;
    // A second call throws here because the first call set target to null before clearing
    // anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginnewBack = null;
    target.loginnewTel = null;
    target.loginnewNext = null;
    target.loginAgreementCheckbox = null;
    target.loginAgreementText = null;

    // Each listener captures target, so removing it stops the view from keeping the activity
    // reachable after unbind.
    view2131297429.setOnClickListener(null);
    view2131297429 = null;
    view2131297430.setOnClickListener(null);
    view2131297430 = null;
    view2131297414.setOnClickListener(null);
    view2131297414 = null;
  }
}
