/*
 * Shows one notice's title, time and HTML body, filling the views in onCreate, which runs when the
 * dialog is first shown.
 */
package com.talratix.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.talratix.bus.R;
import com.talratix.bus.newentity.Notice;

/**
 * 公告弹窗：标题、时间和正文（HTML），“知道了”关闭。是否每条只弹一次由调用方按公告 id 判断。
 */
public class NoticeDialog extends Dialog {

    private Notice notice;

    public NoticeDialog(Context context, Notice notice) {
        super(context, R.style.AdvDialog);
        this.notice = notice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title, time and body are set right after this, and a null body becomes an empty string
        // before it reaches Html.fromHtml.
        setContentView(R.layout.dialog_notice);
        ((TextView) findViewById(R.id.notice_dialog_title)).setText(notice.getTitle());
        ((TextView) findViewById(R.id.notice_dialog_time)).setText(notice.getCreateTime());
        ((TextView) findViewById(R.id.notice_dialog_content)).setText(Html.fromHtml(notice.getContent() == null ? "" : notice.getContent()));
        // The close button only dismisses the dialog; nothing is recorded here.
        findViewById(R.id.notice_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
