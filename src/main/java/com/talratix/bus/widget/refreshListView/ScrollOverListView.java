/*
 * A ListView that adds isAtTop(), which PullDownView checks before taking a downward drag for
 * pull-to-refresh.
 */
package com.talratix.bus.widget.refreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * PullDownView 里的列表；到顶时 PullDownView 接过下拉手势。
 */
public class ScrollOverListView extends ListView {

    public ScrollOverListView(Context context) {
        super(context);
    }

    public ScrollOverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 第一行完整显示（或没有行）时为 true */
    public boolean isAtTop() {
        // Measured against the top padding: with 8 px padding the list counts as at top only while
        // row 0's top is at 8 px or lower.
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }
}
