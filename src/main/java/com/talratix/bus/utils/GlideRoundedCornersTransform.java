/*
 * A Glide bitmap transformation that center-crops to the target size and rounds corners with a
 * pixel radius. It draws the cropped bitmap through a shader, first as a full rounded rectangle,
 * then paints the lower half again as a plain rectangle so only the top corners stay round.
 * equals, hashCode and the disk cache key all come from the ID, radius and corner type, so Glide
 * caches each radius separately.
 */
package com.talratix.bus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * 居中裁剪后给指定的角加圆角（半径为 px）。
 */
public class GlideRoundedCornersTransform extends BitmapTransformation {

    private static final String ID = "com.talratix.bus.GlideRoundedCornersTransform";

    public enum CornerType {
        /** 上方两个角 */
        TOP
    }

    private final float radius;
    private final CornerType cornerType;

    public GlideRoundedCornersTransform(float radius, CornerType cornerType) {
        this.radius = radius;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int width = source.getWidth();
        int height = source.getHeight();
        // The output bitmap is taken from Glide's bitmap pool at the cropped size.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        // For example, with height 200 and radius 20, all four corners are rounded within 20 px of
        // the edges. The rectangle from y 100 to 200 then covers the bottom two, leaving the top
        // two round as long as the radius stays under half the height.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // TOP：下半部分重画为直角
        canvas.drawRect(new RectF(0, height / 2f, width, height), paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundedCornersTransform && ((GlideRoundedCornersTransform) o).radius == radius
                && ((GlideRoundedCornersTransform) o).cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        return (ID + radius + cornerType).hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + radius + cornerType).getBytes(CHARSET));
    }
}
