/*
 * A SlidingDrawer that lets chosen children of its handle take taps. On each ACTION_DOWN it checks
 * whether the touch falls on a visible one and keeps that answer for the rest of the gesture.
 * While the answer is true, the drawer declines to intercept, so the child receives the events.
 */
package com.talratix.bus.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * 把手上的某些子控件（如“写评论”按钮）自己接收点按，按在它们上面时不拖动抽屉。
 */
public class MySlidingDrawer extends SlidingDrawer {

    private int mHandleId;
    private int[] mTouchableIds = new int[0];
    /**
     * Decided on ACTION_DOWN and reused for the later events of the same gesture.
     */
    private boolean mTouchOnChild;

    public MySlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandleId(int handleId) {
        mHandleId = handleId;
    }

    /** 这些 id 的控件是把手的直接子控件 */
    public void setTouchableIds(int[] touchableIds) {
        mTouchableIds = touchableIds;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchOnChild = onTouchable((int) event.getX(), (int) event.getY());
        }
        if (mTouchOnChild) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    private boolean onTouchable(int x, int y) {
        View handle = findViewById(mHandleId);
        Rect rect = new Rect();
        for (int id : mTouchableIds) {
            View view = handle == null ? null : handle.findViewById(id);
            if (view != null && view.getVisibility() == VISIBLE) {
                view.getHitRect(rect);
                // Hit rects are in handle coordinates; adding the handle's left and top moves them
                // into the drawer's coordinates, matching the event's x and y.
                rect.offset(handle.getLeft(), handle.getTop());
                if (rect.contains(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }
}
