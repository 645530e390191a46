package com.talratix.bus.entity;

/**
 * 用户中心 doLogin / doRegist 返回的用户（Gson 目标，由 UserManager 保存）。
 */
public class UserEntity {
    private String uid;
    private String account;
    private String nickname;
}
