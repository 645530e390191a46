/*
 * One direction of one line passing a station, carrying the names, ids, distance and favourite
 * flag used to list and sort nearby lines. PassLineComparator reads collected and distance, and
 * PassLineNameComparator reads lineName. backLine links the opposite direction, so serializing a
 * PassLine also writes that linked instance.
 */
package com.talratix.bus.entity;

import java.io.Serializable;

/**
 * 经过某站点的一条线路（一个方向）。backLine 是同一线路的反方向。
 */
public class PassLine implements Serializable {

    /**
     * Fixed so that stored or passed instances still deserialize after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    private String stationId;
    private String lineID;
    private String lineDetail;
    private String lineDetailID;
    private String lineDirection;
    private String lineName;
    private String stationName;
    private String direction;
    /**
     * Integer distance, the key PassLineComparator sorts by after the favourite flag.
     */
    private int distance;
    private int isNearest;
    /**
     * True puts this line ahead of all uncollected ones in PassLineComparator.
     */
    private boolean collected;
    /**
     * Java serialization writes each object once and refers back to it, so two directions pointing
     * at each other do not recurse forever.
     */
    private PassLine backLine;

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getLineID() {
        return lineID;
    }

    public void setLineID(String lineID) {
        this.lineID = lineID;
    }

    /** 起点-终点 */
    public String getLineDetail() {
        return lineDetail;
    }

    public void setLineDetail(String lineDetail) {
        this.lineDetail = lineDetail;
    }

    public String getLineDetailID() {
        return lineDetailID;
    }

    public void setLineDetailID(String lineDetailID) {
        this.lineDetailID = lineDetailID;
    }

    public void setLineDirection(String lineDirection) {
        this.lineDirection = lineDirection;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setIsNearest(int isNearest) {
        this.isNearest = isNearest;
    }

    public boolean getCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    /**
     * May be null when no opposite direction is set.
     */
    public PassLine getBackLine() {
        return backLine;
    }

    public void setBackLine(PassLine backLine) {
        this.backLine = backLine;
    }
}
