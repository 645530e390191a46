/*
 * Base fragment. onCreateView inflates the subclass layout without attaching it, binds ButterKnife
 * to that view, and then hands the view to initView, so bound fields are ready there.
 * onDestroyView releases the binding before the framework tears down the view.
 */
package com.talratix.bus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.trello.rxlifecycle3.components.support.RxFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Fragment 基类：子类给出布局并在 initView 中取控件；有 *_ViewBinding 的子类在这里绑定。
 */
public abstract class JDFragment extends RxFragment {

    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The fragment instance can outlive its view, so the binder is cleared here rather than in
        // onDestroy to drop references to destroyed views.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }
}
