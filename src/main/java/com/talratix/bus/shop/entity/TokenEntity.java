/*
 * Holds the authorize and refToken strings that ServiceApi.login() and refreshToken() return.
 */
package com.talratix.bus.shop.entity;

/**
 * 登录后下发的访问令牌与刷新令牌。
 */
public class TokenEntity {

    private String authorize;
    private String refToken;

    public String getAuthorize() {
        return authorize;
    }

    public String getRefToken() {
        return refToken;
    }
}
