// Stands in for Tencent LBS search's WalkingParam: a walking route.
package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class WalkingParam extends RoutePlanningParam {
    public WalkingParam(LatLng from, LatLng to) {
        super(from, to);
    }
}
