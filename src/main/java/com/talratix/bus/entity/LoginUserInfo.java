/*
 * Serializable carrier of third-party login data. sex, pic and nickname can be set but have no
 * getters here, while the user id, platform and token can be both written and read.
 */
package com.talratix.bus.entity;

import java.io.Serializable;

/**
 * 第三方（QQ、微信）授权得到的用户信息，绑定手机号时传给注册页。
 */
public class LoginUserInfo implements Serializable {

    /**
     * Pinning the id stops Java serialization from rejecting stored or passed copies after
     * compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String sex;
    private String pic;
    private String loginUserId;
    private String nickname;
    private String platform;
    private String token;

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
