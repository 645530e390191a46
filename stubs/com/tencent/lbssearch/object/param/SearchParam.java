// Stands in for Tencent LBS search's SearchParam: place search by keyword within a city.
package com.tencent.lbssearch.object.param;

public class SearchParam {

    public static class Region {
        private final String city;
        private boolean autoExtend;

        public Region(String city) {
            this.city = city;
        }

        /** Searches beyond the city when it has no match. */
        public Region autoExtend(boolean autoExtend) {
            this.autoExtend = autoExtend;
            return this;
        }
    }

    private final String keyword;
    private final Region region;
    private int pageSize = 10;
    private int pageIndex = 1;

    public SearchParam(String keyword, Region region) {
        this.keyword = keyword;
        this.region = region;
    }

    public SearchParam pageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public SearchParam pageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    /** The web service query, for TencentSearch. */
    public String query() {
        return RoutePlanningParam.encode("keyword", keyword)
                + "&" + RoutePlanningParam.encode("boundary", "region(" + region.city + "," + (region.autoExtend ? 1 : 0) + ")")
                + "&page_size=" + pageSize + "&page_index=" + pageIndex;
    }
}
