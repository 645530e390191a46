/*
 * A Gallery subclass that adds only the XML constructor, so it can be declared in layouts.
 */
package com.talratix.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 新闻列表顶部的图片轮播；触摸由外层 AdvGalleryView 分派。
 */
public class AdvGallery extends Gallery {

    public AdvGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
