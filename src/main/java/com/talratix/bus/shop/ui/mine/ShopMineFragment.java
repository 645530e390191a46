/*
 * An empty fragment whose static factory attaches an empty argument bundle before returning it; it
 * declares no layout or views.
 */
package com.talratix.bus.shop.ui.mine;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class ShopMineFragment extends Fragment {
    public ShopMineFragment() {
    }
    /**
     * 创建Fragment
     */
    public static ShopMineFragment newInstance() {
        Bundle args = new Bundle();
        ShopMineFragment fragment = new ShopMineFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
