/*
 * Models one button in the nearby page's top navigation; the constructor fixes id, title, link,
 * sort order and the remote icon URL, while localPath is replaced through setLocalPath once the
 * icon file exists locally.
 */
package com.talratix.bus.newentity;

/**
 * 附近页顶部导航按钮；图标下载到本地后 localPath 指向该文件。
 */
public class NearbyHeaderButton {

    private int id;
    private String title;
    private String linkUrl;
    private int sort;
    private String fileUrl;
    private String localPath;
    /**
     * Not set by the constructor, so it stays null until setAction runs.
     */
    private ActionEntity action;

    public NearbyHeaderButton(int id, String title, String linkUrl, int sort, String fileUrl, String localPath) {
        this.id = id;
        this.title = title;
        this.linkUrl = linkUrl;
        this.sort = sort;
        this.fileUrl = fileUrl;
        this.localPath = localPath;
    }

    public String getTitle() {
        return title;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public ActionEntity getAction() {
        return action;
    }

    public void setAction(ActionEntity action) {
        this.action = action;
    }
}
