// Stand-in for the Tencent map SDK's BitmapDescriptor: the stand-in map draws markers as dots, so an
// icon carries nothing.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
