/*
 * Glide transformation that takes the largest centred square of a bitmap, scales it to the smaller
 * requested side and paints it as a circle. Pixels outside the circle stay unpainted. equals,
 * hashCode and the disk cache key make all instances interchangeable, so Glide can reuse cached
 * results across them.
 */
package com.talratix.bus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * 圆形图片转换
 */
public class GlideCircleTransform extends BitmapTransformation
{

    private static final int VERSION = 1;

    /**
     * Written into the disk cache key; changing VERSION changes the key, so earlier cached results
     * are not reused.
     */
    private static final String ID = "com.talratix.bus" + "GlideRoundedCornersTransform" + "." + VERSION;

    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform, outWidth, outHeight);
    }

    private static Bitmap circleCrop(BitmapPool pool, Bitmap source, int width, int height) {
        if (source == null) return null;

        // A 400x300 source gives squareSize 300 with x 50 and y 0. Requesting 200x250 makes size
        // 200 and scale 200/300.
        final int size = Math.min(width, height);
        // crop the largest centred square from the source
        final int squareSize = Math.min(source.getWidth(), source.getHeight());
        final int x = (source.getWidth() - squareSize) / 2;
        final int y = (source.getHeight() - squareSize) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, squareSize, squareSize);

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // Fall back to a fresh bitmap when the pool has none of this size and config.
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Matrix matrix = new Matrix();

        final float scale = size / (float) squared.getWidth();
        matrix.setScale(scale, scale);

        // CLAMP repeats edge pixels, but the circle lies inside the scaled square, so they are not
        // drawn.
        BitmapShader shader = new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);

        final Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // The circle's centre and radius are both half the output size, so it touches all four
        // edges.
        final float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        return result;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality ignores state, which matches the constant hashCode below.
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode()
    {
        return 774505769;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest)
    {
        messageDigest.update(ID_BYTES);
    }
}
