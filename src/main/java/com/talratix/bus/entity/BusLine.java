/*
 * Plain holder for a bus line that is not split by direction: a numeric id, the line name and the
 * names of the two end stations. Each value is read and written through its own getter and setter,
 * with no checks.
 */
package com.talratix.bus.entity;

/**
 * 公交线路（不分方向）：线路名及两端站名。
 */
public class BusLine {

    private long id;
    private String busLineName;
    private String stationA;
    private String stationB;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBusLineName() {
        return busLineName;
    }

    public void setBusLineName(String busLineName) {
        this.busLineName = busLineName;
    }

    public String getStationA() {
        return stationA;
    }

    public void setStationA(String stationA) {
        this.stationA = stationA;
    }

    public String getStationB() {
        return stationB;
    }

    public void setStationB(String stationB) {
        this.stationB = stationB;
    }
}
