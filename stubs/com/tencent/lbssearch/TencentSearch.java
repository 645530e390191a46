// Stands in for Tencent LBS search's TencentSearch: asks the map web service (apis.map.qq.com/ws/...,
// which the back-end replacement answers under the bus.server setting) and hands the parsed answer to the
// listener on the main thread.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.http.ServerRedirectInterceptor;
import com.tencent.lbssearch.httpresponse.Poi;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.param.TransitParam;
import com.tencent.lbssearch.object.param.WalkingParam;
import com.tencent.lbssearch.object.result.BaseObject;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.RoutePlanningObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.lbssearch.object.result.TransitResultObject;
import com.tencent.lbssearch.object.result.WalkingResultObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Each call sends SERVICE + path + "?" + the param's query through an OkHttp client with
 * ServerRedirectInterceptor and posts the outcome to the main thread. A non-2xx answer gives
 * onFailure(code, body, null). A network error gives onFailure(-1, message, e) and a parse error
 * gives onFailure(code, message, e); both are dropped once cancelAll has cancelled the call. A 2xx
 * body reaches onSuccess even when its status is not 0, and data or result stays null when the
 * JSON lacks it. Polylines are read as plain lat,lng pairs, no key is added and the Context is
 * unused.
 */
public class TencentSearch {

    private static final String SERVICE = "https://apis.map.qq.com/ws/";

