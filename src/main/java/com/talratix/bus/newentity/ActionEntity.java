/*
 * Holds one backend-configured jump: two strings, eventType and schemeType, plus three nested
 * configs for a web link, a WeChat mini program and an in-app page. It is Serializable, and
 * toString() renders the whole object as JSON with a fresh Gson instance.
 */
package com.talratix.bus.newentity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 后台配置的跳转动作，由 JumpUtils.dealJump 执行。
 */
public class ActionEntity implements Serializable {

    private String eventType;
    private String schemeType;
    /**
     * Each nested config type must stay Serializable too, or serializing an ActionEntity fails
     * with NotSerializableException; ToActivityEntity handles its JsonObject field itself.
     */
    private ToBrowser linkConfig;
    private ToWxEntity wxappConfig;
    private ToActivityEntity inappConfig;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getSchemeType() {
        return schemeType;
    }

    public void setSchemeType(String schemeType) {
        this.schemeType = schemeType;
    }

    public ToBrowser getLinkConfig() {
        return linkConfig;
    }

    public void setLinkConfig(ToBrowser linkConfig) {
        this.linkConfig = linkConfig;
    }

    public ToWxEntity getWxappConfig() {
        return wxappConfig;
    }

    public ToActivityEntity getInappConfig() {
        return inappConfig;
    }

    public void setInappConfig(ToActivityEntity inappConfig) {
        this.inappConfig = inappConfig;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
