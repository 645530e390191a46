/*
 * Shows one filtered, paged list of the user's shop orders with pull-to-refresh and load-more. The
 * state code from the arguments is sent with every request, so each tab asks for its own subset. A
 * refresh starts whenever the page is visible: when the view is built, when the pager marks it
 * visible, and when a login event arrives. The refresh and load-more listeners call
 * getOrderListData, which first renews an expired token if needed and then calls requestOrders.
 * The response callbacks share the loading flag and the page counter and drive the adapter and the
 * refresh indicators. EventBus registration is tied to the view, from initView to onDestroyView.
 */
package com.talratix.bus.shop.ui.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talratix.bus.JDActivity;
import com.talratix.bus.JDFragment;
import com.talratix.bus.R;
import com.talratix.bus.entity.LoginEvent;
import com.talratix.bus.shop.entity.UserOrderEntity;
import com.talratix.bus.shop.http.BaseResponse;
import com.talratix.bus.shop.http.NetworkException;
import com.talratix.bus.shop.http.ServiceApi;
import com.talratix.bus.shop.http.TokenUtils;
import com.talratix.bus.shop.ui.pay.PayChannelsActivity;
import com.talratix.bus.utils.ImageDisplayUtils;
import com.talratix.bus.utils.JumpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderItemPageFragment extends JDFragment {
    /**
     * Title and state travel in the argument bundle; getTitle and onCreate read them back from
     * there.
     */
    public static OrderItemPageFragment newInstance(String title, int state) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("state", state);
        OrderItemPageFragment fragment = new OrderItemPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * page counts the pages loaded so far; it is 0 until the first response arrives.
     */
    int page = 0;
    final int PAGESIZE = 20;
    int state;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is read once here, before initView, so every request from this page uses the same
        // filter code, for example -1 on the first tab.
        state = getArguments().getInt("state");
    }

    public String getTitle() {
        return getArguments().getString("title");
    }
    @Override
    protected int getLayoutId() {
        return R.layout.page_refresh_recycler;
    }

    RecyclerView pageRecycler;
    SmartRefreshLayout pageRefresh;

    @Override
    protected void initView(View view) {
        pageRecycler = view.findViewById(R.id.page_recycler);
        pageRefresh = view.findViewById(R.id.page_refresh);
        // Registered here and unregistered in onDestroyView, so a page only receives login events
        // while it has a view.
        EventBus.getDefault().register(this);
        // When the rows do not fill the screen, no load-more is offered, so a short first page
        // needs no extra request.
        pageRefresh.setEnableLoadMoreWhenContentNotFull(false);
        pageRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getOrderListData(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getOrderListData(true);
            }
        });
        // userOrderEntities is still unassigned at this point; rows only arrive later through
        // setNewData or addData.
        orderAdapter = new OrderAdapter(userOrderEntities);
        pageRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        pageRecycler.setAdapter(orderAdapter);
        // The pager may mark the page visible before the view exists, when pageRefresh is still
        // null, so the page also checks visibility once its view is built.
        if (getUserVisibleHint()) {
            pageRefresh.autoRefresh();
        }
    }

    /**
     * Set when a request is subscribed and cleared in onNext or onError. It makes getOrderListData
     * ignore a second trigger while a request is in flight.
     */
    boolean loading;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The null check covers the case where the pager calls this before initView; that case
            // is picked up by the visibility check in initView.
            if (pageRefresh != null) {
                pageRefresh.autoRefresh();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        if (!event.isLogout() && getUserVisibleHint()) {
            pageRefresh.autoRefresh();
        }
    }

    OrderAdapter orderAdapter;
    List<UserOrderEntity> userOrderEntities;

    /**
     * When the refresh token has expired, it is renewed before any request. If renewal fails, the
     * refresh and load-more indicators are both stopped and a dialog that cannot be cancelled
     * leads the user to the login screen.
     */
    public void getOrderListData(boolean fresh) {
        if (loading) return;
        if (TokenUtils.isRefTokenExpired()) {
            TokenUtils.refreshUserToken((JDActivity) getActivity(), true, new TokenUtils.OnTokenRefreshCallback() {
                @Override
                public void onTokenRefreshed(boolean success) {
                    if (success) {
                        requestOrders(fresh);
                    } else {
                        pageRefresh.finishRefresh(false).finishLoadMore(false);
                        new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle("登录信息已过期").setMessage("您的登录信息已过期，请重新登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The login success callback is empty, so this page does not
                                // reload after this login; it relies on the login event handled in
                                // onLoginEvent.
                                JumpUtils.jumpToLogin((JDActivity) getActivity(), new JumpUtils.OnSecLoginCallBack() {
                                    @Override
                                    public void onLoginSuccess() {

                                    }
                                });
                            }
                        }).create().show();
                    }
                }
            });
        } else {
            requestOrders(fresh);
        }
    }

    private void requestOrders(boolean fresh) {
        // A refresh asks for page one; page is reset only once it arrives, so a failed refresh
        // keeps the pages loaded before.
        ServiceApi.with(this).getOrdersByUid(fresh ? 1 : page + 1, PAGESIZE,state).subscribe(new Observer<BaseResponse<List<UserOrderEntity>>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Set at subscription rather than in getOrderListData, so the token-refresh path
                // does not block retries when renewal fails.
                loading = true;
            }

            @Override
            public void onNext(@NonNull BaseResponse<List<UserOrderEntity>> listBaseResponse) {
                // The field holds only the latest page, not all rows; the adapter keeps the full
                // list.
                userOrderEntities = listBaseResponse.data;
                // fresh marks a refresh. It decides between replacing and appending the rows, and
                // which indicator to finish.
                if (fresh) {
                    page = 0;
                    orderAdapter.setNewData(userOrderEntities);
                    pageRefresh.finishRefresh(true);
                } else {
                    orderAdapter.addData(userOrderEntities);
                    pageRefresh.finishLoadMore(true);
                }

                // A page shorter than PAGESIZE ends paging. For example, 13 rows out of 20 turn
                // load-more off. A last page of exactly 20 rows leaves it on, and the next request
                // returns fewer rows.
                if (listBaseResponse.data.size() < PAGESIZE) {
                    pageRefresh.setNoMoreData(true);
                }
                // Runs after the reset on a refresh, so page becomes 1. The next load-more then
                // requests page 2 and leaves page at 2.
                page++;
                loading = false;
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // page and the loaded rows stay as they were, so the next load-more asks for the
                // same page again.
                if (fresh) {
                    pageRefresh.finishRefresh(false);
                } else {
                    pageRefresh.finishLoadMore(false);
                }
                loading = false;
                // A NetworkException carries a message that is shown as it is; any other error
                // gets its stack trace printed and a generic message.
                if (e instanceof NetworkException) {
                    ToastUtils.showLong(((NetworkException) e).getErrorMessage());
                } else {
                    e.printStackTrace();
                    ToastUtils.showLong("网络异常，请稍后再试");
                }

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * One row per order, built from the order's first item (getItem) and the order's own status
     * and number.
     */
    class OrderAdapter extends BaseQuickAdapter<UserOrderEntity, BaseViewHolder> {


        public OrderAdapter(@Nullable List<UserOrderEntity> data) {
            super(R.layout.item_shop_order, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, UserOrderEntity item) {
            ImageDisplayUtils.displayRectImage(mContext, item.getItem().getGoodsCover(), helper.getView(R.id.item_order_icon));
            helper.setText(R.id.item_order_title, item.getItem().getGoodsName()).setText(R.id.item_order_count, "x" + (item.getItem().getGoodsQuantity())).
                    setText(R.id.item_order_price, "¥" + (item.getItem().getTotalSelling())).setText(R.id.item_order_time, "下单时间：" + (item.getItem().getCreateAt()));
            // The longer total text, with the item count, is shown only for quantities above 1. In
            // both forms the colour, size 15 and bold apply to the amount appended just before
            // them.
            if (item.getItem().getGoodsQuantity() > 1) {
                SpanUtils.with(helper.getView(R.id.item_order_total)).append("共").append(String.valueOf(item.getItem().getGoodsQuantity())).append("件商品，合计：").append(String.valueOf(item.getItem().getTotalSelling())).setForegroundColor(getResources().getColor(R.color.dark_textcolor)).setFontSize(15, true).setBold().append("元").create();
            } else {
                SpanUtils.with(helper.getView(R.id.item_order_total)).append("合计：").append(String.valueOf(item.getItem().getTotalSelling())).setForegroundColor(getResources().getColor(R.color.dark_textcolor)).setFontSize(15, true).setBold().append("元").create();

            }
            String stateText = "";
            // Statuses 1 and 2 both show the pay action; 5 and 0 show view-order. Any other status
            // leaves the state text empty and the button text unchanged.
            switch (item.getStatus()) {
                case 2:
                case 1:
                    helper.setText(R.id.item_order_dealbtn, "去支付");
                    stateText = "待支付";
                    break;
                case 5:
                    helper.setText(R.id.item_order_dealbtn, "查看订单");
                    stateText = "已完成";
                    break;
                case 0:
                    helper.setText(R.id.item_order_dealbtn, "查看订单");
                    stateText = "已取消";
                    break;
            }
            helper.setText(R.id.item_order_state, stateText);
            // Tapping any row, whatever its status, opens the payment channels screen with the
            // order number as the orderid extra.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, PayChannelsActivity.class);
                    intent.putExtra("orderid", item.getOrderNo());
                    ActivityUtils.startActivity(intent);
                }
            });
        }
    }

}
