/*
 * Read-only comment record whose id and read flag come from ListData. Its own fields have no
 * setters or constructor here, so they are either filled reflectively or stay null.
 */
package com.talratix.bus.entity;

/**
 * 文章评论（Data/viewComment 返回的 data 元素）。audit 为 "Y" 表示已审核。
 */
public class CommentList extends ListData {

    private String nickName;
    private String pubtime;
    private String content;
    private String audit;

    public String getNickName() {
        return nickName;
    }

    public String getPubtime() {
        return pubtime;
    }

    public String getContent() {
        return content;
    }

    public String getAudit() {
        return audit;
    }
}
