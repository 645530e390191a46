// Stand-in for LabelsView (com.donkingliang.labels): shows a list of labels as TextViews that wrap onto
// new lines; a tap on one reports it.
package com.donkingliang.labels;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class LabelsView extends ViewGroup {

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    private final int gap;
    private OnLabelClickListener listener;

    public LabelsView(Context context) {
        this(context, null);
    }

    /**
     * Unlike LabelsView, this stub reads no label styling attributes from XML; every label gets
     * the fixed size, colour, padding and outline set in setLabels.
     */
    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (6 * getResources().getDisplayMetrics().density);
    }

    /**
     * Labels here cannot be selected: LabelsView's selection modes and selection listener have no
     * counterpart, so a tap only reports the click.
     */
    public void setLabels(List<String> labels) {
        removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            final TextView label = new TextView(getContext());
            final String data = labels.get(i);
            final int position = i;
            label.setText(data);
            label.setTextSize(13);
            label.setTextColor(0xFF333333);
            label.setPadding(gap * 2, gap / 2, gap * 2, gap / 2);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(gap);
            background.setStroke(1, 0xFFCCCCCC);
            label.setBackground(background);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLabelClick(label, data, position);
                    }
                }
            });
            addView(label);
        }
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + gap;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            width = Math.max(width, x - gap);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + gap;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + child.getMeasuredWidth(), getPaddingTop() + y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
