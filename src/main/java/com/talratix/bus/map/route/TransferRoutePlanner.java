/*
 * Plans transit routes between two places. Each search first resolves the start point, then the
 * end point, then requests a Tencent transit route and maps it with TencentTransferRouteMapper. A
 * point given as a BD-09 coordinate is used directly and converted to GCJ-02 for the request;
 * otherwise a one-result keyword search in the CITY region finds it. A generation counter ties
 * every async callback to the search that started it: search, cancel and destroy all increment it,
 * and stale callbacks are dropped. After destroy, nothing is delivered to the Callback.
 */
package com.talratix.bus.map.route;

import android.content.Context;

import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.tencent.lbssearch.HttpResponseListener;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.object.param.RoutePlanningParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.param.TransitParam;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.lbssearch.object.result.TransitResultObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.List;

/**
 * 换乘路线规划：解析起终点后请求腾讯公交路线。
 */
public final class TransferRoutePlanner {

    public interface Callback {
        void onRouteResult(List<TransferRoute> routes,
                           MapCoordinate start,
                           MapCoordinate end);

        void onRouteFailure(String message);
    }

    /**
     * Region for keyword lookups; autoExtend lets the search widen beyond it.
     */
    private static final String CITY = "\u70df\u53f0";

    private TencentSearch tencentSearch;
    private final Callback callback;
    /**
     * Incremented by search, cancel and destroy; each callback compares its captured value with
     * it.
     */
    private int requestGeneration;
    /**
     * Set by destroy and checked before every delivery to the callback.
     */
    private boolean destroyed;

    public TransferRoutePlanner(Context context, Callback callback) {
        this.callback = callback;
        this.tencentSearch = new TencentSearch(context.getApplicationContext());
    }

    public void search(String startQuery,
                       MapCoordinate startBd09,
                       String endQuery,
                       MapCoordinate endBd09,
                       TransferRoutePolicy policy) {
        // The new generation makes any earlier search still in flight stale.
        searchTencent(++requestGeneration, startQuery, startBd09, endQuery, endBd09, policy);
    }

    private void searchTencent(final int generation,
                               final String startQuery,
                               final MapCoordinate startBd09,
                               final String endQuery,
                               final MapCoordinate endBd09,
                               final TransferRoutePolicy policy) {
        // Resolution is sequential: the end point is resolved only after the start succeeds, so a
        // failed start lookup never starts the end lookup.
        resolveTencentPoint(generation, startQuery, startBd09, new PointCallback() {
            @Override
            public void onResolved(ResolvedPoint start) {
                resolveTencentPoint(generation, endQuery, endBd09, new PointCallback() {
                    @Override
                    public void onResolved(ResolvedPoint end) {
                        // When the end has a coordinate hint, its onResolved runs with no
                        // generation check, so this is the guard against a search cancelled while
                        // the start lookup was pending.
                        if (isCurrent(generation)) {
                            requestTencentRoute(generation, start, end, policy);
                        }
                    }
                });
            }
        });
    }

    private void resolveTencentPoint(final int generation,
                                     String query,
                                     final MapCoordinate bd09Hint,
                                     final PointCallback pointCallback) {
        // With a hint, resolution is synchronous: the callback runs immediately on the calling
        // thread with both coordinate forms.
        if (bd09Hint != null) {
            pointCallback.onResolved(new ResolvedPoint(
                    bd09Hint, toTencentLatLng(bd09Hint)));
            return;
        }
        // Only the first result of the first page is requested.
        SearchParam param = new SearchParam(query,
                new SearchParam.Region(CITY).autoExtend(true))
                .pageSize(1)
                .pageIndex(1);
        tencentSearch.search(param, new HttpResponseListener<SearchResultObject>() {
            @Override
            public void onSuccess(int statusCode, SearchResultObject object) {
                // Responses from a stale or destroyed search are dropped without any callback.
                if (!isCurrent(generation)) {
                    return;
                }
                // No result, a non-OK status or a result without a position is reported as not
                // found.
                if (object == null
                        || !object.isStatusOk()
                        || object.data == null
                        || object.data.isEmpty()
                        || object.data.get(0).latLng == null) {
                    fail("抱歉，未找到结果");
                    return;
                }
                // Search results are GCJ-02; the raw value is kept for the route request and the
                // BD-09 form for the callback.
                LatLng gcj02 = object.data.get(0).latLng;
                MapCoordinate bd09 = MapCoordinateUtils.gcj02ToBd09(
                        new MapCoordinate(gcj02.latitude, gcj02.longitude));
                pointCallback.onResolved(new ResolvedPoint(bd09, gcj02));
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                // Transport failures get a separate retry message.
                if (isCurrent(generation)) {
                    fail("路线搜索失败，请稍后重试");
                }
            }
        });
    }

