// Stands in for Tencent LBS search's SearchResultObject: places found by keyword (GCJ-02).
package com.tencent.lbssearch.object.result;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.List;

public class SearchResultObject extends BaseObject {

    public static class SearchResultData {
        public String id;
        public String title;
        public String address;
        public LatLng latLng;
    }

    public List<SearchResultData> data;
}