    private interface Parser<T> {
        T parse(JsonObject json);
    }

    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new ServerRedirectInterceptor()).build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
    }

    public void search(SearchParam param, HttpResponseListener<SearchResultObject> listener) {
        get("place/v1/search", param.query(), listener, json -> {
            SearchResultObject result = status(new SearchResultObject(), json);
            if (json.has("data")) {
                result.data = new ArrayList<>();
                for (JsonElement e : json.getAsJsonArray("data")) {
                    JsonObject o = e.getAsJsonObject();
                    SearchResultObject.SearchResultData item = new SearchResultObject.SearchResultData();
                    item.id = string(o, "id");
                    item.title = string(o, "title");
                    item.address = string(o, "address");
                    item.latLng = latLng(o.get("location"));
                    result.data.add(item);
                }
            }
            return result;
        });
    }

    public void geo2address(Geo2AddressParam param, HttpResponseListener<Geo2AddressResultObject> listener) {
        get("geocoder/v1/", param.query(), listener, json -> {
            Geo2AddressResultObject result = status(new Geo2AddressResultObject(), json);
            if (json.has("result")) {
                JsonObject o = json.getAsJsonObject("result");
                result.result = new Geo2AddressResultObject.ReverseAddressResult();
                result.result.address = string(o, "address");
                if (o.has("pois")) {
                    result.result.pois = new ArrayList<>();
                    for (JsonElement e : o.getAsJsonArray("pois")) {
                        Poi poi = new Poi();
                        poi.id = string(e.getAsJsonObject(), "id");
                        poi.title = string(e.getAsJsonObject(), "title");
                        poi.address = string(e.getAsJsonObject(), "address");
                        poi.latLng = latLng(e.getAsJsonObject().get("location"));
                        result.result.pois.add(poi);
                    }
                }
            }
            return result;
        });
    }

    public void getRoutePlan(WalkingParam param, HttpResponseListener<WalkingResultObject> listener) {
        get("direction/v1/walking/", param.query(), listener, json -> {
            WalkingResultObject result = status(new WalkingResultObject(), json);
            if (json.has("result")) {
                result.result = new WalkingResultObject.WalkingResult();
                result.result.routes = new ArrayList<>();
                for (JsonElement e : json.getAsJsonObject("result").getAsJsonArray("routes")) {
                    JsonObject o = e.getAsJsonObject();
                    WalkingResultObject.Route route = new WalkingResultObject.Route();
                    route.distance = o.get("distance").getAsFloat();
                    route.duration = o.get("duration").getAsFloat();
                    route.polyline = polyline(o.getAsJsonArray("polyline"));
                    route.steps = steps(o.getAsJsonArray("steps"));
                    result.result.routes.add(route);
                }
            }
            return result;
        });
    }

    public void getRoutePlan(TransitParam param, HttpResponseListener<TransitResultObject> listener) {
        get("direction/v1/transit/", param.query(), listener, json -> {
            TransitResultObject result = status(new TransitResultObject(), json);
            if (json.has("result")) {
                result.result = new TransitResultObject.TransitResult();
                result.result.routes = new ArrayList<>();
                for (JsonElement e : json.getAsJsonObject("result").getAsJsonArray("routes")) {
                    JsonObject o = e.getAsJsonObject();
                    TransitResultObject.Route route = new TransitResultObject.Route();
                    route.distance = o.get("distance").getAsFloat();
                    route.duration = o.get("duration").getAsLong();
                    route.steps = new ArrayList<>();
                    for (JsonElement s : o.getAsJsonArray("steps")) {
                        route.steps.add(segment(s.getAsJsonObject()));
                    }
                    result.result.routes.add(route);
                }
            }
            return result;
        });
    }

    /** Drops every request still running; their listeners are not called. */
    public void cancelAll() {
        client.dispatcher().cancelAll();
    }

    private <T> void get(String path, String query, final HttpResponseListener<T> listener, final Parser<T> parser) {
        Request request = new Request.Builder().url(SERVICE + path + "?" + query).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    mainHandler.post(() -> listener.onFailure(-1, e.getMessage(), e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        mainHandler.post(() -> listener.onFailure(code, body, null));
                        return;
                    }
                    T result = parser.parse(JsonParser.parseString(body).getAsJsonObject());
                    mainHandler.post(() -> listener.onSuccess(code, result));
                } catch (IOException | RuntimeException e) {
                    if (!call.isCanceled()) {
                        mainHandler.post(() -> listener.onFailure(code, e.getMessage(), e));
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T extends BaseObject> T status(T result, JsonObject json) {
        result.status = json.get("status").getAsInt();
        result.message = string(json, "message");
        return result;
    }

    private static TransitResultObject.Segment segment(JsonObject o) {
        if ("WALKING".equals(string(o, "mode"))) {
            TransitResultObject.Walking walking = new TransitResultObject.Walking();
            walking.polyline = polyline(o.getAsJsonArray("polyline"));
            walking.steps = steps(o.getAsJsonArray("steps"));
            return walking;
        }
        TransitResultObject.Transit transit = new TransitResultObject.Transit();
        transit.lines = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            TransitResultObject.Line line = new TransitResultObject.Line();
            line.title = string(l, "title");
            line.station_count = l.get("station_count").getAsInt();
            line.polyline = polyline(l.getAsJsonArray("polyline"));
            line.geton = station(l.getAsJsonObject("geton"));
            line.getoff = station(l.getAsJsonObject("getoff"));
            transit.lines.add(line);
        }
        return transit;
    }

    private static TransitResultObject.Station station(JsonObject o) {
        TransitResultObject.Station station = new TransitResultObject.Station();
        station.title = string(o, "title");
        station.latLng = latLng(o.get("location"));
        return station;
    }

    private static List<RoutePlanningObject.Step> steps(JsonArray array) {
        List<RoutePlanningObject.Step> steps = new ArrayList<>();
        for (JsonElement e : array) {
            RoutePlanningObject.Step step = new RoutePlanningObject.Step();
            step.instruction = string(e.getAsJsonObject(), "instruction");
            step.polyline_idx = new ArrayList<>();
            for (JsonElement i : e.getAsJsonObject().getAsJsonArray("polyline_idx")) {
                step.polyline_idx.add(i.getAsInt());
            }
            steps.add(step);
        }
        return steps;
    }

    /** A flat [lat, lng, lat, lng, ...] array. */
    private static List<LatLng> polyline(JsonArray array) {
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i + 1 < array.size(); i += 2) {
            points.add(new LatLng(array.get(i).getAsDouble(), array.get(i + 1).getAsDouble()));
        }
        return points;
    }

    private static LatLng latLng(JsonElement location) {
        if (location == null || !location.isJsonObject()) {
            return null;
        }
        JsonObject o = location.getAsJsonObject();
        return new LatLng(o.get("lat").getAsDouble(), o.get("lng").getAsDouble());
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }
}
