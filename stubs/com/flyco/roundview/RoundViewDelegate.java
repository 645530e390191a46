// Stand-in for FlycoRoundView's delegate (com.flyco.roundview): draws a view's rounded background
// (fill, pressed fill, stroke) from the rv_* attributes and the calls made on it.
package com.flyco.roundview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.talratix.bus.R;

public class RoundViewDelegate {

    private static final int[] PRESSED = {android.R.attr.state_pressed};

    private final View view;
    private int backgroundColor;
    private Integer backgroundPressColor;
    private Integer textPressColor;
    private final float cornerRadius;
    private final int strokeWidth;
    private final int strokeColor;
    private boolean isRadiusHalfHeight;

    /**
     * Reads only rv_backgroundColor, its pressed colour, rv_textPressColor, rv_cornerRadius, the
     * stroke width and colour, and rv_isRadiusHalfHeight. The library also reads per-corner radii,
     * a pressed stroke colour, width-equals-height and ripple; this stub ignores them and never
     * draws a ripple.
     */
    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        backgroundColor = a.getColor(R.styleable.RoundView_rv_backgroundColor, Color.TRANSPARENT);
        if (a.hasValue(R.styleable.RoundView_rv_backgroundPressColor)) {
            backgroundPressColor = a.getColor(R.styleable.RoundView_rv_backgroundPressColor, 0);
        }
        if (a.hasValue(R.styleable.RoundView_rv_textPressColor)) {
            textPressColor = a.getColor(R.styleable.RoundView_rv_textPressColor, 0);
        }
        cornerRadius = a.getDimension(R.styleable.RoundView_rv_cornerRadius, 0);
        strokeWidth = a.getDimensionPixelSize(R.styleable.RoundView_rv_strokeWidth, 0);
        strokeColor = a.getColor(R.styleable.RoundView_rv_strokeColor, Color.TRANSPARENT);
        isRadiusHalfHeight = a.getBoolean(R.styleable.RoundView_rv_isRadiusHalfHeight, false);
        a.recycle();
        setBgSelector();
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        setBgSelector();
    }

    public void setIsRadiusHalfHeight(boolean isRadiusHalfHeight) {
        this.isRadiusHalfHeight = isRadiusHalfHeight;
        setBgSelector();
    }

    /** Sets the background again; the views call it when their size changes. */
    public void setBgSelector() {
        float radius = isRadiusHalfHeight ? view.getHeight() / 2f : cornerRadius;
        GradientDrawable normal = shape(backgroundColor, radius);
        if (backgroundPressColor == null) {
            view.setBackground(normal);
        } else {
            StateListDrawable states = new StateListDrawable();
            states.addState(PRESSED, shape(backgroundPressColor, radius));
            states.addState(new int[0], normal);
            view.setBackground(states);
        }
        if (textPressColor != null && view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(new ColorStateList(new int[][]{PRESSED, new int[0]},
                    new int[]{textPressColor, textView.getTextColors().getDefaultColor()}));
        }
    }

    private GradientDrawable shape(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
