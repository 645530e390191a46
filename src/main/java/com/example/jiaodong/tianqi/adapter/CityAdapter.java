/*
 * Feeds the city list: each row is a TextView showing getDisplayInfo, and the adapter implements
 * SectionIndexer using the first letter of getItemForIndex. The section tables are built once in
 * the constructor from the items in the order given, so the items must already be sorted by that
 * text. setInSearchMode makes getSections return nothing, so fast scrolling shows no letters over
 * search results.
 */
package com.example.jiaodong.tianqi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.example.jiaodong.tianqi.widget.ContactItemInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表（行布局为一个 TextView，显示 getDisplayInfo）。完整列表按拼音首字母分节，供快速滚动显示字母；
 * 搜索结果不分节。
 */
public class CityAdapter extends ArrayAdapter<ContactItemInterface> implements SectionIndexer {

    /**
     * Parallel lists: sections.get(k) is a letter and sectionStarts.get(k) is the position of the
     * first item with that letter.
     */
    private final List<String> sections = new ArrayList<>();
    private final List<Integer> sectionStarts = new ArrayList<>();
    private boolean inSearchMode;

    public CityAdapter(Context context, int resource, List<ContactItemInterface> items) {
        super(context, resource, items);
        for (int i = 0; i < items.size(); i++) {
            // Upper-cases the first character of the index text, e.g. qingdao gives Q; an empty
            // index text would make substring throw.
            String letter = items.get(i).getItemForIndex().substring(0, 1).toUpperCase();
            // Only the first item with a new letter opens a section; with CityData, binzhou opens
            // B at 0, dezhou opens D at 1, dongying adds nothing and heze opens H at 3.
            if (!sections.contains(letter)) {
                sections.add(letter);
                sectionStarts.add(i);
            }
        }
    }

    public void setInSearchMode(boolean inSearchMode) {
        this.inSearchMode = inSearchMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getDisplayInfo());
        return view;
    }

    @Override
    public Object[] getSections() {
        return inSearchMode ? new String[0] : sections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        // A section number past the end maps to the last section's start, and with no items the
        // result is 0.
        return sectionStarts.isEmpty() ? 0 : sectionStarts.get(Math.min(section, sectionStarts.size() - 1));
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = 0;
        // Walks forward while the next section starts at or before position; with starts 0, 1, 3,
        // position 2 gives section 1.
        while (section + 1 < sectionStarts.size() && sectionStarts.get(section + 1) <= position) {
            section++;
        }
        return section;
    }
}
