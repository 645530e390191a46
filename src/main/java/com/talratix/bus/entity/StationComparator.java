/*
 * Sorts stations by ascending distance.
 */
package com.talratix.bus.entity;

import java.util.Comparator;

/**
 * 站点按距离由近到远排序。
 */
public class StationComparator implements Comparator<Station> {
    @Override
    public int compare(Station o1, Station o2) {
        // A station 120 away sorts before one 300 away; equal distances compare as 0.
        return o1.getDistance() - o2.getDistance();
    }
}
