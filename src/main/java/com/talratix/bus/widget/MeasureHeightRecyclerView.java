/*
 * Measures a RecyclerView at the full height of its items, so a parent scroll view does the
 * scrolling.
 */
package com.talratix.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 放在滚动视图里的 RecyclerView：高度按全部内容测量，不自己滚动。
 */
public class MeasureHeightRecyclerView extends RecyclerView {

    public MeasureHeightRecyclerView(Context context) {
        super(context);
    }

    public MeasureHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The height spec becomes AT_MOST with a huge size. MAX_VALUE shifted right by 2 fits the
        // 30 bits MeasureSpec keeps for size.
        super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
