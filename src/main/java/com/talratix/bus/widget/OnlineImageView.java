/*
 * Shows a placeholder in a list-row image view, then asks ImageService to fetch the bitmap for a
 * URL and swaps it in from the callback. The view's tag holds the URL the row currently wants, so
 * a bitmap that arrives after the row was reused for another URL is dropped.
 */
package com.talratix.bus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talratix.ImageService.ImageService;
import com.talratix.bus.R;

/**
 * 显示网络图片的 ImageView（列表行用）：先显示占位图，取到后换上。
 */
public class OnlineImageView extends ImageView {

    public OnlineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * parent and position are not read here; the String first parameter keeps this apart from
     * ImageView's own setImageDrawable(Drawable).
     */
    public void setImageDrawable(final String url, ViewGroup parent, int position) {
        // 行被复用后只接受本行当前地址的图片
        setTag(url);
        setImageResource(R.drawable.base_imageholder);
        ImageService.getInstance().loadBitmap(url, this, true, ImageService.GET_IMAGE_TAP_NOT_LOAD,
                new ImageService.ImageCallback() {
                    @Override
                    public void imageLoad(ImageView imageView, Bitmap bitmap, int imgType) {
                        // The tag is read when the callback runs, not when the request was made:
                        // if the row was rebound to url B before url A's bitmap arrives, the tag
                        // is B and A's bitmap is ignored. A null bitmap leaves the placeholder in
                        // place.
                        if (bitmap != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
    }
}
