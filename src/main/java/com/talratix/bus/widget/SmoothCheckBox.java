/*
 * Draws a circular check box whose state is one boolean: onDraw paints a filled circle in the
 * primary colour when checked and an outlined circle in the light text colour when not. A click
 * toggles the state and then notifies the listener, while setChecked and toggle called from code
 * only store the state and redraw.
 */
package com.talratix.bus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.core.content.ContextCompat;

import com.talratix.bus.R;

/**
 * 圆形勾选框：点一下切换并通知监听；代码里 setChecked 只改状态、不通知（列表重绘时不会连锁触发）。
 */
public class SmoothCheckBox extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the click path calls the listener, and it does so after toggle, so the listener
        // sees the new state: an unchecked box tapped gives onCheckedChanged(this, true).
        setOnClickListener(v -> {
            toggle();
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side and the radius is half that side minus one
        // stroke, so the outline fits inside the view: a 40x60 box gets stroke 4 and radius 16
        // about the centre (20, 30).
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        // Style and colour are set on every draw because the one Paint serves both states.
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(ContextCompat.getColor(getContext(), checked ? R.color.colorPrimary : R.color.light_textcolor));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - stroke, paint);
    }
}
