/*
 * ListView whose fast-scroll thumb, which shows the adapter's section letters, is turned off in
 * search mode; set the same flag on CityAdapter.
 */
package com.example.jiaodong.tianqi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 城市列表：完整列表带快速滚动的字母索引，显示搜索结果时不带。
 */
public class ContactListViewImpl extends ListView {

    public ContactListViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInSearchMode(boolean inSearchMode) {
        setFastScrollEnabled(!inSearchMode);
    }
}
