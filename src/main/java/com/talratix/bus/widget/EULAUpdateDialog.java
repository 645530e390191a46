/*
 * Asks the user to accept the terms. The dialog is not cancelable, so only its two buttons can
 * close it.
 */
package com.talratix.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.talratix.bus.R;
import com.talratix.bus.event.AgreePrivacyEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户协议与隐私政策：同意后记住选择（"eula"/"first" = false）并继续，不同意则退出应用。
 */
public class EULAUpdateDialog extends Dialog {

    private final View.OnClickListener onAgree;

    public EULAUpdateDialog(Context context, View.OnClickListener onAgree) {
        super(context, R.style.ProgressDialog);
        this.onAgree = onAgree;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_eula);
        findViewById(R.id.eula_agree).setOnClickListener(v -> {
            // The flag is stored first, then the event is posted, then the dialog is dismissed
            // before onAgree runs with the clicked view.
            SPUtils.getInstance("eula").put("first", false, true);
            EventBus.getDefault().post(new AgreePrivacyEvent());
            dismiss();
            onAgree.onClick(v);
        });
        findViewById(R.id.eula_disagree).setOnClickListener(v -> {
            // Disagree stores nothing before AppUtils.exitApp closes the app.
            dismiss();
            AppUtils.exitApp();
        });
    }
}
