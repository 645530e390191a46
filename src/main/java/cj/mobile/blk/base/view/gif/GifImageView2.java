/*
 * Shows an animated GIF decoded from a byte array and draws whatever drawable the view holds as a
 * rounded rectangle scaled to cover the view. setBytes builds the decoder, and startAnimation or
 * startThread launches a background thread that runs run(). That thread advances the frame
 * pointer, decodes the next frame into the shared bitmap field, lets onFrameAvailable replace it,
 * and posts showFrameRunnable so the main thread calls setImageBitmap. It then sleeps for the
 * frame delay. Attaching to a window starts playback for multi-frame GIFs, and detaching stops the
 * thread and drops a pending frame post.
 */
package cj.mobile.blk.base.view.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import cj.mobile.blk.BitmapProvider;
import cj.mobile.blk.ErrorReporter;
import cj.mobile.blk.GifDecoder;
import cj.mobile.blk.GifInfo;
import cj.mobile.blk.Logger;

/**
 * 用于展示 GIF
 */
public class GifImageView2 extends ImageView implements Runnable {

    /**
     * Corner radius in canvas units, used as both the x and y radius of the rounded rectangle in
     * onDraw.
     */
    public int borderRadius = 20;

    public Paint paint;
    public BitmapShader shader;
    public Matrix matrix;

    /**
     * Latest frame, written by the decode thread and read or recycled on the main thread by the
     * two runnables below.
     */
    public Bitmap bitmap;

    public GifDecoder decoder;

    /**
     * The only thread whose loop may keep going: run() exits once this field no longer refers to
     * it, and startThread creates a thread only while it is null.
     */
    public Thread decodeThread;

    /**
     * Lets run() make one pass while running is false, so a single frame gets shown; run() clears
     * it after that pass.
     */
    public boolean playPending;
    public boolean running;

    /**
     * When true, run() posts releaseRunnable after its loop ends.
     */
    public boolean releaseOnStop;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final Runnable showFrameRunnable = new Runnable() {
        @Override
        public void run() {
            if (bitmap != null && !bitmap.isRecycled()) {
                setImageBitmap(bitmap);
            }
        }
    };

