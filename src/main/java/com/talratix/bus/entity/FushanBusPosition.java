/*
 * Read-only record: with no setters or constructor, its two fields are filled reflectively or keep
 * their defaults.
 */
package com.talratix.bus.entity;

/**
 * 福山线路上一辆车的实时位置：passStation 是刚经过的站序，cph 是车牌号。
 */
public class FushanBusPosition {

    private int passStation;
    private String cph;

    public int getPassStation() {
        return passStation;
    }

    public String getCph() {
        return cph;
    }
}
