/*
 * Shows a district picker. onCreate fills a two-entry list, the default district labelled 市区 and
 * the entry with id 1741, and binds it to a RecyclerView through a BaseQuickAdapter. Taps go
 * straight to the listener passed to the constructor, which gets the adapter and position and
 * reads the DistrictEntity itself; this dialog does not dismiss itself on a tap.
 */
package com.talratix.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talratix.bus.BusApplication;
import com.talratix.bus.R;
import com.talratix.bus.entity.DistrictEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 区县选择：列出线路库中的区县（district_id），点击交给调用方的 OnItemClickListener。
 */
public class SelectDistrictDialog extends Dialog {

    /**
     * Kept from construction until onCreate, where it is set on the adapter, so the listener in
     * place when the dialog is first shown is the one used.
     */
    private BaseQuickAdapter.OnItemClickListener listener;

    public SelectDistrictDialog(Context context, BaseQuickAdapter.OnItemClickListener listener) {
        super(context, R.style.AdvDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_district);
        // The list is rebuilt whenever onCreate runs, and its order is the display order: position
        // 0 is the default district and position 1 the other entry.
        List<DistrictEntity> districts = new ArrayList<>();
        districts.add(new DistrictEntity(BusApplication.DEFAULT_DISTRICT, "市区"));
        districts.add(new DistrictEntity("1741", "龙口"));
        DistrictAdapter adapter = new DistrictAdapter(districts);
        adapter.setOnItemClickListener(listener);
        RecyclerView recyclerView = findViewById(R.id.select_district_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each row shows only DistrictEntity.getName(); the id is not displayed.
     */
    static class DistrictAdapter extends BaseQuickAdapter<DistrictEntity, BaseViewHolder> {

        DistrictAdapter(List<DistrictEntity> data) {
            super(R.layout.item_district, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DistrictEntity item) {
            helper.setText(R.id.item_district_name, item.getName());
        }
    }
}
