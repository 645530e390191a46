package com.example.jiaodong.tianqi.widget;

/**
 * 城市列表中的一项。
 */
public interface ContactItemInterface {

    /**
     * 用于字母索引与分组的文字（拼音）。
     */
    String getItemForIndex();

    /**
     * 列表中显示、选中后发出的文字。
     */
    String getDisplayInfo();
}