    /**
     * Clears the drawable before recycling so the view no longer holds the bitmap being recycled,
     * then drops the decoder and thread handle.
     */
    public final Runnable releaseRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                setImageDrawable(null);
                if (bitmap != null && !bitmap.isRecycled()) {
                    try {
                        bitmap.recycle();
                    } catch (Throwable ignored) {
                    }
                }
                bitmap = null;
                if (decoder != null) {
                    decoder.clear();
                }
                decoder = null;
                decodeThread = null;
                releaseOnStop = false;
            } catch (Throwable ignored) {
            }
        }
    };

    public interface OnAnimationStartListener {
        void onStart();
    }

    public interface OnAnimationStopListener {
        void onStop();
    }

    public interface OnFrameAvailableListener {
        Bitmap process(Bitmap bitmap);
    }

    public OnAnimationStartListener onAnimationStart = null;
    public OnAnimationStopListener onAnimationStop = null;
    public OnFrameAvailableListener onFrameAvailable = null;

    /**
     * When positive, replaces the computed sleep between frames; zero or -1 keeps the frame's own
     * delay minus decode time.
     */
    public long framesDisplayDuration = -1;

    public GifImageView2(Context context) {
        super(context);
        init();
    }

    public GifImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * running must be set first, because startThread starts nothing unless running or playPending
     * is true; without a decoder, setBytes starts the thread later.
     */
    public void startAnimation() {
        running = true;
        startThread();
    }

    /**
     * Clearing the handle makes the old thread's loop condition fail even if startAnimation runs
     * again before it wakes; the interrupt cuts its sleep short.
     */
    public void stopAnimation() {
        running = false;
        if (decodeThread != null) {
            decodeThread.interrupt();
            decodeThread = null;
        }
    }

    public long getFramesDisplayDuration() {
        return framesDisplayDuration;
    }

    /**
     * These three read decoder.header, so they need a successful setBytes first; with no decoder
     * they throw NullPointerException.
     */
    public int getFrameCount() {
        return decoder.header.frameCount;
    }

    public int getGifHeight() {
        return decoder.header.height;
    }

    public int getGifWidth() {
        return decoder.header.width;
    }

    public OnAnimationStopListener getOnAnimationStop() {
        return onAnimationStop;
    }

    public OnFrameAvailableListener getOnFrameAvailable() {
        return onFrameAvailable;
    }

    public final void startThread() {
        boolean shouldStart = running || playPending;

        if (shouldStart && decoder != null && decodeThread == null) {
            decodeThread = new Thread(this);
            decodeThread.start();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // A missing decoder or a GIF of zero or one frame is not animated; exceptions here are
            // swallowed.
            if (decoder == null || getFrameCount() <= 1) return;
            startAnimation();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            stopAnimation();
            // Drops a frame post still queued so no frame is set after detach.
            handler.removeCallbacks(showFrameRunnable);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the image appears only through the shader-filled rounded
        // rectangle drawn below.
        if (getDrawable() == null) {
            return;
        }
        try {
            Bitmap bitmap = toBitmap(getDrawable());
            if (bitmap == null || bitmap.isRecycled()) return;
            if (bitmap.isRecycled()) return;
            shader = new BitmapShader(bitmap,
                    Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            float scale = 1.0f;
            if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
                float scaleW = getWidth()*1.0f / bitmap.getWidth();
                float scaleH = getHeight()*1.0f / bitmap.getHeight();
                // The larger ratio makes the bitmap cover the view. For a 200x100 view and a
                // 100x100 bitmap, scaleW is 2 and scaleH is 1, so scale is 2 and the 200x200 image
                // is cut off at the bottom; the matrix has no translation, so overflow always
                // falls to the right or bottom.
                scale = Math.max(scaleW, scaleH);
            }
            matrix.setScale(scale, scale);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
        } catch (Throwable e) {
            Logger.printError(e);
            ErrorReporter.report(e);
        }
    }

    /**
     * A BitmapDrawable yields its own bitmap, or null if it is recycled. Other drawables are
     * painted into a new ARGB_8888 bitmap at their intrinsic size, falling back to the view size.
     * The result is null when both sizes are non-positive.
     */
    public final Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return bitmap == null || bitmap.isRecycled() ? null : bitmap;
        }

        int width = drawable.getIntrinsicWidth() <= 0 ? getWidth() : drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable.getIntrinsicHeight();

        if (width <= 0 || height <= 0) return null;

        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        } catch (Throwable e) {
            Logger.error("GifDecoderView", "drawableToBitmap error: ", e);
            return null;
        }
    }

    public void setBorderRadius(int borderRadius) {
        this.borderRadius = borderRadius;
    }

    public void setFramesDisplayDuration(long pms) {
        framesDisplayDuration = pms;
    }

    public void setOnAnimationStart(OnAnimationStartListener listener) {
        onAnimationStart = listener;
    }

    public void setOnAnimationStop(OnAnimationStopListener listener) {
        onAnimationStop = listener;
    }

    public void setOnFrameAvailable(OnFrameAvailableListener listener) {
        onFrameAvailable = listener;
    }

    /**
     * Replaces any previous decoder; if read fails the decoder becomes null, so nothing plays and
     * the getters above throw.
     */
    public void setBytes(final byte[] bytes) {
        decoder = new GifDecoder(new BitmapProvider());

        try {
            decoder.read(bytes);
        } catch (Throwable e) {
            decoder = null;
            Logger.warn("GifImageView2 setBytes error: ", e);
            return;
        }

        if (running) {
            startThread();
        } else {
            // When idle and not at frame 0, the pointer is rewound to -1 for any non-negative
            // frame count; run()'s first advance then moves it to 0, and playPending lets that one
            // frame be decoded and shown before the loop stops.
            if (decoder.framePointer != 0) {
                // 帧指针复位到 -1，下一次前进即回到第一帧
                boolean reset;
                if (-1 >= decoder.header.frameCount) {
                    reset = false;
                } else {
                    decoder.framePointer = -1;
                    reset = true;
                }
                if (reset && !running) {
                    playPending = true;
                    startThread();
                }
            }
        }
    }

    @Override
    public void run() {
        // Both listeners are called on the decode thread, not the main thread.
        if (onAnimationStart != null) {
            onAnimationStart.onStart();
        }

        // playPending allows exactly one pass when running is false. A thread that stopAnimation
        // let go of (decodeThread no longer this thread) ends, even if a new start set running.
        while ((running || playPending) && decodeThread == Thread.currentThread()) {
            // 前进到下一帧；循环次数用尽时不再前进
            boolean advanceOk = false;
            GifInfo header = decoder.header;
            int frameCount = header.frameCount;
            if (frameCount > 0) {
                int current = decoder.framePointer;
                // Reaching the last frame counts a loop before the check. With 3 frames, loopCount
                // 1 and loopIndex 0, the frames go 0,1,2, then loopIndex becomes 1 and it wraps to
                // 0. At the next 2, loopIndex becomes 2 and advanceOk stays false; -1 means loop
                // forever.
                if (current == frameCount - 1) {
                    decoder.loopIndex++;
                }
                int loopCount = header.loopCount;
                if (loopCount == -1 || decoder.loopIndex <= loopCount) {
                    decoder.framePointer = (current + 1) % frameCount;
                    advanceOk = true;
                }
            }

            long pms = 0;
            try {
                long s1 = System.nanoTime();

                // The frame is still fetched when advanceOk is false, so the last frame is shown
                // before the loop exits below.
                bitmap = decoder.getNextFrame();

                if (onFrameAvailable != null) {
                    bitmap = onFrameAvailable.process(bitmap);
                }

                long s2 = System.nanoTime();
                pms = (s2 - s1) / 1000000L;

                // Posted rather than set directly, because view methods must run on the main
                // thread.
                handler.post(showFrameRunnable);

            } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
                // ignored
            }

            playPending = false;

            // Looping exhausted or a stop request ends playback; running is cleared so only a new
            // startAnimation restarts it.
            if (!running || (!advanceOk)) {
                running = false;
                break;
            }

            try {
                int d = -1;
                // Delay of the frame at framePointer, which was advanced before getNextFrame. It
                // is 0 when there are no frames or the pointer is negative, and stays -1 if the
                // pointer is past the end.
                if (decoder.header.frameCount > 0 && decoder.framePointer >= 0) {
                    if (decoder.framePointer < decoder.header.frameCount) {
                        d = decoder.header.frames.get(decoder.framePointer).delay;
                    }
                } else {
                    d = 0;
                }
                // Decode time is subtracted: a 100 ms delay with 30 ms of decoding sleeps 70 ms,
                // or framesDisplayDuration if positive. When ds is 0 or less there is no sleep at
                // all, even with framesDisplayDuration set.
                int ds = (int) (d - pms);
                if (ds > 0) {
                    long sp = framesDisplayDuration <= 0 ? ds : framesDisplayDuration;
                    Thread.sleep(sp);
                }
            } catch (InterruptedException e) {
                // ignored
            }

            if (!running) break;
        }

        if (releaseOnStop) {
            handler.post(releaseRunnable);
        }

        // Cleared so a later startThread can create a new thread; a newer thread's handle stays.
        if (decodeThread == Thread.currentThread()) {
            decodeThread = null;
        }

        if (onAnimationStop != null) {
            onAnimationStop.onStop();
        }
    }
}
