/*
 * Wraps Glide loads for network images in four shapes: plain, circle, center-cropped, and rounded
 * corners. All but the circle use the same placeholder and error image, and the circle uses the
 * avatar image instead.
 */
package com.talratix.bus.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talratix.bus.R;

/**
 * 用 Glide 显示网络图片；加载中和失败时显示占位图。
 */
public class ImageDisplayUtils {

    public static void displayImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.drawable.base_imageholder)
                .error(R.drawable.base_imageholder).into(imageView);
    }

    /** 圆形 */
    public static void displayRoundImage(Context context, String url, ImageView imageView) {
        // The circle shape comes from GlideCircleTransform.
        Glide.with(context).load(url).transform(new GlideCircleTransform()).placeholder(R.drawable.useravatar)
                .error(R.drawable.useravatar).into(imageView);
    }

    /** 居中裁剪铺满 */
    public static void displayRectImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().placeholder(R.drawable.base_imageholder)
                .error(R.drawable.base_imageholder).into(imageView);
    }

    /** radius 为 dp */
    public static void displayImageRoundCorner(Context context, String url, ImageView imageView,
                                               GlideRoundedCornersTransform.CornerType cornerType, float radius) {
        // radius is cut to an int before the dp-to-px step, so 4.5 dp at density 3 becomes 4 dp,
        // then 4 * 3 + 0.5 = 12 px.
        Glide.with(context).load(url).placeholder(R.drawable.base_imageholder).error(R.drawable.base_imageholder)
                .transform(new GlideRoundedCornersTransform(DensityUtil.dip2px((int) radius), cornerType))
                .into(imageView);
    }
}
