/*
 * Wraps a ScrollOverListView in a vertical layout, with a zero-height text header above it and a
 * text footer added to the list, to give pull-to-refresh and load-more. Touches are intercepted
 * only when the list is at its top and the finger has moved down past the touch slop; the pull
 * distance then sets the header height, and a release past 60dp calls onRefresh. Load-more starts
 * from a footer tap or, when enabled, from the list coming to rest near its end. The caller ends
 * each phase with notifyDidRefresh or notifyDidLoadMore, which clear the busy flag and set the
 * footer from the more code.
 */
package com.talratix.bus.widget.refreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表：顶部是刷新头，列表底部是“加载更多”。
 * notifyDid* 的参数：1 还有更多，0 没有了，2 加载失败（可点击重试）。
 */
public class PullDownView extends LinearLayout {

    public interface OnPullDownListener {
        void onRefresh();

        void onLoadMore();
    }

    protected ScrollOverListView mListView;
    protected View mHeaderView;
    protected boolean mEnablePullDown;

    private final TextView mHeaderText;
    private final TextView mFooterView;
    /**
     * 60dp in pixels. It is both the pull distance that triggers a refresh and the header height
     * while refreshing; on a density-2 screen that is 120 px.
     */
    private final int mRefreshHeight;
    private final int mTouchSlop;
    private boolean mEnableLoadMore;
    private boolean mAutoFetchMore;
    /**
     * How many rows from the end still count as near the end for auto-fetch; 0 means only when the
     * last row, the footer included, is visible.
     */
    private int mAutoFetchIndex;
    private boolean mHasMore;
    /**
     * Busy flags. While either is true, loadMore does nothing and canPull refuses a pull, so a
     * pull cannot start during a load-more and a load-more cannot start during a refresh; only the
     * notifyDid* calls clear them.
     */
    private boolean mLoadingMore;
    private boolean mRefreshing;
    /**
     * True once the current gesture has been taken from the list; reset on every ACTION_DOWN.
     */
    private boolean mPulling;
    private float mDownY;
    private OnPullDownListener mListener;

    public PullDownView(Context context) {
        this(context, null);
    }

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderView = mHeaderText;
        // The header starts at height 0, so it takes no space until a pull or a refresh gives it a
        // height.
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        mListView = new ScrollOverListView(context);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        // The footer's minimum height is three quarters of the refresh height, 45dp.
        mFooterView.setMinHeight(mRefreshHeight * 3 / 4);
        mFooterView.setVisibility(GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // Added with isSelectable false, so it counts in the list's item count, which the
        // auto-fetch test relies on, but is not selectable as an item; its own click listener
        // handles taps.
        mListView.addFooterView(mFooterView, null, false);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 用户滑到离末尾 mAutoFetchIndex 行以内时自动加载
                if (scrollState == SCROLL_STATE_IDLE && mAutoFetchMore
                        && view.getLastVisiblePosition() >= view.getCount() - 1 - mAutoFetchIndex) {
                    // With 20 rows plus the footer the count is 21; with index 3, the fetch fires
                    // once the list rests with position 17 or later visible. loadMore checks its
                    // own flags, so repeated idle states do not stack requests.
                    loadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public ScrollOverListView getListView() {
        return mListView;
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        mListener = listener;
    }

    public void enablePullDown(boolean enable) {
        mEnablePullDown = enable;
    }

    public void enableLoadMore(boolean enable) {
        mEnableLoadMore = enable;
        // Disabling hides the footer at once; enabling again does not show it until the next
        // setFooter call.
        if (!enable) {
            mFooterView.setVisibility(GONE);
        }
    }

    public void enableAutoFetchMore(boolean enable, int index) {
        mAutoFetchMore = enable;
        mAutoFetchIndex = index;
    }

    /** 初次加载完成 */
    public void notifyDidDataLoad(int more) {
        // Only updates the footer; neither busy flag is touched.
        setFooter(more);
    }

    /** 刷新完成，收起刷新头 */
    public void notifyDidRefresh(int more) {
        // Needed after every refresh, whether started by a pull or by showRefreshHeader; until it
        // runs, mRefreshing stays true and both pulls and load-more stay blocked.
        mRefreshing = false;
        setHeaderHeight(0);
        setFooter(more);
    }

    public void notifyDidLoadMore(int more) {
        // Clears the flag that loadMore set; until this runs, no further load-more or pull can
        // start.
        mLoadingMore = false;
        setFooter(more);
    }

    /** 数据过期时显示刷新头，随后由调用方刷新 */
    public void showRefreshHeader(String timeSpan) {
        mRefreshing = true;
        mHeaderText.setText("上次更新于" + timeSpan + "前，正在刷新...");
        setHeaderHeight(mRefreshHeight);
    }

    private void setFooter(int more) {
        // Any code other than 0 means more, so 2 (failed) keeps the footer visible with the retry
        // text and a tap calls loadMore again, while 0 hides it. The footer shows only when
        // load-more is enabled.
        mHasMore = more != 0;
        mFooterView.setText(more == 2 ? "加载失败，点击重试" : "点击加载更多");
        mFooterView.setVisibility(mEnableLoadMore && mHasMore ? VISIBLE : GONE);
    }

    private void loadMore() {
        // If any condition fails, including a missing listener, nothing changes and the footer
        // keeps its current text.
        if (mEnableLoadMore && mHasMore && !mLoadingMore && !mRefreshing && mListener != null) {
            mLoadingMore = true;
            mFooterView.setText("正在加载...");
            mListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        // Changes the header's existing LayoutParams in place and requests layout; the header must
        // already be in this layout, which the constructor ensures.
        mHeaderView.getLayoutParams().height = height;
        mHeaderView.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && canPull()
                && ev.getY() - mDownY > mTouchSlop && mListView.isAtTop()) {
            // Taken only for a downward move larger than the touch slop while the list's first row
            // is fully visible; upward moves, or moves with the list scrolled, stay with the list.
            // Once this returns true, later events of the gesture go to onTouchEvent.
            mPulling = true;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        // Half the finger's travel since the down point, never negative: a 300 px drag gives a 150
        // px header, past the 120 px refresh height of a density-2 screen.
        int pulled = (int) Math.max(0, (ev.getY() - mDownY) / 2);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child consumed the down event; the start point is reset so
                // the pull is measured from here.
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mHeaderText.setText(pulled >= mRefreshHeight ? "松开刷新" : "下拉刷新");
                setHeaderHeight(pulled);
                return true;
            case MotionEvent.ACTION_UP:
                // A release below the threshold, or with no listener, collapses the header; a
                // release past it holds the header at the refresh height until notifyDidRefresh.
                if (pulled >= mRefreshHeight && mListener != null) {
                    mRefreshing = true;
                    mHeaderText.setText("正在刷新...");
                    setHeaderHeight(mRefreshHeight);
                    mListener.onRefresh();
                } else {
                    setHeaderHeight(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel always collapses the header without refreshing.
                setHeaderHeight(0);
                return true;
            default:
                return true;
        }
    }

    private boolean canPull() {
        // When this is false, onTouchEvent returns false and leaves the event unconsumed.
        return mEnablePullDown && !mRefreshing && !mLoadingMore;
    }
}
