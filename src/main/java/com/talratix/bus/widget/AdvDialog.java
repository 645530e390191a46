/*
 * Shows one bitmap in a dialog with a close button. The constructor only stores the bitmap and two
 * optional click listeners, and onCreate, which runs when the dialog is first shown, inflates
 * advdialog and wires them to the close button and the image.
 */
package com.talratix.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talratix.bus.R;

public class AdvDialog extends Dialog
{
    Bitmap                 bitmap;
    Context                mContext;
    View.OnClickListener   listener;
    View.OnClickListener   closeListener;

    public AdvDialog(Context context, int theme, Bitmap bit,
                     View.OnClickListener listener,View.OnClickListener closeListener)
    {
        super(context, theme);
        this.mContext = context;
        this.bitmap = bit;
        this.listener = listener;
        this.closeListener=closeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.advdialog);
        // The back key and outside touches do not close the dialog, so the close button is the way
        // out.
        setCancelable(false);
        ImageButton closeButton = findViewById(R.id.adv_close_btn);
        if(closeListener!= null){
            // A supplied close listener replaces the default dismiss, so that listener must
            // dismiss the dialog itself if it should close.
            closeButton.setOnClickListener(closeListener);
        }else {
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        ImageView img=findViewById(R.id.adv_img);
        img.setImageBitmap(bitmap);
        // Without a listener the image gets no click handler.
        if(listener!=null) {
            img.setClickable(true);
            img.setOnClickListener(listener);
        }
    }

}
