/*
 * Mutable event object carrying a single string, dizhi, through its getter and setter.
 */
package com.example.jiaodong.tianqi.events;

/**
 * 城市选择结果（地址 = 城市名）。
 */
public class dizhiEvents {

    private String dizhi;

    public String getDizhi() {
        return dizhi;
    }

    public void setDizhi(String dizhi) {
        this.dizhi = dizhi;
    }
}
