/*
 * Immutable event value; the no-argument constructor leaves logout false, which marks a login
 * rather than a logout.
 */
package com.talratix.bus.entity;

/**
 * 登录状态变化事件；logout 为 true 表示退出登录。
 */
public class LoginEvent {

    private boolean logout;

    public LoginEvent() {
    }

    public LoginEvent(boolean logout) {
        this.logout = logout;
    }

    public boolean isLogout() {
        return logout;
    }
}
