/*
 * Holds the mini program's appId and page path, getters only, Serializable as part of
 * ActionEntity.
 */
package com.talratix.bus.newentity;

import java.io.Serializable;

/**
 * 微信小程序跳转配置：小程序原始 id 与页面路径。
 */
public class ToWxEntity implements Serializable {

    private String appId;
    private String path;

    public String getAppId() {
        return appId;
    }

    public String getPath() {
        return path;
    }
}
