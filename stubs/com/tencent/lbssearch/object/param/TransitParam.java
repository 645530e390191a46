// Stands in for Tencent LBS search's TransitParam: a bus route by policy.
package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class TransitParam extends RoutePlanningParam {
    private TransitPolicy policy = TransitPolicy.LEAST_TIME;

    public TransitParam(LatLng from, LatLng to) {
        super(from, to);
    }

    public TransitParam policy(TransitPolicy policy) {
        this.policy = policy;
        return this;
    }

    @Override
    public String query() {
        return super.query() + "&policy=" + policy.name();
    }
}
