/*
 * Sends POI keyword searches and reverse-geocoding requests through the Tencent search SDK and
 * passes the mapped results to callbacks. Each request increments a shared generation counter and
 * captures the new value. A response reaches its callback only if that value is still current and
 * destroy hasn't run, so any newer request, of either kind, silences older ones. destroy marks the
 * client dead, bumps the generation and cancels pending requests. Requests made after destroy are
 * still sent, but their responses are dropped.
 */
package com.talratix.bus.map.search;

import android.content.Context;

import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.tencent.lbssearch.HttpResponseListener;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.List;

/** Lifecycle-aware Tencent Web Service client with stale-response protection. */
public final class TencentMapSearch {

    private final TencentSearch search;
    /**
     * Shared by both request kinds, so a reverse geocode supersedes a pending POI search and vice
     * versa.
     */
    private int generation;
    private boolean destroyed;

    public TencentMapSearch(Context context) {
        search = new TencentSearch(context.getApplicationContext());
    }

    public void searchPoi(String query, PoiCallback callback) {
        int requestGeneration = ++generation;
        // Searches the region "烟台" with auto-extend on, asking for the first page of ten results.
        SearchParam param = new SearchParam(query, new SearchParam.Region("烟台").autoExtend(true))
                .pageSize(10)
                .pageIndex(1);
        search.search(param, new HttpResponseListener<SearchResultObject>() {
            @Override
            public void onSuccess(int statusCode, SearchResultObject object) {
                // A stale or post-destroy response is dropped silently: neither callback method
                // runs.
                if (!isCurrent(requestGeneration)) {
                    return;
                }
                if (object == null || !object.isStatusOk()) {
                    callback.onFailure("地点搜索失败");
                    return;
                }
                callback.onSuccess(TencentMapSearchMapper.mapPoiResults(object.data));
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                if (isCurrent(requestGeneration)) {
                    callback.onFailure("地点搜索失败");
                }
            }
        });
    }

    public void reverseGeocode(MapCoordinate bd09Coordinate, AddressCallback callback) {
        int requestGeneration = ++generation;
        // The SDK request uses GCJ-02, converted from the caller's BD-09 value. The original BD-09
        // coordinate is the one placed in the returned address.
        MapCoordinate gcj02 = MapCoordinateUtils.bd09ToGcj02(bd09Coordinate);
        Geo2AddressParam param = new Geo2AddressParam(new LatLng(gcj02.getLatitude(), gcj02.getLongitude()))
                .getPoi(true);
        search.geo2address(param, new HttpResponseListener<Geo2AddressResultObject>() {
            @Override
            public void onSuccess(int statusCode, Geo2AddressResultObject object) {
                if (!isCurrent(requestGeneration)) {
                    return;
                }
                if (object == null || !object.isStatusOk() || object.result == null) {
                    callback.onFailure("地址解析失败");
                    return;
                }
                callback.onSuccess(
                        TencentMapSearchMapper.mapReverseAddress(object.result, bd09Coordinate)
                );
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                if (isCurrent(requestGeneration)) {
                    callback.onFailure("地址解析失败");
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        generation++;
        search.cancelAll();
    }

    /**
     * True only for the most recent request, and only if destroy hasn't been called.
     */
    private boolean isCurrent(int requestGeneration) {
        return !destroyed && requestGeneration == generation;
    }

    public interface PoiCallback {
        void onSuccess(List<MapPoi> results);
        void onFailure(String message);
    }

    public interface AddressCallback {
        void onSuccess(MapAddress address);
        void onFailure(String message);
    }
}
