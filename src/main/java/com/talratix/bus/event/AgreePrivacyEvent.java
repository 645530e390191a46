package com.talratix.bus.event;

/**
 * 用户同意隐私政策后发出；地图页据此初始化。
 */
public class AgreePrivacyEvent {
}
