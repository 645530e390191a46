// Stands in for Tencent LBS search's Poi: a place near a reverse-geocoded point (GCJ-02).
package com.tencent.lbssearch.httpresponse;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class Poi {
    public String id;
    public String title;
    public String address;
    public LatLng latLng;
}