    private void requestTencentRoute(final int generation,
                                     final ResolvedPoint start,
                                     final ResolvedPoint end,
                                     final TransferRoutePolicy policy) {
        // The route request takes GCJ-02 coordinates from both resolved points.
        TransitParam param = new TransitParam(start.gcj02, end.gcj02)
                .policy(toTencentPolicy(policy));
        tencentSearch.getRoutePlan(param, new HttpResponseListener<TransitResultObject>() {
            @Override
            public void onSuccess(int statusCode, TransitResultObject object) {
                if (!isCurrent(generation)) {
                    return;
                }
                // Mapping runs before the status check because the mapper returns an empty list
                // for a null or incomplete response.
                List<TransferRoute> routes = TencentTransferRouteMapper.map(
                        object, start.bd09, end.bd09);
                // A non-OK status or no usable routes counts as no result.
                if (object == null || !object.isStatusOk() || routes.isEmpty()) {
                    fail("抱歉，未找到结果");
                    return;
                }
                callback.onRouteResult(routes, start.bd09, end.bd09);
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                if (isCurrent(generation)) {
                    fail("路线搜索失败，请稍后重试");
                }
            }
        });
    }

    /**
     * False after destroy or once a newer generation has started.
     */
    private boolean isCurrent(int generation) {
        return !destroyed && generation == requestGeneration;
    }

    /**
     * Checks only destroyed; callers check the generation first.
     */
    private void fail(String message) {
        if (!destroyed) {
            callback.onRouteFailure(message);
        }
    }

    private LatLng toTencentLatLng(MapCoordinate bd09) {
        MapCoordinate gcj02 = MapCoordinateUtils.bd09ToGcj02(bd09);
        return new LatLng(gcj02.getLatitude(), gcj02.getLongitude());
    }

    /**
     * LEAST_TRANSFER and any other value fall to the default, least-transfer policy.
     */
    private RoutePlanningParam.TransitPolicy toTencentPolicy(TransferRoutePolicy policy) {
        switch (policy) {
            case LEAST_WALKING:
                return RoutePlanningParam.TransitPolicy.LEAST_WALKING;
            case LEAST_TIME:
                return RoutePlanningParam.TransitPolicy.LEAST_TIME;
            default:
                return RoutePlanningParam.TransitPolicy.LEAST_TRANSFER;
        }
    }

    /**
     * Makes every pending callback stale and cancels requests in flight; the planner can still run
     * new searches.
     */
    public void cancel() {
        requestGeneration++;
        if (tencentSearch != null) {
            tencentSearch.cancelAll();
        }
    }

    /**
     * Marks the planner destroyed, makes pending callbacks stale, cancels requests and releases
     * the search client.
     */
    public void destroy() {
        destroyed = true;
        requestGeneration++;
        if (tencentSearch != null) {
            tencentSearch.cancelAll();
            tencentSearch = null;
        }
    }

    /**
     * Receives only successful resolution; failures go through fail instead.
     */
    private interface PointCallback {
        void onResolved(ResolvedPoint point);
    }

    /**
     * One place in both coordinate systems: BD-09 for callers, GCJ-02 for Tencent requests.
     */
    private static final class ResolvedPoint {
        final MapCoordinate bd09;
        final LatLng gcj02;

        ResolvedPoint(MapCoordinate bd09, LatLng gcj02) {
            this.bd09 = bd09;
            this.gcj02 = gcj02;
        }
    }
}
