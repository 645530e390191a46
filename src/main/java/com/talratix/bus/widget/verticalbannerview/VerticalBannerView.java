/*
 * Holds one item view made by the adapter and rebinds it instead of replacing it, so each switch
 * is one setItem call with the next entry.
 */
package com.talratix.bus.widget.verticalbannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 每次只显示适配器中的一项，performSwitch() 切到下一项（末项之后回到第一项）。
 */
public class VerticalBannerView extends FrameLayout {

    private BaseBannerAdapter mAdapter;
    private View mItemView;
    private int mPosition;

    public VerticalBannerView(Context context) {
        super(context);
    }

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Subclasses override this to pick another adapter factory; it runs only from setAdapter and
     * only when the list is not empty.
     */
    protected View createItemView(BaseBannerAdapter adapter) {
        return adapter.getView(this);
    }

    public BaseBannerAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(BaseBannerAdapter adapter) {
        mAdapter = adapter;
        // A new adapter always starts again at entry 0 and removes any previous view; with an
        // empty adapter the banner shows nothing.
        mPosition = 0;
        removeAllViews();
        if (adapter.getCount() > 0) {
            mItemView = createItemView(adapter);
            adapter.setItem(mItemView, adapter.getItem(0));
            addView(mItemView);
        }
    }

    public void performSwitch() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        // Wraps with the modulo, so 3 entries go 0, 1, 2, 0. The count is read on each call, so
        // the index is always below the current count.
        mPosition = (mPosition + 1) % mAdapter.getCount();
        mAdapter.setItem(mItemView, mAdapter.getItem(mPosition));
    }
}
