/*
 * Wraps the list of online buses; getData() hands back the list itself, not a copy.
 */
package com.talratix.bus.newentity;

import java.util.ArrayList;

/**
 * 在线车辆接口的应答。
 */
public class BusPositionResponse {

    private ArrayList<BusPositionData> data;

    public ArrayList<BusPositionData> getData() {
        return data;
    }
}
