package com.talratix.bus.event;

/**
 * 顶部导航按钮配置与图标缓存完成后发出。
 */
public class HeaderButtonEvent {
}
