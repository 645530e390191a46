/*
 * A Handler bound to the main looper. Subclasses receive data in handleResponse and error images
 * through the hint hooks.
 */
package com.talratix.bus.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talratix.bus.R;

/**
 * 把工作线程取到的数据送回主线程：what 0 带数据交 handleResponse，what 1 带异常，按发请求时的
 * 状态（0 初次加载、1 刷新、2 更多）交给相应的出错提示。
 */
public abstract class SynRequestHandler extends Handler {

    /**
     * Declared volatile so a value set on another thread is seen when handleMessage runs on the
     * main thread.
     */
    private volatile int state;

    public SynRequestHandler() {
        super(Looper.getMainLooper());
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public abstract void handleResponse(Object obj);

    /** 出错时显示的图片（资源 id） */
    public void loadErrorHintCallback(int type) {
    }

    protected void showRefreshErrorHint(int type) {
        loadErrorHintCallback(type);
    }

    protected void showMoreErrorHint(int type) {
        loadErrorHintCallback(type);
    }

    /**
     * Any what other than 0 is treated as an error. Refresh and more-loading errors go through
     * their own hooks, which by default call loadErrorHintCallback, so a subclass can override
     * just one case.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            handleResponse(msg.obj);
        } else if (state == 1) {
            showRefreshErrorHint(R.drawable.bad_net);
        } else if (state == 2) {
            showMoreErrorHint(R.drawable.bad_net);
        } else {
            loadErrorHintCallback(R.drawable.bad_net);
        }
    }
}
