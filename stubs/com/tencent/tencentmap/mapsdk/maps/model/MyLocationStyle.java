// Stand-in for the Tencent map SDK's MyLocationStyle; the stand-in map always draws the fix as a dot.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class MyLocationStyle {
    public MyLocationStyle myLocationType(int type) {
        return this;
    }
}
