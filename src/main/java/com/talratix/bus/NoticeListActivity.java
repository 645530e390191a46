/*
 * Paged notice list. The refresh layout drives getNotices: pull-down asks for page 1 and pull-up
 * for page + 1, and onCreate starts with an automatic refresh. Each response is checked and parsed
 * into notices, which replace the list for page 1 and are appended for later pages. Only after
 * that is page updated and the no-more-data flag set from the page size. Tapping a notice that has
 * an event type goes through the shared jump handler; any other notice opens the detail screen
 * with the notice object.
 */
package com.talratix.bus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.talratix.bus.newentity.Notice;
import com.talratix.bus.utils.JumpUtils;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 通知公告列表：下拉刷新第一页，上拉加载下一页。点击有动作的公告按动作跳转，否则打开公告详情。
 */
public class NoticeListActivity extends JDActivity {

    /**
     * Sent as page_size and used to detect the last page: a page shorter than this stops further
     * loading.
     */
    private static final int PAGE_SIZE = 10;

    RecyclerView noticelistRecycler;
    SmartRefreshLayout noticeRefresh;

    NoticeListAdapter adapter;
    /**
     * Last page loaded successfully. It changes only on success, so a failed load-more retries the
     * same next page.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);

        // The adapter starts empty; the automatic refresh below fills it.
        adapter = new NoticeListAdapter(null);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                Notice notice = adapter.getItem(position);
                // An action without an event type is treated as no action.
                if (notice.getAction() != null && !TextUtils.isEmpty(notice.getAction().getEventType())) {
                    JumpUtils.dealJump("通知公告", notice.getTitle(), notice.getAction());
                } else {
                    Intent intent = new Intent(NoticeListActivity.this, NoticeDetailActivity.class);
                    // The whole Notice is passed, so the detail screen shows it without a request.
                    intent.putExtra("notice", notice);
                    startActivity(intent);
                }
            }
        });
        noticelistRecycler.setLayoutManager(new LinearLayoutManager(this));
        noticelistRecycler.setAdapter(adapter);

        noticeRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getNotices(1);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getNotices(page + 1);
            }
        });
        // autoRefresh triggers onRefresh, which loads page 1.
        noticeRefresh.autoRefresh();
    }

    void onClick() {
        finish();
    }

    private void getNotices(final int p) {
        OkGo.<String>get("http://api1.busapp.example:81/citybus/public/api.php/v10/annc/getAnncData")
                .params("page", p)
                .params("page_size", PAGE_SIZE)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Response<String>>bindToLifecycle())
                .subscribe(new Consumer<Response<String>>() {
                    @Override
                    public void accept(Response<String> response) throws Exception {
                        JsonObject json = new JsonParser().parse(response.body()).getAsJsonObject();
                        // Throwing sends a bad status or missing data to the error consumer, so it
                        // is handled like a network failure; that consumer toasts a fixed message,
                        // not the exception text.
                        if (json.get("status") == null || json.get("status").getAsInt() != 1 || json.get("data") == null) {
                            throw new IllegalStateException(json.has("info") ? json.get("info").getAsString() : "加载失败");
                        }
                        List<Notice> notices = new Gson().fromJson(json.get("data"), new TypeToken<List<Notice>>() {
                        }.getType());
                        // Example: a refresh gets 10 notices and sets page 1. Load-more then asks
                        // for 2, gets 4, appends them, sets page 2 and marks no more data because
                        // 4 < 10.
                        if (p == 1) {
                            adapter.setNewData(notices);
                            noticeRefresh.finishRefresh(true);
                        } else {
                            adapter.addData(notices);
                            noticeRefresh.finishLoadMore(true);
                        }
                        // page is set to p rather than incremented, so a refresh resets it to 1.
                        page = p;
                        // 不满一页即已到最后
                        noticeRefresh.setNoMoreData(notices.size() < PAGE_SIZE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The consumer does not know which gesture started the request, so both
                        // the refresh and the load-more are finished as failed.
                        noticeRefresh.finishRefresh(false);
                        noticeRefresh.finishLoadMore(false);
                        ToastUtils.showShort("加载失败");
                    }
                });
    }

    class NoticeListAdapter extends BaseQuickAdapter<Notice, BaseViewHolder> {

        NoticeListAdapter(List<Notice> data) {
            // Rows use item_notice_list; convert fills each row with the notice's title and
            // creation time.
            super(R.layout.item_notice_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Notice item) {
            helper.setText(R.id.item_notice_title, item.getTitle());
            helper.setText(R.id.item_notice_time, item.getCreateTime());
        }
    }
}
