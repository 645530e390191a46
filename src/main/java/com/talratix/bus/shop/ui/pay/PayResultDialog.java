/*
 * Full-screen dialog that shows a payment outcome picked by an int state: 1 shows success in the
 * accent colour, -1 shows failure in red, and any other value shows the cancelled text in red. Its
 * OK button closes the dialog and then runs the caller's listener.
 */
package com.talratix.bus.shop.ui.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratix.bus.R;

public class PayResultDialog extends Dialog {

    ImageView payResultIcon;
    TextView payResultText;
    Button payResultOk;
    /**
     * 1 means success, -1 failure; every other value, including 0, is treated as cancelled.
     */
    int state;
    View.OnClickListener okClickListener;

    public PayResultDialog(Context context, int state, View.OnClickListener onClickListener) {
        super(context, R.style.FullScreenDialog);
        this.state = state;
        okClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_payresult);
        payResultIcon = findViewById(R.id.pay_result_icon);
        payResultText = findViewById(R.id.pay_result_text);
        payResultOk = findViewById(R.id.pay_result_ok);

        if (state == 1){
            payResultIcon.setImageResource(R.drawable.pay_success);
            payResultText.setText("支付成功");
            payResultText.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
        }
        else if (state == -1){
            payResultIcon.setImageResource(R.drawable.pay_warning);
            payResultText.setText("支付失败，请重试");
            payResultText.setTextColor(getContext().getResources().getColor(R.color.red));
        }
        else {
            payResultIcon.setImageResource(R.drawable.pay_warning);
            payResultText.setText("支付取消");
            payResultText.setTextColor(getContext().getResources().getColor(R.color.red));
        }


        payResultOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closing when the callback runs. The
                // listener must not be null, or this click throws.
                dismiss();
                okClickListener.onClick(v);
            }
        });

    }
}
