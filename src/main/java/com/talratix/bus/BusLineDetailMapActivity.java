/*
 * Shows one bus line on a Tencent map, with its stations drawn as one of three marker layers
 * chosen by zoom level and its live bus positions polled from a web API and redrawn. Intent extras
 * supply the line name, direction, station list and selected station id, and these set the
 * starting camera and which station is highlighted. A Timer started in onResume runs
 * getBusPosition on its own thread and reports through mHandler as message 0, 1 or 3; only the
 * handler, on the main thread, replaces positions and the bus markers. The four marker lists and
 * the open info window marker are shared state: onPause stops polling, and onDestroy sets
 * destroyed, drops pending messages and removes every marker before destroying the map view.
 * Station and bus coordinates are kept in BD-09 and converted to GCJ-02 only when they are placed
 * on the map.
 */
package com.talratix.bus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.google.gson.Gson;
import com.talratix.bus.entity.Station;
import com.talratix.bus.map.BusLineMapDisplayPolicy;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.talratix.http.ServerRedirectInterceptor;
import com.talratix.bus.newentity.BusPositionData;
import com.talratix.bus.newentity.BusPositionResponse;
import com.talratix.bus.utils.StationNameFilter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.Response;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

/**
 * 实时公交地图页面。
 */
public class BusLineDetailMapActivity extends JDActivity implements TencentMap.OnMarkerClickListener {

    /**
     * Fallback camera center in BD-09, used when the station list is missing or no station has
     * usable coordinates.
     */
    private static final MapCoordinate DEFAULT_CENTER_BD09 = new MapCoordinate(37.469803, 121.454399);

    MapView mMapView;
    TencentMap mTencentMap;
    ImageView backView;
    Context mContext;
    /**
     * Latest filtered bus list, written and read only on the main thread by the handler and
     * addBusMarkers.
     */
    ArrayList<BusPositionData> positions;
    String buslineName;
    String updown;
    String stationId;
    ArrayList<Station> stations;

    /**
     * Marker lists, one for buses and one per station layer; each station layer is built once, on
     * first use, and then only shown or hidden.
     */
    final ArrayList<Marker> busMarkers = new ArrayList<>();
    final ArrayList<Marker> iconMarkers = new ArrayList<>();
    final ArrayList<Marker> numberedMarkers = new ArrayList<>();
    final ArrayList<Marker> labeledMarkers = new ArrayList<>();

    /**
     * Marker whose info window is open, or null; keeping it lets a layer switch or a bus refresh
     * close that window first.
     */
    private Marker activeInfoWindowMarker;

    /**
     * Count of failed polls since the last success or the last failure toast.
     */
    int netErrorCount = 0;
    Timer timer;
    /**
     * Set first in onDestroy so handler messages and camera callbacks that arrive later do
     * nothing.
     */
    boolean destroyed;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so the timer thread posts here and every map change runs on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed || mTencentMap == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // A message whose obj is null stores null here and returns at the next check,
                    // leaving the current bus markers in place; any message 0 also resets the
                    // failure count.
                    positions = (ArrayList<BusPositionData>) msg.obj;
                    netErrorCount = 0;
                    if (positions == null || positions.size() == 0) {
                        return;
                    }

                    // The open window may sit on a bus marker that is about to be removed, so it
                    // is closed and forgotten first.
                    hideActiveInfoWindow();
                    removeMarkers(busMarkers);
                    addBusMarkers();
                    break;

