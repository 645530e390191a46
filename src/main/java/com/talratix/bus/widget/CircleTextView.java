/*
 * Draws a filled circle behind centered white text, sized as a square taken from the text's
 * measured size.
 */
package com.talratix.bus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 画成实心圆的 TextView：站点地图上聚合气泡里的站点数。设了背景（如选中的 b00）时只画背景。
 */
public class CircleTextView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleTextView(Context context) {
        super(context);
        paint.setColor(0xFFFB8C00);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // 6 dp is converted to px and rounded, for example 18 px at density 3.
        int padding = Math.round(6 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The larger side wins, so text measuring 40 by 28 px becomes 40 by 40 and the circle fits
        // around it.
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getBackground() == null) {
            // Drawn before super.onDraw so the text lands on top of the circle.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        }
        super.onDraw(canvas);
    }
}
