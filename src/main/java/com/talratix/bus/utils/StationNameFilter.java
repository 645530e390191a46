/*
 * Maps a station name to its alias, looked up through GreenDBUtil, when one exists, and otherwise
 * falls back to the given name.
 */
package com.talratix.bus.utils;

import com.talratix.bus.db.GreenDBUtil;

/**
 * 站名显示：后台下发了别名（getNamingData）的站点显示别名，其余照原名。
 */
public class StationNameFilter {

    /** name 为 null 时返回 null。 */
    public static String getStationName(String name) {
        if (name == null) {
            return null;
        }
        String alias = GreenDBUtil.getInstance().queryStationAlias(name);
        return alias != null ? alias : name;
    }
}
