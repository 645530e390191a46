/*
 * Holds one parameter as a string key and a string value, with getters only.
 */
package com.talratix.bus.newentity;

/**
 * 后台下发的一项系统参数（键值对）。
 */
public class SystemParam {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
