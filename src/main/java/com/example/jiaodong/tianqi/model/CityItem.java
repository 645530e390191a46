/*
 * City entry for the list: stores a Chinese name and a pinyin string, and returns the pinyin for
 * indexing and the Chinese name for display. It has no setters, so both values are fixed at
 * construction.
 */
package com.example.jiaodong.tianqi.model;

import com.example.jiaodong.tianqi.widget.ContactItemInterface;

/**
 * 城市：nickName 为中文名（显示并用于查询），fullName 为拼音（索引与搜索）。
 */
public class CityItem implements ContactItemInterface {

    private String nickName;
    private String fullName;

    public CityItem(String nickName, String fullName) {
        this.nickName = nickName;
        this.fullName = fullName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFullName() {
        return fullName;
    }

    @Override
    public String getItemForIndex() {
        return fullName;
    }

    @Override
    public String getDisplayInfo() {
        return nickName;
    }
}
