/*
 * Orders nearby lines with favourites first, then by ascending distance.
 */
package com.talratix.bus.entity;

import java.util.Comparator;

/**
 * 附近线路排序：已收藏的在前，其余按距离由近到远。
 */
public class PassLineComparator implements Comparator<PassLine> {
    @Override
    public int compare(PassLine o1, PassLine o2) {
        if (o1.getCollected() != o2.getCollected()) {
            // A favourite 800 m away sorts before a non-favourite at 50 m.
            return o1.getCollected() ? -1 : 1;
        }
        return o1.getDistance() - o2.getDistance();
    }
}
