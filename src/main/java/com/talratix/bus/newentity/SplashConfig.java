/*
 * Holds only percent; left unset, it reads as 0.
 */
package com.talratix.bus.newentity;

/**
 * 开屏广告配置：percent 为展示第三方开屏的概率（1..100）。
 */
public class SplashConfig {

    private int percent;

    public int getPercent() {
        return percent;
    }
}
