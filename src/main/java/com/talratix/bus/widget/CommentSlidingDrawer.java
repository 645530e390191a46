/*
 * A footer drawer that lists comments for one news item, with a write button that opens
 * CommentActivity for a result. The list is built the first time the drawer opens while no data is
 * held. initCommentList then wires the pull-down list, creates a default data manager and adapter
 * unless some were set, and calls loadComment. loadComment and addCommentData each fetch one page
 * through getListData on a new thread. They hand it to loadCommentHandler, whose state (first
 * load, refresh or more) decides how the adapter and views update. setNewsId must come before the
 * first open, because the id goes into the default manager.
 */
package com.talratix.bus.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.talratix.bus.BusApplication;
import com.talratix.bus.CommentActivity;
import com.talratix.bus.R;
import com.talratix.bus.adapter.CommentListAdapter;
import com.talratix.bus.adapter.ListDataAdapter;
import com.talratix.bus.db.CommentDataManager;
import com.talratix.bus.db.DataManager;
import com.talratix.bus.entity.ListData;
import com.talratix.bus.utils.SynRequestHandler;
import com.talratix.bus.widget.refreshListView.ContentView;
import com.talratix.bus.widget.refreshListView.PullDownView;
import com.talratix.bus.widget.refreshListView.ScrollOverListView;
import com.talratix.http.HttpService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentSlidingDrawer extends RelativeLayout {
    /**
     * Passed to startActivityForResult, so the hosting activity's onActivityResult can recognise
     * the comment screen's result.
     */
    public static final int COMMENT_REQUEST_CODE = 101;
    private Context mContext;
    private Button writeButton;
    MySlidingDrawer sld;
    // 本地数据库
    private boolean isCache = false;
    // 评论
    public ScrollOverListView commentListView;
    /**
     * The handler replaces this with each newly fetched page, so it holds the last page received
     * rather than everything shown.
     */
    public List<ListData> commentdatas = new ArrayList<ListData>();
    private int commentCount;
    private LinearLayout commentnewsBody_progressBar;
    private ImageView commentbadNetButton;
    /**
     * A 1-based page number: it is set to 1 by loadComment and refresh, and raised by one on each
     * load-more.
     */
    private int commentpage;
    private int commentpageSize;
    private PullDownView commentPullDownView;
    protected DataManager commentlistDataManager;
    private TextView followTextView;
    protected ListDataAdapter commentlistDataAdapter;
    /**
     * Sent to CommentActivity as the "id" extra, and used as the aid of the default
     * CommentDataManager.
     */
    int newsId;

    public CommentSlidingDrawer(Context context) {
        super(context);
        inflateLayout(context);
    }

    public CommentSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public CommentSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    /**
     * All three constructors share this setup, so each one inflates the layout and wires the
     * drawer's listeners.
     */
    private void inflateLayout(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.comment_foot, this, true);
        sld = findViewById(R.id.comment_sld);
        final ImageView handerImageView = findViewById(R.id.comment_sld_hander_img);
        writeButton = findViewById(R.id.comment_sld_btn);
        followTextView = findViewById(R.id.follownum);
        sld.setHandleId(R.id.handle);
        sld.setTouchableIds(new int[]{R.id.comment_sld_btn});
        sld.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

            @Override
            public void onDrawerOpened() {
                // The list views are looked up and loaded only on an open while no comments are
                // held; later opens reuse what was loaded.
                if (commentdatas.size() == 0) {
                    initCommentList();
                }
                handerImageView.setImageResource(R.drawable.comment_pic_slidingdown);
            }
        });
        sld.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                handerImageView.setImageResource(R.drawable.comment_pic_slidingup);

            }
        });
        sld.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                handerImageView.setImageResource(R.drawable.comment_pic_slidingup);
            }
        });
        writeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, CommentActivity.class);
                // newsId is read at click time, so a later setNewsId changes which item the
                // comment screen gets.
                intent.putExtra("id", newsId);
                ((Activity) mContext).startActivityForResult(intent, COMMENT_REQUEST_CODE);

            }
        });
    }

    public TextView getFollowTextView() {
        return followTextView;
    }

    public int getCommentCount() {
        return commentCount;
    }

    /**
     * The new count is also written to the follow-count text at once.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
        getFollowTextView().setText(String.valueOf(commentCount));
    }

    public Button getWriteButton() {
        return writeButton;
    }

    public PullDownView getCommentPullDownView() {
        return commentPullDownView;
    }


    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    /**
     * The progress bar, bad-network button and pull-down view that loadComment uses are first
     * looked up here. loadComment therefore depends on this having run.
     */
    private void initCommentList() {
        commentPullDownView = findViewById(R.id.news_list);
        commentListView = commentPullDownView.getListView();
        commentnewsBody_progressBar = findViewById(R.id.loadingbar);
        commentbadNetButton = findViewById(R.id.badNet);
        commentbadNetButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadComment();
            }
        });

        commentPullDownView.enablePullDown(true);
        commentPullDownView.enableLoadMore(true);
        commentPullDownView.enableAutoFetchMore(true, 1);

        commentPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @Override
            public void onRefresh() {

                // A refresh restarts at page 1, and the handler inserts the result through
                // InsertData instead of appending it.
                commentpage = 1;
                addCommentData(ContentView.STATE_REFRESH);
            }

            @Override
            public void onLoadMore() {

                commentpage++;
                addCommentData(ContentView.STATE_MORE);

            }
        });


        // The page size comes from a string resource, which must parse as an int; it also serves
        // as the "is there more" threshold in the handler.
        commentpageSize = Integer.parseInt(mContext.getString(R.string.page_size));
        // A manager or adapter injected earlier through the setters is kept; defaults are made
        // only when none was given.
        if (commentlistDataManager == null) {
            commentlistDataManager = new CommentDataManager(null);
            ((CommentDataManager) commentlistDataManager).setAid(Integer.toString(newsId));
        }
        if (commentlistDataAdapter == null) {
            commentlistDataAdapter = new CommentListAdapter(mContext, commentdatas, commentListView);
        }
        commentListView.setAdapter(commentlistDataAdapter);
        commentListView.setCacheColorHint(Color.TRANSPARENT);
        commentListView.setSelector(R.drawable.list_selector);

        loadComment();
    }

    private SynRequestHandler loadCommentHandler = new SynRequestHandler() {

        @Override
        public void handleResponse(Object objResponse) {

            // The state was stored on this handler by the worker thread before fetching; the
            // message carries only the data.
            int state = getState();
            commentdatas = (List<ListData>) objResponse;
            switch (state) {
                case ContentView.STATE_LOAD:
                    if (!commentdatas.isEmpty()) {
                        commentlistDataAdapter.AddMoreData(commentdatas);
                        // An argument of 0 means the page was short, so nothing more follows; for
                        // example, 12 rows with a page size of 20 give 0, and 20 rows give 1.
                        commentPullDownView.notifyDidDataLoad(commentdatas.size() < commentpageSize ? 0 : 1);
                        commentnewsBody_progressBar.setVisibility(View.GONE);
                        commentPullDownView.setVisibility(View.VISIBLE);
                    } else {
                        commentnewsBody_progressBar.setVisibility(View.GONE);
                        commentPullDownView.setVisibility(View.GONE);
                        commentbadNetButton.setImageResource(R.drawable.bad_net);
                        commentbadNetButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case ContentView.STATE_REFRESH:
                    // This removes a null entry from the adapter's list, if one is there, before
                    // the fresh page is inserted.
                    commentlistDataAdapter.GetData().remove(null);
                    commentlistDataAdapter.InsertData(commentdatas);
                    commentPullDownView.notifyDidRefresh(commentdatas.size() < commentpageSize
                            ? 0
                            : 1);
                    break;
                case ContentView.STATE_MORE:
                    commentlistDataAdapter.AddMoreData(commentdatas);
                    commentPullDownView.notifyDidLoadMore(commentdatas.size() < commentpageSize
                            ? 0
                            : 1);
                    break;
                default:
            }
        }

        @Override
        public void loadErrorHintCallback(int errorCode) {
            commentnewsBody_progressBar.setVisibility(View.GONE);
            commentPullDownView.setVisibility(View.GONE);
            commentbadNetButton.setImageResource(errorCode);
            commentbadNetButton.setVisibility(View.VISIBLE);
        }
    };

    private void addCommentData(final int state) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The state lives on the shared handler rather than in the message, so the handler
                // reads whichever state was set last.
                loadCommentHandler.setState(state);
                try {

                    List<ListData> datas = getListData();
                    loadCommentHandler.obtainMessage(0, datas).sendToTarget();
                } catch (Exception e) {
                    // Message what 0 carries the data list and what 1 carries the exception; the
                    // handler's base class tells them apart.
                    loadCommentHandler.obtainMessage(1, e).sendToTarget();
                }

            }
        }).start();
    }

    public void setCommentDataManager(DataManager dataManager) {
        this.commentlistDataManager = dataManager;
    }

    public void setCommentDataAdapter(ListDataAdapter adapter) {
        this.commentlistDataAdapter = adapter;
    }

    /**
     * Online, this fetches page commentpage with the p and pageSize parameters. When caching is
     * on, it copies each row's read flag from a stored row with the same id and saves the page.
     * Offline, it returns the stored page when caching is on, otherwise an empty list.
     */
    private List<ListData> getListData() throws MalformedURLException, IOException, HttpService.ServerException, JsonSyntaxException {
        List<ListData> datas;
        // 进行网络判断
        if (BusApplication.getInstance().networkIsAvailable()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("p", Integer.toString(commentpage));
            params.put("pageSize", Integer.toString(commentpageSize));
            datas = commentlistDataManager.getNetDatas(params);
            if (isCache) {
                for (ListData data : datas) {
                    // Exist returns the stored row for this id, or null when there is none; only
                    // existing rows pass on their read flag.
                    ListData dbData = commentlistDataManager.Exist(data.getId());
                    if (dbData != null) {
                        data.setRead(dbData.getRead());
                    }
                }
                commentlistDataManager.save(datas);
            }
        } else {
            if (isCache) {
                datas = commentlistDataManager.queryByPage(commentpage, commentpageSize);
            } else {
                datas = new ArrayList<ListData>();
            }
        }
        return datas;
    }

    /**
     * The adapter is cleared and only the progress bar is shown before the fetch starts. The
     * bad-network button also calls this to retry from page 1.
     */
    public void loadComment() {
        commentpage = 1;
        commentnewsBody_progressBar.setVisibility(View.VISIBLE);
        commentbadNetButton.setVisibility(View.GONE);
        commentPullDownView.setVisibility(View.GONE);
        commentlistDataAdapter.clear();
        new Thread(new Runnable() {

            @Override
            public void run() {
                loadCommentHandler.setState(ContentView.STATE_LOAD);
                try {

                    List<ListData> datas = getListData();
                    loadCommentHandler.obtainMessage(0, datas).sendToTarget();
                } catch (Exception e) {

                    loadCommentHandler.obtainMessage(1, e).sendToTarget();
                }

            }
        }).start();

    }

    public boolean isOpened() {
        // Both this and animateClose do nothing if the layout had no drawer view.
        return sld != null && sld.isOpened();
    }

    public void animateClose() {
        if (sld != null) {
            sld.animateClose();
        }

    }
}
