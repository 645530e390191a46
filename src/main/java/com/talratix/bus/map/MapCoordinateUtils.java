/*
 * Static helpers for checking coordinates, converting between WGS-84, GCJ-02 and BD-09, and
 * measuring great-circle distance. WGS-84 reaches BD-09 through GCJ-02; the reverse direction here
 * goes only from BD-09 to GCJ-02. Each conversion returns a new MapCoordinate, except that the
 * WGS-84 step returns its input unchanged outside the offset region.
 */
package com.talratix.bus.map;

/**
 * 坐标换算（WGS-84 / GCJ-02 / 百度 09，公开的通用公式）与球面距离。
 */
public final class MapCoordinateUtils {

    /**
     * Scale used only inside the BD-09 sine and cosine perturbation terms.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    // 克拉索夫斯基椭球
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    /**
     * Radius in metres, so distanceMeters returns metres.
     */
    private static final double EARTH_RADIUS = 6371008.8;

    private MapCoordinateUtils() {
    }

    /**
     * 非空、有限、在经纬度范围内，且两个分量都不为 0（0 表示未取到值）。
     */
    public static boolean isValid(MapCoordinate c) {
        if (c == null) {
            return false;
        }
        // Any NaN fails the comparisons, and infinities fail the range test. A point exactly on
        // the equator or on the prime meridian is also rejected, because 0 stands for "no value".
        double lat = c.getLatitude();
        double lng = c.getLongitude();
        // NaN 与无穷大不满足范围比较
        return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 && lat != 0 && lng != 0;
    }

    public static MapCoordinate gcj02ToBd09(MapCoordinate gcj) {
        double x = gcj.getLongitude();
        double y = gcj.getLatitude();
        // Treats (lng, lat) as a point in the plane, perturbs its radius and angle slightly, then
        // shifts the result; the new latitude comes from the sine and the longitude from the
        // cosine.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new MapCoordinate(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    public static MapCoordinate bd09ToGcj02(MapCoordinate bd) {
        // Undoes the shift first, then subtracts perturbations evaluated at the shifted point. The
        // forward formula evaluated them at the original point, so a round trip lands close to,
        // but not exactly on, the start.
        double x = bd.getLongitude() - 0.0065;
        double y = bd.getLatitude() - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new MapCoordinate(z * Math.sin(theta), z * Math.cos(theta));
    }

    public static MapCoordinate wgs84ToBd09(MapCoordinate wgs) {
        // Chains both steps. A point outside the GCJ-02 region skips the first offset but still
        // gets the BD-09 one.
        return gcj02ToBd09(wgs84ToGcj02(wgs));
    }

    static MapCoordinate wgs84ToGcj02(MapCoordinate wgs) {
        double lat = wgs.getLatitude();
        double lng = wgs.getLongitude();
        // 国外不加偏移
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            // Returns the same instance, not a copy.
            return wgs;
        }
        // Both offsets are evaluated relative to longitude 105 and latitude 35.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Converts the offsets to degrees using the ellipsoid's meridian radius for latitude and
        // its parallel radius (scaled by cos of latitude) for longitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new MapCoordinate(lat + dLat, lng + dLng);
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 两点间的大圆距离（米，haversine），两点须在同一坐标系。
     */
    public static double distanceMeters(MapCoordinate a, MapCoordinate b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // For nearly antipodal points rounding can push sqrt(h) just above 1, and asin would then
        // give NaN; the clamp prevents that. Example: 0.01° of latitude apart on one meridian
        // gives dLat ≈ 0.000174533 rad, so the distance ≈ 6371008.8 × 0.000174533 ≈ 1112 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
