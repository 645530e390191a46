/*
 * RecyclerView adapter for hourly air quality, with one TextView row per KongqiResults.HourData
 * showing its time and AQI. setData replaces the whole list and redraws every row.
 */
package com.example.jiaodong.tianqi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jiaodong.tianqi.R;
import com.example.jiaodong.tianqi.classs.KongqiResults;

import java.util.ArrayList;
import java.util.List;

/**
 * 逐时空气质量，每行：时间与 AQI。
 */
public class QualityAdapter extends RecyclerView.Adapter<QualityAdapter.Holder> {

    private final Context context;
    /**
     * Starts empty, so getItemCount returns 0 before the first setData call.
     */
    private List<KongqiResults.HourData> data = new ArrayList<>();

    public QualityAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
    }

    public void setData(List<KongqiResults.HourData> data) {
        // Keeps the caller's list reference, not a copy; a null list would make getItemCount
        // throw.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_quality, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        KongqiResults.HourData h = data.get(position);
        holder.text.setText(h.getDateTime() + "    AQI " + h.getAqi());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            // The cast requires the root view of item_quality to be a TextView.
            text = (TextView) itemView;
        }
    }
}
