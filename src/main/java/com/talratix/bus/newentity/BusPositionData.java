/*
 * Describes one online bus by stop order, nowstate, Baidu coordinates in weidu and jingdu, and
 * plate number; the coordinates are boxed Double, so a missing value stays null rather than 0.
 */
package com.talratix.bus.newentity;

/**
 * 一辆在线车辆：所在站序、到站状态、百度坐标与车牌。
 */
public class BusPositionData {

    private int inorder;
    private int nowstate;
    private Double weidu;
    private Double jingdu;
    private String busno;

    public int getInorder() {
        return inorder;
    }

    public int getNowstate() {
        return nowstate;
    }

    public Double getWeidu() {
        return weidu;
    }

    public Double getJingdu() {
        return jingdu;
    }

    public String getBusno() {
        return busno;
    }
}
