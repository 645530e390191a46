package com.talratix.bus.event;

/**
 * 当前区县改变后发出；各页面据此重新加载。
 */
public class DistrictChangedEvent {
}
