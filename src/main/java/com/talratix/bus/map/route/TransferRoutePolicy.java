/*
 * Transit preferences, each bound to a fixed int for history storage.
 */
package com.talratix.bus.map.route;

/**
 * 调用腾讯公交路线规划时使用的换乘偏好；historyValue 用于历史记录的保存与恢复。
 */
public enum TransferRoutePolicy {
    LEAST_TRANSFER(0),
    LEAST_WALKING(1),
    LEAST_TIME(2);

    private final int historyValue;

    TransferRoutePolicy(int historyValue) {
        this.historyValue = historyValue;
    }

    public int getHistoryValue() {
        return historyValue;
    }

    /**
     * Linear scan of all values; an unknown value such as 7 or -1 falls back to LEAST_TRANSFER.
     */
    public static TransferRoutePolicy fromHistoryValue(int value) {
        for (TransferRoutePolicy policy : values()) {
            if (policy.historyValue == value) {
                return policy;
            }
        }
        return LEAST_TRANSFER;
    }
}
