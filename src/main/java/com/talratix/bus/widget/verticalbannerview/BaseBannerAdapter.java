/*
 * Holds the list behind a banner and creates and fills its item view; subclasses supply one view
 * factory per banner type and setItem to bind an entry to a view.
 */
package com.talratix.bus.widget.verticalbannerview;

import android.view.View;

import java.util.List;

/**
 * 轮播文字的数据源：列表中的一项对应一屏。
 */
public abstract class BaseBannerAdapter<T> {

    private List<T> mDatas;

    public BaseBannerAdapter(List<T> datas) {
        mDatas = datas;
    }

    public int getCount() {
        // A null list counts as zero items, and both banner methods check the count first, so
        // getItem is never called on it from them.
        return mDatas == null ? 0 : mDatas.size();
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    public abstract View getView(TextBannerView parent);

    public abstract View getView(VerticalBannerView parent);

    public abstract void setItem(View view, T data);
}
