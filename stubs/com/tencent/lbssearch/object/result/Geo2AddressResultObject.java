// Stands in for Tencent LBS search's Geo2AddressResultObject: the address and places of a point.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.Poi;

import java.util.List;

public class Geo2AddressResultObject extends BaseObject {

    public static class ReverseAddressResult {
        public String address;
        public List<Poi> pois;
    }

    public ReverseAddressResult result;
}
