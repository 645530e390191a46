/*
 * Mutable holder for one direction of a line as shown in a favourites list, carrying its name,
 * fare, service times and the station it was saved at. The nested Sort comparator orders such
 * entries by buslineNum alone. It hands both values to PassLineNameComparator.compareNames, so
 * this list shares that class's ordering.
 */
package com.talratix.bus.entity;

import java.util.Comparator;

/**
 * 线路的一个方向（子线路）。id 是子线路 id，buslineId 是所属线路 id；
 * stationid 是收藏时所在的站点。
 */
public class BusLineDetail {

    private long id;
    /**
     * The parent line id is an int while this sub-line id is a long, so a parent id beyond the int
     * range cannot be held here.
     */
    private int buslineId;
    private String buslineNum;
    private String busLineName;
    /**
     * The fare is kept as a float; this class does no rounding or currency handling.
     */
    private float price;
    private String firstTime;
    private String lastTime;
    private String direction;
    private String stationid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getBuslineId() {
        return buslineId;
    }

    public void setBuslineId(int buslineId) {
        this.buslineId = buslineId;
    }

    /** 线路名，如 "17" */
    public String getBuslineNum() {
        return buslineNum;
    }

    public void setBuslineNum(String buslineNum) {
        this.buslineNum = buslineNum;
    }

    /** 起点-终点 */
    public String getBusLineName() {
        return busLineName;
    }

    public void setBusLineName(String busLineName) {
        this.busLineName = busLineName;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getStationid() {
        return stationid;
    }

    public void setStationid(String stationid) {
        this.stationid = stationid;
    }

    /** 收藏列表按线路名排序，规则同 PassLineNameComparator。 */
    public static class Sort implements Comparator<BusLineDetail> {
        @Override
        public int compare(BusLineDetail o1, BusLineDetail o2) {
            // Only buslineNum is compared, so two directions of the same line compare as equal and
            // their relative order is left to the sorting routine.
            return PassLineNameComparator.compareNames(o1.getBuslineNum(), o2.getBuslineNum());
        }
    }
}
