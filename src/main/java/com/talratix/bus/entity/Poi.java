/*
 * Bean for one search result, with a uid, a name, an address and a latitude/longitude pair.
 */
package com.talratix.bus.entity;

/**
 * 搜索到的地点（BD-09 坐标）。
 */
public class Poi {

    private String uid;
    private String poiName;
    private String address;
    /**
     * Primitive doubles, so an unset position reads as 0, 0.
     */
    private double lat;
    private double lon;

    /**
     * Identifier of the place as the search result gives it; stored and returned unchanged.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
