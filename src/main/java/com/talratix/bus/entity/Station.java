/*
 * A bus stop with position, order, distance and the lines and linked stops around it. Identity for
 * equals and hashCode comes only from the string ID. Parcel transport reuses Java serialization,
 * so every field, including the nested lists, travels in both forms.
 */
package com.talratix.bus.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 公交站点。坐标为 BD-09：gpsX 是经度，gpsY 是纬度。
 * 既可作 Serializable 又可作 Parcelable 传递；Parcel 中直接写入序列化后的对象。
 */
public class Station implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    /**
     * A numeric id kept apart from the string ID; equality ignores it.
     */
    private long id;
    private String ID;
    private String stationName;
    private double gpsX;
    private double gpsY;
    private String direction;
    private int inorder;
    /**
     * Sort key for StationComparator.
     */
    private int distance;
    /**
     * Null until setPassLines is called.
     */
    private ArrayList<PassLine> passLines;
    /**
     * Created empty here with no setter, so the getter never returns null; callers add names to
     * the returned list directly.
     */
    private ArrayList<String> passLineNames = new ArrayList<String>();
    /**
     * Has no setter in this class and stays null unless filled by deserialization.
     */
    private ArrayList<Station> linkedStations;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public double getGpsX() {
        return gpsX;
    }

    public void setGpsX(double gpsX) {
        this.gpsX = gpsX;
    }

    public double getGpsY() {
        return gpsY;
    }

    public void setGpsY(double gpsY) {
        this.gpsY = gpsY;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public int getInorder() {
        return inorder;
    }

    public void setInorder(int inorder) {
        this.inorder = inorder;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public ArrayList<PassLine> getPassLines() {
        return passLines;
    }

    public void setPassLines(ArrayList<PassLine> passLines) {
        this.passLines = passLines;
    }

    public ArrayList<String> getPassLineNames() {
        return passLineNames;
    }

    public ArrayList<Station> getLinkedStations() {
        return linkedStations;
    }

    /** 站点以 ID 判等，List.contains 据此去重。 */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Station)) {
            return false;
        }
        // Compares the string ID field only: two stops with different names or coordinates but the
        // same ID are equal, and two null IDs are equal.
        String otherId = ((Station) o).ID;
        return ID == null ? otherId == null : ID.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Uses the same ID as equals, so hash-based sets and maps group stops the same way.
        return ID == null ? 0 : ID.hashCode();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the whole object graph into the parcel, including passLines and
        // linkedStations, so a large stop costs a large parcel.
        dest.writeSerializable(this);
    }

    public static final Creator<Station> CREATOR = new Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel in) {
            // Deserializes a new Station, not the same instance that was written.
            return (Station) in.readSerializable();
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };
}
