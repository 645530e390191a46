/*
 * A VerticalBannerView whose createItemView takes the item view from the adapter's
 * getView(TextBannerView) overload rather than the VerticalBannerView one.
 */
package com.talratix.bus.widget.verticalbannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 文字轮播：条目视图取自适配器的 getView(TextBannerView)。
 */
public class TextBannerView extends VerticalBannerView {

    public TextBannerView(Context context) {
        super(context);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createItemView(BaseBannerAdapter adapter) {
        // Overloads are chosen at compile time by the static type of this, so overriding here is
        // what selects the TextBannerView variant.
        return adapter.getView(this);
    }
}
