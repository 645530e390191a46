/*
 * Base activity for the screens. Each setContentView override calls bindViews right after the
 * layout is set, so ButterKnife binds against content that already exists. showProgressHUD builds
 * one progress dialog on first use and reuses it, and dismissProgressHUD hides it. onDestroy
 * dismisses the dialog and releases the binding before the framework teardown runs.
 */
package com.talratix.bus;

import android.view.View;

import com.talratix.bus.widget.MyProgressDialog;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 各页面的基类：布局设置后绑定 *_ViewBinding，并提供加载提示框。
 */
public class JDActivity extends RxAppCompatActivity {

    private Unbinder unbinder;
    private MyProgressDialog progressHUD;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindViews();
    }

    private void bindViews() {
        // Releasing the previous binder first means a second setContentView rebinds to the new
        // layout instead of keeping two bindings.
        if (unbinder != null) {
            unbinder.unbind();
        }
        unbinder = ButterKnife.bind(this);
    }

    public void showProgressHUD(String message) {
        // A finishing activity skips the dialog, so nothing is shown on a window that is going
        // away.
        if (isFinishing()) {
            return;
        }
        // Later calls only change the text, and show is skipped while the dialog is visible, so
        // repeated calls never stack dialogs.
        if (progressHUD == null) {
            progressHUD = new MyProgressDialog(this, R.style.ProgressDialog);
        }
        progressHUD.setMessageText(message);
        if (!progressHUD.isShowing()) {
            progressHUD.show();
        }
    }

    public void dismissProgressHUD() {
        if (progressHUD != null && progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, so it is not left attached to the
        // destroyed window.
        dismissProgressHUD();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
