/*
 * Hosts the four shop screens in one container and switches between them from the bottom tab
 * views. The fragments are created once in onCreate. Each tab child's index is also its index into
 * that array, so the tab order must match the array. showTab marks the chosen tab as selected,
 * hides the previous fragment, and then shows or adds the chosen one.
 */
package com.talratix.bus.shop.ui.main;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talratix.bus.JDActivity;
import com.talratix.bus.R;
import com.talratix.bus.shop.ui.card.CardFragment;
import com.talratix.bus.shop.ui.home.ShopHomeFragment;
import com.talratix.bus.shop.ui.mine.ShopMineFragment;
import com.talratix.bus.shop.ui.order.OrderFragment;

/**
 * 商城主页：底部页签 0 门店、1 订单、2 卡券、3 我的；extra "tab" 选打开时的页签。
 */
public class ShopMainActivity extends JDActivity {

    Fragment[] fragments;
    Fragment current;
    ViewGroup tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_main);
        fragments = new Fragment[]{ShopHomeFragment.newInstance(), OrderFragment.newInstance(),
                CardFragment.newInstance(), ShopMineFragment.newInstance()};
        tabs = findViewById(R.id.shop_main_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            final int index = i;
            tabs.getChildAt(i).setOnClickListener(v -> showTab(index));
        }
        // Opens on the "tab" extra, or on 0 when it is absent.
        showTab(getIntent().getIntExtra("tab", 0));
    }

    /** 已打开过的页签只隐藏/显示，各自的列表保留。 */
    void showTab(int index) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == index);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        current = fragments[index];
        if (current.isAdded()) {
            transaction.show(current);
        } else {
            transaction.add(R.id.shop_main_container, current);
        }
        // commitNow applies the change at once, so isAdded is already true on the next call and
        // the fragment is not added a second time.
        transaction.commitNow();
    }
}
