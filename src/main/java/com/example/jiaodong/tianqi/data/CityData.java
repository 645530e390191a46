/*
 * Builds the selectable city list from a fixed table of Chinese-name and pinyin pairs, producing
 * one CityItem per row in table order.
 */
package com.example.jiaodong.tianqi.data;

import com.example.jiaodong.tianqi.model.CityItem;
import com.example.jiaodong.tianqi.widget.ContactItemInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选城市：山东省各地级市，按拼音排序。
 */
public class CityData {

    /**
     * Rows must stay sorted by pinyin, because CityAdapter takes section starts from the first
     * item of each initial letter in list order.
     */
    private static final String[][] CITIES = {
            {"滨州", "binzhou"}, {"德州", "dezhou"}, {"东营", "dongying"}, {"菏泽", "heze"},
            {"济南", "jinan"}, {"济宁", "jining"}, {"聊城", "liaocheng"}, {"临沂", "linyi"},
            {"青岛", "qingdao"}, {"日照", "rizhao"}, {"泰安", "taian"}, {"潍坊", "weifang"},
            {"威海", "weihai"}, {"烟台", "yantai"}, {"枣庄", "zaozhuang"}, {"淄博", "zibo"}};

    public static List<ContactItemInterface> getSampleContactList() {
        // A new list on every call, so callers may change it without affecting later calls.
        List<ContactItemInterface> list = new ArrayList<>();
        for (String[] city : CITIES) {
            list.add(new CityItem(city[0], city[1]));
        }
        return list;
    }
}
