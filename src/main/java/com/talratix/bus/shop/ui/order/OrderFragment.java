/*
 * Hosts the shop order screen: a back button, a top-right button, a sliding tab strip and a view
 * pager showing four order list pages. initView binds the views and routes both buttons to
 * onClick, which acts only on the back button by finishing the host activity. It then builds the
 * page list, with a title and a state code for each page, and hands it to a pager adapter. The
 * adapter reads that same list for its titles, pages and count, so the list must be filled before
 * the adapter is attached.
 */
package com.talratix.bus.shop.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.talratix.bus.JDFragment;
import com.talratix.bus.R;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends JDFragment {


    ImageButton shopOrderBack;
    ImageButton shopOrderTopright;
    SlidingTabLayout shopOrderTablayout;
    ViewPager shopOrderViewpager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_order;
    }

    /**
     * 创建Fragment
     */
    public static OrderFragment newInstance() {
        Bundle args = new Bundle();
        OrderFragment fragment = new OrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    List<OrderItemPageFragment> orderItemPageFragments;
    @Override
    protected void initView(View view) {
        shopOrderBack = view.findViewById(R.id.shop_order_back);
        shopOrderTopright = view.findViewById(R.id.shop_order_topright);
        shopOrderTablayout = view.findViewById(R.id.shop_order_tablayout);
        shopOrderViewpager = view.findViewById(R.id.shop_order_viewpager);
        shopOrderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderFragment.this.onClick(v);
            }
        });

        shopOrderTopright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderFragment.this.onClick(v);
            }
        });
        // Each page gets its tab title and a state code; the order here fixes tab order. The first
        // tab uses -1, while the others reuse the codes that the list rows map to status labels.
        orderItemPageFragments = new ArrayList<>();
        orderItemPageFragments.add(OrderItemPageFragment.newInstance("全部", -1));
        orderItemPageFragments.add(OrderItemPageFragment.newInstance("待支付", 2));
        orderItemPageFragments.add(OrderItemPageFragment.newInstance("已完成", 5));
        orderItemPageFragments.add(OrderItemPageFragment.newInstance("已取消", 0));
        // The child fragment manager keeps the pages nested under this fragment's lifecycle rather
        // than the activity's.
        viewPagerAdapter = new FragmentViewPagerAdapter(getChildFragmentManager());
        shopOrderViewpager.setAdapter(viewPagerAdapter);
        // Binding the tab strip after the adapter is set lets it read the four titles through
        // getPageTitle.
        shopOrderTablayout.setViewPager(shopOrderViewpager);
    }


    FragmentViewPagerAdapter viewPagerAdapter;

    /**
     * The adapter is a thin view over orderItemPageFragments, so the count, titles and pages
     * always match that list by index.
     */
    class FragmentViewPagerAdapter extends FragmentPagerAdapter {

        public FragmentViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return orderItemPageFragments.get(position).getTitle();
        }

        @Override
        public Fragment getItem(int position) {
            return orderItemPageFragments.get(position);
        }

        @Override
        public int getCount() {
            return orderItemPageFragments.size();
        }
    }

    /**
     * Both buttons call this method, but only the back button does anything: it finishes the whole
     * host activity, not just this fragment.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.shop_order_back) {
            getActivity().finish();
        }

    }
}
