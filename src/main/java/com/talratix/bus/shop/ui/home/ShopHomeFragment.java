/*
 * Lists nearby stores with pull-to-refresh and paged loading, and can switch between a list and a
 * two-column grid. The stores list is the one shared data set. loadStores clears it for the first
 * page or appends to it, and showStores builds a new adapter of the current style over that same
 * list each time the switch is tapped. Each request sends the user's current position from the
 * application, or 0 for both coordinates when there is none.
 */
package com.talratix.bus.shop.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.talratix.bus.BusApplication;
import com.talratix.bus.JDFragment;
import com.talratix.bus.R;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.shop.entity.StoreEntity;
import com.talratix.bus.shop.http.NetworkException;
import com.talratix.bus.shop.http.ServiceApi;
import com.talratix.bus.shop.ui.goods.StoreDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城首页：用户附近的门店（近的在前），列表或两列网格显示，点门店进门店详情。无定位时不按距离排序。
 */
public class ShopHomeFragment extends JDFragment {

    /**
     * Stores per request; a shorter reply ends paging.
     */
    final int PAGESIZE = 20;

    SmartRefreshLayout pageRefresh;
    RecyclerView pageRecycler;
    TextView switchView;
    final List<StoreEntity> stores = new ArrayList<>();
    /**
     * Number of pages loaded; reset to 0 on refresh and advanced only after a successful reply.
     */
    int page = 0;
    boolean grid;

    public static ShopHomeFragment newInstance() {
        return new ShopHomeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_home;
    }

    @Override
    protected void initView(View view) {
        pageRefresh = view.findViewById(R.id.page_refresh);
        pageRecycler = view.findViewById(R.id.page_recycler);
        switchView = view.findViewById(R.id.shop_home_switch);
        view.findViewById(R.id.shop_home_back).setOnClickListener(v -> getActivity().finish());
        switchView.setOnClickListener(v -> {
            // Only the adapter and layout manager change; the loaded stores and page count stay,
            // so switching does not reload.
            grid = !grid;
            showStores();
        });
        // Added once here; showStores swaps adapters and layout managers but keeps this
        // decoration.
        pageRecycler.addItemDecoration(new GoodGridItemDecoration());
        showStores();
        pageRefresh.setEnableLoadMoreWhenContentNotFull(false);
        pageRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadStores();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 0;
                loadStores();
            }
        });
        pageRefresh.autoRefresh();
    }

    /** 按当前样式换适配器，数据共用。 */
    private void showStores() {
        switchView.setText(grid ? "列表" : "网格");
        BaseQuickAdapter<StoreEntity, ?> adapter = grid ? new GoodsGridAdapter(stores) : new GoodsLinearAdapter(stores);
        adapter.setOnItemClickListener((a, v, position) -> {
            Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
            // The position indexes the shared stores list that both styles display, so it picks
            // the tapped store in either style.
            intent.putExtra("store", stores.get(position));
            startActivity(intent);
        });
        pageRecycler.setLayoutManager(grid ? new GridLayoutManager(getActivity(), 2) : new LinearLayoutManager(getActivity()));
        pageRecycler.setAdapter(adapter);
    }

    private void loadStores() {
        MapCoordinate position = BusApplication.getInstance().getCurrentLatLng();
        // Each coordinate falls back to 0 when the application has no current location.
        ServiceApi.with(this).stores(page + 1, PAGESIZE, position == null ? 0 : position.getLatitude(),
                position == null ? 0 : position.getLongitude(), 0, -9999, -9999, -9999, null, null).subscribe(response -> {
            // Page 0 means a refresh, so the old stores are dropped before the new ones are added;
            // later pages append. notifyDataSetChanged then redraws whichever adapter is currently
            // set.
            if (page == 0) {
                stores.clear();
            }
            stores.addAll(response.data);
            pageRecycler.getAdapter().notifyDataSetChanged();
            // A first reply of 20 stores leaves loading on and sets page to 1, so the next
            // load-more asks for page 2; a reply of 12 turns loading off.
            pageRefresh.finishRefresh(true).finishLoadMore(true).setNoMoreData(response.data.size() < PAGESIZE);
            page++;
        }, e -> {
            pageRefresh.finishRefresh(false).finishLoadMore(false);
            ToastUtils.showLong(e instanceof NetworkException ? e.getMessage() : "网络异常，请稍后再试");
        });
    }
}
