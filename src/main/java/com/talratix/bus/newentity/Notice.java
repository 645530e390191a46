/*
 * Describes one notice with title, content, a creation time kept as text, the isAlert flag and an
 * optional action; it and its ActionEntity are Serializable, so a whole notice can be put in an
 * Intent or Bundle.
 */
package com.talratix.bus.newentity;

import java.io.Serializable;

/**
 * 通知公告；isAlert 为 1 时首页自动弹出，action 非空时点击按动作跳转。
 */
public class Notice implements Serializable {

    private int id;
    private String title;
    private String content;
    private String createTime;
    private int isAlert;
    private ActionEntity action;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getIsAlert() {
        return isAlert;
    }

    public ActionEntity getAction() {
        return action;
    }
}
