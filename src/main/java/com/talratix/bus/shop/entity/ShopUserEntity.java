/*
 * Holds the nickname, phone and headimg strings that Gson fills from ServiceApi.userinfo().
 */
package com.talratix.bus.shop.entity;

/**
 * 商城用户信息。
 */
public class ShopUserEntity {

    private String nickname;
    private String phone;
    private String headimg;

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getHeadimg() {
        return headimg;
    }
}
