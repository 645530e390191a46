/*
 * Persists one downloaded launch-page center image as a greenDAO entity, keeping the local file
 * path and a start and end time in milliseconds.
 */
package com.talratix.bus.newentity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 启动页中间的图片：在 [startTime, endTime]（毫秒）内有效，图片已下载到 localFilePath。
 */
@Entity
public class LaunchCenterEntity {

    /**
     * Boxed Long key: leaving it null on insert lets the database assign a row id.
     */
    @Id
    private Long id;
    private String localFilePath;
    /**
     * startTime and endTime are primitive longs, so a row built with the empty constructor has a 0
     * to 0 window rather than null.
     */
    private long startTime;
    private long endTime;

    public LaunchCenterEntity(Long id, String localFilePath, long startTime, long endTime) {
        this.id = id;
        this.localFilePath = localFilePath;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public LaunchCenterEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
