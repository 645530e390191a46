/*
 * Backs a ListView with a ListData list held by reference, so adding, inserting or clearing also
 * changes the caller's list, and each change calls notifyDataSetChanged.
 */
package com.talratix.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.talratix.bus.entity.ListData;

import java.util.ArrayList;
import java.util.List;

/**
 * ListData 列表的适配器基类，子类只写 getView。
 */
public abstract class ListDataAdapter extends BaseAdapter {

    protected List<ListData> list;
    protected LayoutInflater mInflater;

    public ListDataAdapter(Context context, List<ListData> list, ListView listView) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift whenever items are inserted at the front.
        return position;
    }

    public List<ListData> GetData() {
        return list;
    }

    /** 追加到末尾 */
    public void AddMoreData(List<ListData> datas) {
        list.addAll(datas);
        notifyDataSetChanged();
    }

    /** 新数据插到最前，已列出的（同 id）不再重复 */
    public void InsertData(List<ListData> datas) {
        List<ListData> news = new ArrayList<ListData>();
        for (ListData data : datas) {
            // Only ids already in the list are filtered; e.g. list ids 1,2 plus incoming 2,3 puts
            // just 3 at the front. Nulls always pass, and repeats inside datas itself are all
            // kept.
            if (data == null || !contains(data.getId())) {
                news.add(data);
            }
        }
        list.addAll(0, news);
        notifyDataSetChanged();
    }

    /**
     * Linear scan, so InsertData costs list size times incoming size.
     */
    private boolean contains(int id) {
        for (ListData data : list) {
            if (data != null && data.getId() == id) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }
}
