/*
 * Pairs a push title with its action; both classes are Serializable, so the pair fits in an Intent
 * extra.
 */
package com.talratix.bus.newentity;

import java.io.Serializable;

/**
 * 推送附带的跳转（n_extras），作为 "push_action" 交给 MainActivity。
 */
public class PushActionEntity implements Serializable {

    private String title;
    private ActionEntity action;

    public String getTitle() {
        return title;
    }

    public ActionEntity getAction() {
        return action;
    }
}
