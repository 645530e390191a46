/*
 * A loading dialog whose message can be changed at any time, because the view is looked up once in
 * the constructor.
 */
package com.talratix.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.talratix.bus.R;

/**
 * 加载中提示框：一个转圈进度条和一行提示文字。
 */
public class MyProgressDialog extends Dialog {

    private final TextView messageView;

    public MyProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_progress);
        messageView = findViewById(R.id.progress_message);
        // Outside taps do not close it, but the back key still can.
        setCanceledOnTouchOutside(false);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }
}
