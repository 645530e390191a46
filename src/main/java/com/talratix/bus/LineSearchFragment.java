/*
 * Line search tab. A text box filters all bus lines from the local database by name, and tapping a
 * row opens the line detail screen with that line's id. Every query goes through search, which
 * first makes the box match the key and lets the text watcher call it again. The key outlives the
 * view, so a search requested before the view exists runs when initView calls search(key).
 */
package com.talratix.bus;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talratix.bus.db.DBHelper;
import com.talratix.bus.entity.BusLine;

import java.util.ArrayList;

/**
 * 线路查询页：按线路名筛选 DBHelper.getAllBusLine()，点击打开线路详情。
 */
public class LineSearchFragment extends JDFragment {

    EditText searchEdit;
    ListView listView;
    ArrayList<BusLine> lines = new ArrayList<BusLine>();
    LineAdapter adapter;
    /**
     * Last requested search text, stored as "" when search gets null; it is reapplied to the box
     * when initView runs again.
     */
    String key = "";

    public static LineSearchFragment newInstance() {
        return new LineSearchFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_line_search;
    }

    @Override
    protected void initView(View view) {
        searchEdit = view.findViewById(R.id.line_search_edit);
        listView = view.findViewById(R.id.line_search_list);
        listView.setEmptyView(view.findViewById(R.id.line_search_empty));
        adapter = new LineAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BusLineDetailActivity.class);
                // The id is passed as a string under "buslineid". The position indexes the same
                // lines list that the adapter displays.
                intent.putExtra("buslineid", String.valueOf(lines.get(position).getId()));
                startActivity(intent);
            }
        });
        // The saved text is set before the watcher is added, so this setText triggers no search;
        // the explicit search(key) below runs the query once.
        searchEdit.setText(key);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        search(key);
    }

    /**
     * 显示线路名包含 key 的线路（"10路" 按 "10" 查）；页面尚未建立时先记下，建立后再查。
     */
    public void search(String key) {
        this.key = key == null ? "" : key;
        // listView is null both before initView and after onDestroyView, so in either case only
        // the key is stored.
        if (listView == null) {
            return;
        }
        if (!searchEdit.getText().toString().equals(this.key)) {
            // 输入框的监听随即按新文字再查
            searchEdit.setText(this.key);
            // The nested search has already run inside setText, so this only puts the cursor at
            // the end of the new text.
            searchEdit.setSelection(this.key.length());
            return;
        }
        // Every "路" is removed and whitespace is trimmed, so "10路" and " 10 " both match names
        // containing "10". If nothing is left, every line with a non-null name matches.
        String name = this.key.replace("路", "").trim();
        // A new list replaces the field instead of clearing the old one. The adapter reads the
        // field on each call, so notifyDataSetChanged picks it up.
        lines = new ArrayList<BusLine>();
        // 每次都查库，区县切换后即按新区县
        for (BusLine line : DBHelper.getInstance(getActivity()).getAllBusLine()) {
            // Lines with a null name are skipped rather than matched.
            if (line.getBusLineName() != null && line.getBusLineName().contains(name)) {
                lines.add(line);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 切回本页时按当前区县重查
        if (!hidden) {
            search(key);
        }
    }

    @Override
    public void onDestroyView() {
        // Once listView is null, calls such as MainActivity.switchToRoute only store the key until
        // the view is rebuilt.
        listView = null;
        super.onDestroyView();
    }

    class LineAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int position) {
            return lines.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; the click handler looks rows up by position, not
            // by this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.sitemap_list_item, parent, false);
            }
            BusLine line = lines.get(position);
            ((TextView) convertView.findViewById(R.id.sitesmap_list_item_title)).setText(line.getBusLineName() + "路");
            ((TextView) convertView.findViewById(R.id.sitesmap_list_item_content)).setText(line.getStationA() + "-" + line.getStationB());
            return convertView;
        }
    }
}
