/*
 * Reads the route database version reply; getData() is meant to be used only after getStatus() is
 * checked, and Data holds the version as a long plus the archive path.
 */
package com.talratix.bus.newentity;

/**
 * 线路数据库版本配置：status 为 1 时 data 给出最新版本号与压缩包地址。
 */
public class DBConfigEntity {

    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private long version;
        private String dbPath;

        public long getVersion() {
            return version;
        }

        public String getDbPath() {
            return dbPath;
        }
    }
}
