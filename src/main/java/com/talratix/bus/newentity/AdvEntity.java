/*
 * Carries one ad slot's image URL, the image width and height, and the action for a tap; with
 * getters only, its fields are set by field-level deserialization.
 */
package com.talratix.bus.newentity;

/**
 * 广告位内容：图片地址、图片宽高与点击动作。
 */
public class AdvEntity {

    private int id;
    private String title;
    private String fileUrl;
    private int imgWidth;
    private int imgHeight;
    private ActionEntity actionEntity;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public ActionEntity getActionEntity() {
        return actionEntity;
    }
}
