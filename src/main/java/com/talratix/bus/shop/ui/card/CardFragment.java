/*
 * Shows the user's cards in three swipeable tabs, one per state code in STATES, with TITLES as
 * their labels. The pager adapter builds a CardPage for each tab, and each page owns its refresh
 * layout, adapter and page counter. A page starts loading as soon as it is built. Loading first
 * checks the stored login expiry through TokenUtils and refreshes it if needed, then requests a
 * page of cards and either replaces or extends the list. Tapping a card opens QRCodeActivity with
 * its order and card numbers.
 */
package com.talratix.bus.shop.ui.card;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.tablayout.SlidingTabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.talratix.bus.JDFragment;
import com.talratix.bus.R;
import com.talratix.bus.shop.entity.CardEntity;
import com.talratix.bus.shop.http.NetworkException;
import com.talratix.bus.shop.http.ServiceApi;
import com.talratix.bus.shop.http.TokenUtils;
import com.talratix.bus.utils.ImageDisplayUtils;

/**
 * 我的卡券：按状态分页签（全部 -1、可使用 0、已过期 1），各页下拉刷新、上拉加载；点一张打开其订单的券码。
 */
public class CardFragment extends JDFragment {

    /**
     * TITLES and STATES are read at the same pager position, so they must keep the same length and
     * order; position 2 shows 已过期 and loads state 1.
     */
    static final String[] TITLES = {"全部", "可使用", "已过期"};
    static final int[] STATES = {-1, 0, 1};
    /**
     * Cards per request; a reply shorter than this marks the list as fully loaded.
     */
    final int PAGESIZE = 20;

    ImageButton shopCardBack;
    ImageButton shopCardTopright;
    SlidingTabLayout shopCardTablayout;
    ViewPager shopCardViewpager;

    public static CardFragment newInstance() {
        return new CardFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_card;
    }

    @Override
    protected void initView(View view) {
        shopCardViewpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A new CardPage is made whenever the pager rebuilds a tab, and its constructor
                // calls autoRefresh, so a rebuilt tab reloads from its first page. The page view
                // itself is the key object that isViewFromObject compares by identity.
                View page = new CardPage(container, STATES[position]).pageRefresh;
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        shopCardTablayout.setViewPager(shopCardViewpager);
    }

    /**
     * Only the back button is handled, and it closes the hosting activity rather than just this
     * fragment.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.shop_card_back) {
            getActivity().finish();
        }
    }

    /** 一个状态的卡券列表。 */
    class CardPage implements OnRefreshLoadMoreListener {

        /**
         * state is the server's card state code for this tab. page counts the pages already
         * loaded, so the next request asks for page + 1.
         */
        final int state;
        final SmartRefreshLayout pageRefresh;
        final CardAdapter cardAdapter = new CardAdapter();
        int page = 0;

        CardPage(ViewGroup container, int state) {
            this.state = state;
            pageRefresh = (SmartRefreshLayout) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.page_refresh_recycler, container, false);
            RecyclerView pageRecycler = pageRefresh.findViewById(R.id.page_recycler);
            pageRecycler.setLayoutManager(new LinearLayoutManager(container.getContext()));
            pageRecycler.setAdapter(cardAdapter);
            // Load-more stays off while the list does not fill the screen, so a short first page
            // does not trigger an extra request.
            pageRefresh.setEnableLoadMoreWhenContentNotFull(false);
            pageRefresh.setOnRefreshLoadMoreListener(this);
            pageRefresh.autoRefresh();
        }

        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // Resetting to 0 makes the next successful reply replace the list instead of appending
            // to it.
            page = 0;
            load();
        }

        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            load();
        }

        /** 登录信息过期时先刷新 token。 */
        void load() {
            if (TokenUtils.isRefTokenExpired()) {
                TokenUtils.refreshUserToken(success -> {
                    if (success) {
                        requestCards();
                    } else {
                        showError(new NetworkException("登录信息已过期，请重新登录"));
                    }
                });
            } else {
                requestCards();
            }
        }

        void requestCards() {
            // Server pages are 1-based: after two successful loads page is 2, and the next
            // load-more asks for page 3.
            ServiceApi.with(CardFragment.this).cards(state, page + 1, PAGESIZE).subscribe(response -> {
                if (page == 0) {
                    cardAdapter.setNewData(response.data);
                } else {
                    cardAdapter.addData(response.data);
                }
                // Ends whichever gesture is active. For example, a reply of 7 cards with PAGESIZE
                // 20 turns off further loading. page advances only here, so a failed load-more
                // retries the same page.
                pageRefresh.finishRefresh(true).finishLoadMore(true).setNoMoreData(response.data.size() < PAGESIZE);
                page++;
            }, this::showError);
        }

        void showError(Throwable e) {
            pageRefresh.finishRefresh(false).finishLoadMore(false);
            // NetworkException messages, including the expired-login one from load, are shown as
            // they are; any other error gets the generic text.
            ToastUtils.showLong(e instanceof NetworkException ? e.getMessage() : "网络异常，请稍后再试");
        }
    }

    /** 卡券行（用订单行的布局）。 */
    class CardAdapter extends BaseQuickAdapter<CardEntity, BaseViewHolder> {

        CardAdapter() {
            super(R.layout.item_shop_order, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, CardEntity item) {
            ImageDisplayUtils.displayRectImage(mContext, item.getGoodsCover(), (ImageView) helper.getView(R.id.item_order_icon));
            // The order-row layout is reused, so the count field is blanked and the time and total
            // fields carry the card number and expiry date. State 0 shows as usable; every other
            // state shows as expired.
            helper.setText(R.id.item_order_title, item.getGoodsName()).setText(R.id.item_order_price, "¥" + item.getGoodsSelling())
                    .setText(R.id.item_order_count, "").setText(R.id.item_order_time, "券号：" + item.getCardNo())
                    .setText(R.id.item_order_total, "有效期至：" + item.getExpireAt())
                    .setText(R.id.item_order_state, item.getState() == 0 ? "可使用" : "已过期")
                    .setText(R.id.item_order_dealbtn, "查看券码");
            // The listener is set on each bind and captures that bind's item, so a recycled row
            // opens the card it now shows. Both extras are the ones QRCodeActivity reads.
            helper.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, QRCodeActivity.class);
                intent.putExtra("orderid", item.getOrderNo());
                intent.putExtra("cardno", item.getCardNo());
                mContext.startActivity(intent);
            });
        }
    }
}