                case 1:
                    // Toasts are shown only while this map is the top activity.
                    if (ActivityUtils.getTopActivity() instanceof BusLineDetailMapActivity) {
                        Toast.makeText(mContext, "该站点前暂无运行中车辆", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 3:
                    // A toast appears on every second failure without a success in between: fail
                    // gives 1, fail gives 2 and a toast with reset to 0, then the next fail gives
                    // 1.
                    netErrorCount++;
                    if (netErrorCount >= 2) {
                        netErrorCount = 0;
                        if (ActivityUtils.getTopActivity() instanceof BusLineDetailMapActivity) {
                            Toast.makeText(mContext, "网络异常，无法获取实时数据", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.busline_detailmap);
        mContext = this;

        buslineName = getIntent().getStringExtra("title");
        updown = getIntent().getStringExtra("direction");
        stations = (ArrayList<Station>) getIntent().getSerializableExtra("stations");
        stationId = getIntent().getStringExtra("stationid");

        backView = findViewById(R.id.busline_detailmap_left_button);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = findViewById(R.id.busline_detailmap_title);
        titleView.setText(buslineName);

        LinearLayout mapParentView = findViewById(R.id.busline_detail_maplayout);
        MapCoordinate center = getInitialCenterBd09();
        // The map opens closer in (14.3) when a selected station with valid coordinates exists,
        // and wider (13) when the view is centered on the whole line.
        float startZoom = findSelectedStation() == null ? 13f : 14.3f;

        mMapView = new MapView(this);
        mapParentView.addView(mMapView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mTencentMap = mMapView.getMap();
        mTencentMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toTencentLatLng(center), startZoom));

        // Station layers are built only for a non-empty list, because every station method indexes
        // into stations.
        if (stations != null && stations.size() > 0) {
            showStationLayer(BusLineMapDisplayPolicy.layerForZoom(startZoom));
        }

        mTencentMap.setOnMarkerClickListener(this);
        mTencentMap.setInfoWindowAdapter(new TencentMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return createInfoWindowView(marker);
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        mTencentMap.setOnCameraChangeListener(new TencentMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
            }

            @Override
            public void onCameraChangeFinished(CameraPosition position) {
                // The layer is recomputed only when a camera move ends, so a pinch-zoom switches
                // layers once instead of on every frame.
                if (destroyed || mTencentMap == null || stations == null || stations.isEmpty()) {
                    return;
                }
                BusLineMapDisplayPolicy.StationLayer layer =
                        BusLineMapDisplayPolicy.layerForZoom(position.zoom);
                showStationLayer(layer);
            }
        });
    }

    /**
     * 返回用户选择的、坐标有效的站点；找不到时返回 null。
     */
    private Station findSelectedStation() {
        // Returns the first station whose id matches and whose coordinates pass isValidBd09; a
        // matching station with bad coordinates is treated as not found.
        if (stations == null || TextUtils.isEmpty(stationId)) {
            return null;
        }
        for (Station station : stations) {
            if (TextUtils.equals(station.getID(), stationId)
                    && isValidBd09(station.getGpsY(), station.getGpsX())) {
                return station;
            }
        }
        return null;
    }

    /**
     * 没有选择站点时，取所有有效站点坐标范围的中心；都无效时用默认中心点。
     */
    private MapCoordinate getInitialCenterBd09() {
        Station selected = findSelectedStation();
        if (selected != null) {
            return new MapCoordinate(selected.getGpsY(), selected.getGpsX());
        }

        if (stations == null || stations.isEmpty()) {
            return DEFAULT_CENTER_BD09;
        }

        // Extremes start inverted so the first valid station sets all four bounds.
        double minLat = Double.MAX_VALUE;
        double maxLat = -Double.MAX_VALUE;
        double minLon = Double.MAX_VALUE;
        double maxLon = -Double.MAX_VALUE;
        boolean hasValidStation = false;
        for (Station station : stations) {
            if (!isValidBd09(station.getGpsY(), station.getGpsX())) {
                continue;
            }
            hasValidStation = true;
            maxLat = Math.max(maxLat, station.getGpsY());
            maxLon = Math.max(maxLon, station.getGpsX());
            minLat = Math.min(minLat, station.getGpsY());
            minLon = Math.min(minLon, station.getGpsX());
        }
        if (!hasValidStation) {
            return DEFAULT_CENTER_BD09;
        }
        // Center of the bounding box of valid stations; for latitudes 10 and 12 and longitudes 20
        // and 24 the center is (11, 22).
        return new MapCoordinate((minLat + maxLat) / 2, (minLon + maxLon) / 2);
    }

    private boolean isValidBd09(double latitude, double longitude) {
        // NaN and infinity are rejected here before the coordinate reaches
        // MapCoordinateUtils.isValid.
        return !Double.isNaN(latitude) && !Double.isInfinite(latitude)
                && !Double.isNaN(longitude) && !Double.isInfinite(longitude)
                && MapCoordinateUtils.isValid(new MapCoordinate(latitude, longitude));
    }

    private LatLng toTencentLatLng(MapCoordinate bd09) {
        // The map's LatLng expects GCJ-02, so each BD-09 coordinate is converted before use.
        MapCoordinate gcj02 = MapCoordinateUtils.bd09ToGcj02(bd09);
        return new LatLng(gcj02.getLatitude(), gcj02.getLongitude());
    }

    private LatLng toTencentLatLng(double bd09Latitude, double bd09Longitude) {
        return toTencentLatLng(new MapCoordinate(bd09Latitude, bd09Longitude));
    }

    private View createInfoWindowView(Marker marker) {
        Object tag = marker.getTag();
        // Only markers tagged with a String get a custom window; station icon markers and
        // unclickable station markers carry no String tag.
        if (!(tag instanceof String)) {
            return null;
        }

        LinearLayout infoWindow = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.station_info_window, null);
        TextView stationNameView = infoWindow.findViewById(R.id.station_name);
        stationNameView.setText((String) tag);
        return infoWindow;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                getBusPosition();
            }
        };
        // A new Timer on each resume, because onPause cancels the old one and a cancelled Timer
        // cannot schedule again.
        timer = new Timer();
        // First poll after 100 ms, then every N seconds from the "update_setting" preference,
        // default 10, giving a 10000 ms period; schedule is fixed-delay on one timer thread, so a
        // slow request pushes back the next poll instead of overlapping it.
        timer.schedule(task, 100, getSharedPreferences("update_setting", MODE_PRIVATE).getInt("value", 10) * 1000);
        MobclickAgent.onEvent(this, "realtimemap");
    }

    private OkHttpClient generateOkHttpClient(int timeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor("OkGo");
        logInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        logInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(logInterceptor);
        builder.addInterceptor(new ServerRedirectInterceptor());
        // The same millisecond timeout is applied to read, write and connect; 4000 gives four
        // seconds each.
        builder.readTimeout(timeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
        builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
        // Each call builds a new client with a new in-memory cookie store, so no cookies carry
        // from one poll to the next.
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        return builder.build();
    }

    private int getBusPosition() {
        try {
            // A blocking request run on the timer thread, which is why the results travel through
            // mHandler instead of touching views here.
            Response<String> response = OkGo.<String>get("http://api.bus.example:81/ytbus/public/api.php/v10/bus/getOnlineBus")
                    .client(generateOkHttpClient(4000))
                    .params("linename", buslineName)
                    .params("upordown", updown)
                    .params("district_id", BusApplication.getInstance().getDistrict())
                    .converter(new StringConvert())
                    .adapt()
                    .execute();

            if (response.code() == 200) {
                List<BusPositionData> positionList = parseBusPosition(response.body());

                // A new list of this thread's own, handed to the main thread in the message; the
                // positions field belongs to the main thread alone.
                ArrayList<BusPositionData> positions = new ArrayList<>();
                for (BusPositionData position : positionList) {
                    // A bus reported at order 1 with state 4 is dropped outright.
                    if (position.getInorder() == 1 && position.getNowstate() == 4) {
                        continue;
                    }

                    if (position.getInorder() == 1 && position.getNowstate() == 1) {
                        MapCoordinate position_latlng = new MapCoordinate(position.getWeidu(), position.getJingdu());
                        // For order 1 the two reference points are stations[0] and stations[1],
                        // the first two stations of the line.
                        MapCoordinate first_latlng = new MapCoordinate(stations.get(position.getInorder() - 1).getGpsY(), stations.get(position.getInorder() - 1).getGpsX());
                        MapCoordinate second_latlng = new MapCoordinate(stations.get(position.getInorder()).getGpsY(), stations.get(position.getInorder()).getGpsX());
                        double first_distance = MapCoordinateUtils.distanceMeters(position_latlng, first_latlng);
                        double second_distance = MapCoordinateUtils.distanceMeters(position_latlng, second_latlng);
                        double first_second_distance = MapCoordinateUtils.distanceMeters(first_latlng, second_latlng);
                        // Kept only if over 200 m past the first station and closer to the second
                        // than 80 % of the gap; with a 1000 m gap, a bus 300 m from the first and
                        // 700 m from the second passes (700 < 800), while one 150 m from the first
                        // is dropped.
                        if (first_distance > 200 && second_distance < (first_second_distance * 0.8)) {
                            positions.add(position);
                        } else {
                            continue;
                        }
                    } else {
                        positions.add(position);
                    }
                }

                if (positions == null) {
                    mHandler.sendEmptyMessage(3);
                } else if (positions.size() == 0) {
                    // An empty list, whether from the server or after filtering, becomes message 1
                    // and its toast; the old bus markers stay on the map.
                    mHandler.sendEmptyMessage(1);
                } else {
                    // Message 0 carries the filtered list for the handler to store and draw.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = positions;
                    mHandler.sendMessage(msg);
                    mHandler.sendEmptyMessage(0);
                }
                return 0;
            }
            mHandler.sendEmptyMessage(3);
            return 0;

        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable response (no list to iterate) counts as a failed request.
            mHandler.sendEmptyMessage(3);
            return 5;
        }
    }

    private ArrayList<BusPositionData> parseBusPosition(String response) {
        // Null for an empty body and for any parse failure, so callers cannot tell the two cases
        // apart.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            Gson gson = new Gson();
            BusPositionResponse positionResponse = gson.fromJson(response, BusPositionResponse.class);
            return positionResponse.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void addBusMarkers() {
        for (int i = 0; i < positions.size(); i++) {
            // Buses with order below 1, or at or beyond the order of the last station, are not
            // drawn.
            if (positions.get(i).getInorder() < 1
                    || positions.get(i).getInorder() >= stations.get(stations.size() - 1).getInorder()) {
                continue;
            }

            BusPositionData position = positions.get(i);
            // Latitude and longitude are boxed values and may be null, so both are checked before
            // validation.
            if (position.getWeidu() == null || position.getJingdu() == null
                    || !isValidBd09(position.getWeidu(), position.getJingdu())) {
                continue;
            }

            String number = position.getBusno();
            String busNumber = "车牌：" + number;
            // The String tag lets this marker pass onMarkerClick and get a window; zIndex 200 + i
            // draws buses above station markers, whose zIndex is their station index.
            Marker marker = mTencentMap.addMarker(new MarkerOptions(
                            toTencentLatLng(position.getWeidu(), position.getJingdu()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_icon_socks_w))
                    .title(busNumber)
                    .tag(busNumber)
                    .zIndex(200 + i)
                    .anchor(0.5f, 0.5f)
                    .infoWindowEnable(true)
                    .infoWindowOffset(0, -15));
            marker.setClickable(true);
            busMarkers.add(marker);
        }
    }

    private void showStationLayer(BusLineMapDisplayPolicy.StationLayer layer) {
        // Only the needed layer is built; the three visibility calls then show exactly one layer
        // and hide the other two.
        if (layer == BusLineMapDisplayPolicy.StationLayer.ICON_ONLY) {
            ensureIconMarkers();
        } else if (layer == BusLineMapDisplayPolicy.StationLayer.NUMBERED) {
            ensureNumberedMarkers();
        } else {
            ensureLabeledMarkers();
        }

        // Only the numbered layer is clickable, so it is the only station layer that opens info
        // windows.
        setMarkerLayerVisible(iconMarkers,
                layer == BusLineMapDisplayPolicy.StationLayer.ICON_ONLY, false);
        setMarkerLayerVisible(numberedMarkers,
                layer == BusLineMapDisplayPolicy.StationLayer.NUMBERED, true);
        setMarkerLayerVisible(labeledMarkers,
                layer == BusLineMapDisplayPolicy.StationLayer.LABELED, false);
    }

    private void ensureIconMarkers() {
        // Already built markers are reused; removeMarkers empties the list, which lets the layer
        // be rebuilt.
        if (!iconMarkers.isEmpty()) {
            return;
        }

        for (int i = 0; i < stations.size(); i++) {
            Station station = stations.get(i);
            if (!isValidBd09(station.getGpsY(), station.getGpsX())) {
                continue;
            }
            // The selected station gets a different drawable from all other stations.
            int iconResource = TextUtils.equals(station.getID(), stationId)
                    ? R.drawable.a00
                    : R.drawable.b00;
            Marker marker = mTencentMap.addMarker(new MarkerOptions()
                    .position(toTencentLatLng(station.getGpsY(), station.getGpsX()))
                    .icon(BitmapDescriptorFactory.fromResource(iconResource))
                    .zIndex(i)
                    .anchor(0.5f, 0.5f)
                    .infoWindowEnable(false));
            marker.setClickable(false);
            iconMarkers.add(marker);
        }
    }

    private void ensureNumberedMarkers() {
        if (numberedMarkers.isEmpty()) {
            createStationViewMarkers(numberedMarkers, false, true);
        }
    }

    private void ensureLabeledMarkers() {
        if (labeledMarkers.isEmpty()) {
            createStationViewMarkers(labeledMarkers, true, false);
        }
    }

    private void createStationViewMarkers(ArrayList<Marker> target,
                                          boolean showLabel,
                                          boolean clickable) {
        for (int i = 0; i < stations.size(); i++) {
            Station station = stations.get(i);
            if (!isValidBd09(station.getGpsY(), station.getGpsX())) {
                continue;
            }
            String name = StationNameFilter.getStationName(station.getStationName());
            if (name == null) {
                name = "";
            }

            RelativeLayout stationView = (RelativeLayout) getLayoutInflater()
                    .inflate(R.layout.item_map_station, null);
            TextView indexView = stationView.findViewById(R.id.station_index);
            // The number shown is the position in the full list plus one, so skipped invalid
            // stations leave gaps instead of renumbering; the station at index 4 shows 5.
            indexView.setText(String.valueOf(i + 1));
            indexView.setBackgroundResource(
                    TextUtils.equals(station.getID(), stationId)
                            ? R.drawable.a00
                            : R.drawable.b00);

            TextView nameView = stationView.findViewById(R.id.station_name);
            nameView.setText(name);
            // The labeled layer also shows the pointer triangle and the station name; the numbered
            // layer keeps both at the layout's default.
            if (showLabel) {
                stationView.findViewById(R.id.triangle_down).setVisibility(View.VISIBLE);
                nameView.setVisibility(View.VISIBLE);
            }

            // The tag is set only when clickable, which is what createInfoWindowView and
            // onMarkerClick check for.
            Marker marker = mTencentMap.addMarker(new MarkerOptions(
                            toTencentLatLng(station.getGpsY(), station.getGpsX()))
                    .icon(BitmapDescriptorFactory.fromView(stationView))
                    .title(name)
                    .tag(clickable ? name : null)
                    .zIndex(i)
                    .anchor(0.5f, 0.8f)
                    .infoWindowEnable(clickable)
                    .infoWindowOffset(0, 95));
            marker.setClickable(clickable);
            target.add(marker);
        }
    }

    private void setMarkerLayerVisible(ArrayList<Marker> markers,
                                       boolean visible,
                                       boolean clickable) {
        for (Marker marker : markers) {
            // A window on a marker that is being hidden or made unclickable is closed so it does
            // not float over a hidden layer.
            if (marker == activeInfoWindowMarker && (!visible || !clickable)) {
                hideActiveInfoWindow();
            }
            marker.setVisible(visible);
            // A hidden marker is never clickable, whatever the layer allows.
            marker.setClickable(visible && clickable);
        }
    }

    private void hideActiveInfoWindow() {
        // A marker already removed from the map is not touched, but the reference is always
        // cleared.
        if (activeInfoWindowMarker != null && !activeInfoWindowMarker.isRemoved()) {
            activeInfoWindowMarker.hideInfoWindow();
        }
        activeInfoWindowMarker = null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the click to the map's default handling; true consumes it after
        // making this the only open window.
        if (!marker.isClickable() || !marker.isInfoWindowEnable()
                || !(marker.getTag() instanceof String)) {
            return false;
        }
        hideActiveInfoWindow();
        activeInfoWindowMarker = marker;
        marker.showInfoWindow();
        return true;
    }

    @Override
    protected void onPause() {
        // Polling stops before the map pauses; a request already running can still post one result
        // to the handler.
        cancelRefreshTimer();
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mMapView != null) {
            mMapView.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mMapView != null) {
            mMapView.onRestart();
        }
    }

    @Override
    protected void onStop() {
        if (mMapView != null) {
            mMapView.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Flag first, then timer and queued messages, so nothing can add markers while they are
        // being removed.
        destroyed = true;
        cancelRefreshTimer();
        mHandler.removeCallbacksAndMessages(null);
        hideActiveInfoWindow();
        // Markers are removed while the map still exists; afterwards the map and view are nulled,
        // which also makes the handler's guard return.
        removeMarkers(busMarkers);
        removeMarkers(iconMarkers);
        removeMarkers(numberedMarkers);
        removeMarkers(labeledMarkers);
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        mTencentMap = null;
        mMapView = null;
        super.onDestroy();
    }

    private void cancelRefreshTimer() {
        if (timer != null) {
            timer.cancel();
            // Nulled so later calls from onPause and onDestroy skip it.
            timer = null;
        }
    }

    private void removeMarkers(ArrayList<Marker> markers) {
        for (Marker marker : markers) {
            if (!marker.isRemoved()) {
                marker.remove();
            }
        }
        // Clearing the list lets the ensure methods rebuild a station layer on next need.
        markers.clear();
    }

    /**
     * 距离函数
     */
    public String getDistance(int startPos, int endPos, MapCoordinate position_bd) {
        Log.d("BusDetailMapActivity:", "position:" + startPos + ",selectedStationPos:" + endPos + ",coordinate:" + position_bd);
        // Negative indices yield "未知" rather than a distance.
        if (startPos < 0 || endPos < 0) {
            return "未知";
        }

        double sum = 0;
        int firstIndex = startPos + 1;
        // Adds the leg from the bus to station startPos + 1, then each leg between neighbouring
        // stations up to endPos; for startPos 2 and endPos 4 it sums bus to station 3 plus station
        // 3 to station 4, and with startPos at or past endPos the sum stays 0 and the result is
        // "0米".
        for (int i = firstIndex; i <= endPos; i++) {
            Station current = stations.get(i);
            Log.d("BusDetailActivity:", "station:" + stations.get(i));
            MapCoordinate currentCoordinate = new MapCoordinate(current.getGpsY(), current.getGpsX());
            if (i == firstIndex) {
                sum += MapCoordinateUtils.distanceMeters(position_bd, currentCoordinate);
            } else if (i < stations.size()) {
                Station previous = stations.get(i - 1);
                sum += MapCoordinateUtils.distanceMeters(
                        currentCoordinate,
                        new MapCoordinate(previous.getGpsY(), previous.getGpsX()));
            }
        }

        // Rounded to whole metres before formatting; 850.4 gives "850米".
        int distance = (int) Math.round(sum);
        String realTimeDistance;
        if (distance < 1000) {
            realTimeDistance = distance + "米";
        } else {
            // One decimal place in kilometres; 1234 m gives 1.234, formatted as "1.2公里".
            realTimeDistance = new DecimalFormat(".#").format(distance / 1000.0) + "公里";
        }
        return realTimeDistance;
    }
}
