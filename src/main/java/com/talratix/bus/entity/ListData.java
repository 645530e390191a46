/*
 * Base holder for list items that gives each an int id and a read flag meant to hold NOTREAD or
 * READ; setRead accepts any int without checking it.
 */
package com.talratix.bus.entity;

/**
 * 列表数据（新闻、评论）的基类：id 与已读标记。
 */
public class ListData {

    public static final int NOTREAD = 0;
    public static final int READ = 1;

    protected int id;
    protected int read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }
}
