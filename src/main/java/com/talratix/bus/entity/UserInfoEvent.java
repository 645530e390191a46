package com.talratix.bus.entity;

/**
 * 用户信息已更新。
 */
public class UserInfoEvent {
}
