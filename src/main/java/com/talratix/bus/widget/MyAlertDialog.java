/*
 * Builds a two-button alert through Builder: create makes the dialog, fills the title and message,
 * and wires each button with its text and listener. The content view is set in the constructor, so
 * create can find and fill the views before the dialog is shown. Both listeners receive the dialog
 * and the clicked button's text.
 */
package com.talratix.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talratix.bus.R;

/**
 * 标题、内容和左右两个按钮的提示框；按钮不会自动关闭对话框，由回调自行 dismiss。
 */
public class MyAlertDialog extends Dialog {

    public interface OnClickedInterface {
        /** text 为所点按钮的文字 */
        void onClicked(MyAlertDialog dialog, String text);
    }

    /**
     * Private, so dialogs can only come from Builder.create.
     */
    private MyAlertDialog(Context context) {
        super(context, R.style.AdvDialog);
        setContentView(R.layout.dialog_my_alert);
    }

    private void setButton(int id, final String text, final OnClickedInterface listener) {
        Button button = findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the text lets one listener serve both buttons by comparing it.
                listener.onClicked(MyAlertDialog.this, text);
            }
        });
    }

    public static class Builder {

        private final Context context;
        /**
         * Values left unset stay null, and TextView shows null text as empty.
         */
        private String title, message, leftText, rightText;
        private OnClickedInterface leftListener, rightListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder setLeftButtonClickListener(String text, OnClickedInterface listener) {
            leftText = text;
            leftListener = listener;
            return this;
        }

        public Builder setRightButtonClickListener(String text, OnClickedInterface listener) {
            rightText = text;
            rightListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog from the current builder values, so one builder can be
         * reused.
         */
        public MyAlertDialog create() {
            MyAlertDialog dialog = new MyAlertDialog(context);
            ((TextView) dialog.findViewById(R.id.alert_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.alert_message)).setText(message);
            dialog.setButton(R.id.alert_left, leftText, leftListener);
            dialog.setButton(R.id.alert_right, rightText, rightListener);
            return dialog;
        }
    }
}
