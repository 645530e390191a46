/*
 * RecyclerView adapter for the forecast days, with one TextView cell per Results.Future showing
 * date, daytime weather, temperature and wind on four lines. setData swaps in the caller's list
 * and refreshes all cells at once.
 */
package com.example.jiaodong.tianqi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jiaodong.tianqi.R;
import com.example.jiaodong.tianqi.classs.Results;

import java.util.ArrayList;
import java.util.List;

/**
 * 未来几天预报，每项一格：日期、白天天气、温度范围、风。
 */
public class TianQiAdapter extends RecyclerView.Adapter<TianQiAdapter.Holder> {

    private final Context context;
    /**
     * Empty until setData, so nothing is shown before the first result arrives.
     */
    private List<Results.Future> data = new ArrayList<>();

    public TianQiAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
    }

    public void setData(List<Results.Future> data) {
        // Stores the reference itself; a null list would make getItemCount throw.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_tianqi, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Results.Future f = data.get(position);
        // String concatenation prints a null field as the text null rather than failing.
        holder.text.setText(f.date + "\n" + f.dayTime + "\n" + f.temperature + "\n" + f.wind);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            // The root view of item_tianqi must be a TextView for this cast.
            text = (TextView) itemView;
        }
    }
}
