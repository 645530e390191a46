/*
 * greenDAO entity for one stop on a line, stored by FushanStationDao in FUSHAN_STATION under an
 * auto-assigned id. The stop is tied to its line by the XL and SXX string values rather than by a
 * key reference. Its coordinates are stored as plain doubles.
 */
package com.talratix.bus.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;

/**
 * 福山线路上的一个站：ZD 为站序，ZDNAME 为站名，XL/SXX 为所属线路及方向，lat/lon 为坐标。
 */
@Entity
public class FushanStation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A null id means the stop is not yet inserted; the DAO fills it with the row id after insert.
     */
    @Id
    private Long id;
    private String stationId;
    private String ZDNAME;
    /**
     * ZD is a primitive int, so it is never null and defaults to 0 when unset; its column is
     * declared NOT NULL to match.
     */
    private int ZD;
    private String XL;
    private String SXX;
    /**
     * Doubles default to 0.0, so an unset position reads as 0,0 rather than as missing.
     */
    private double lat;
    private double lon;

    public FushanStation(Long id, String stationId, String ZDNAME, int ZD, String XL, String SXX,
            double lat, double lon) {
        this.id = id;
        this.stationId = stationId;
        this.ZDNAME = ZDNAME;
        this.ZD = ZD;
        this.XL = XL;
        this.SXX = SXX;
        this.lat = lat;
        this.lon = lon;
    }

    public FushanStation() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getZDNAME() {
        return ZDNAME;
    }

    public void setZDNAME(String ZDNAME) {
        this.ZDNAME = ZDNAME;
    }

    public int getZD() {
        return ZD;
    }

    public void setZD(int ZD) {
        this.ZD = ZD;
    }

    public String getXL() {
        return XL;
    }

    public void setXL(String XL) {
        this.XL = XL;
    }

    public String getSXX() {
        return SXX;
    }

    public void setSXX(String SXX) {
        this.SXX = SXX;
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
