/*
 * Shows bus stations near the user's position on a Tencent map, and lets the user open a line's
 * details from a station marker's pop-up. The position comes either from the application's cached
 * location or from the Tencent location SDK once location permission is granted. It is converted
 * between GCJ-02 and BD-09 and kept in BD-09 as mCurrentLocation. getNearByData then queries the
 * database off the main thread, sorts the stations and rebuilds one marker for each station that
 * has pass lines. Each marker's tag is its index in mStations, so the station list and the markers
 * must be replaced together. A destroyed flag set at the start of onDestroy makes late location
 * and query callbacks return without acting.
 */
package com.talratix.bus;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.roundview.RoundRelativeLayout;
import com.flyco.roundview.RoundTextView;
import com.talratix.bus.db.DBHelper;
import com.talratix.bus.entity.PassLine;
import com.talratix.bus.entity.Station;
import com.talratix.bus.entity.StationComparator;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.talratix.bus.utils.StationNameFilter;
import com.talratix.bus.widget.MyAlertDialog;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.LocationSource;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Activity that owns the map view, the location source, the station markers and the permission
 * prompts; all map and marker work runs on the main thread.
 */
public class NearbyMap2Activity extends JDActivity {

    LayoutInflater mInflater;

    /**
     * Stations in sorted order from the latest query; a marker's Integer tag is an index into this
     * list.
     */
    ArrayList<Station> mStations;

    RoundRelativeLayout noPermissionLayout;
    RoundTextView retryView;

    LinearLayout mapLayout;

    MapView mTencentMapView;
    TencentMap mTencentMap;
    /**
     * Feeds SDK fixes both to the map's my-location layer and to the nearby-station logic.
     */
    TencentLocationSource mTencentLocationSource;
    /**
     * Created lazily by TencentLocationSource.activate and set back to null by deactivate, so a
     * later activate sets up updates again.
     */
    TencentLocationManager mTencentLocationManager;

    /**
     * Point, in BD-09, at which stations were last queried; null until a first position is known.
     */
    MapCoordinate mCurrentLocation;

    /**
     * Markers currently on the map, kept so each rebuild and onDestroy can remove them.
     */
    ArrayList<Marker> tencentMarkers = new ArrayList<>();

    /**
     * Marker whose info window is open, so a map tap or a rebuild can close it.
     */
    Marker activeTencentInfoMarker;

    /**
     * Set at the start of onDestroy and checked by asynchronous callbacks that may still arrive
     * afterwards.
     */
    boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInflater = LayoutInflater.from(this);
        mStations = new ArrayList<>();

        setContentView(R.layout.nearbymap2);

        findViewById(R.id.nearbymap2_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noPermissionLayout = findViewById(R.id.no_permission_layout);
        retryView = findViewById(R.id.empty_text1);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noPermissionLayout.setVisibility(View.GONE);
                checkPermissions(true);
            }
        });

        mapLayout = findViewById(R.id.nearby_mapview2);
        // Fixed fallback center, in BD-09 like the cached location, used when the application has
        // no current position yet.
        MapCoordinate mapCenter = new MapCoordinate(37.469803, 121.454399);
        // A cached position is used as the center and queried at once; because mCurrentLocation is
        // then non-null, the first live fix will not move the camera and will only re-query if it
        // is far enough away.
        if (BusApplication.getInstance().getCurrentLatLng() != null) {
            mapCenter = BusApplication.getInstance().getCurrentLatLng();
            mCurrentLocation = mapCenter;
            getNearByData(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        }
        // Runs after any query above is started; this is safe because the query result arrives
        // later on the main thread, by which time mTencentMap is set.
        initTencentMap(mapCenter);
    }

    private void initTencentMap(MapCoordinate center) {
        // The map view is built in code and added to mapLayout instead of being declared in the
        // layout XML.
        mTencentMapView = new MapView(this);
        mapLayout.addView(mTencentMapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTencentMap = mTencentMapView.getMap();
        // Users can zoom only between levels 13 and 19, and the map opens at 15.
        mTencentMap.setMinZoomLevel(13);
        mTencentMap.setMaxZoomLevel(19);
        // The center is converted from BD-09 to GCJ-02 before the camera is moved.
        mTencentMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toTencentLatLng(center), 15));

        mTencentLocationSource = new TencentLocationSource();
        // The location source must be set before setMyLocationEnabled(true) in
        // startTencentLocation, because the map drives this source once the my-location layer is
        // on.
        mTencentMap.setLocationSource(mTencentLocationSource);
        mTencentMap.setMyLocationStyle(new MyLocationStyle().myLocationType(1));
        mTencentMap.setOnMapClickListener(new TencentMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                hideTencentInfoWindow();
            }
        });
        mTencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Object tag = marker.getTag();
                // Only station markers carry an Integer tag; any other marker keeps the map's
                // default click handling.
                if (!(tag instanceof Integer)) {
                    return false;
                }
                showStationInfo((Integer) tag, marker);
                // Returning true consumes the click, so the map's default marker action does not
                // also run.
                return true;
            }
        });
        mTencentMap.setInfoWindowAdapter(new TencentMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // A custom info-window view is built from the station at the tag's index; a null
                // result from getInfoContents leaves the SDK to handle contents itself.
                return marker.getTag() instanceof Integer ? createTencentInfoWindow((Integer) marker.getTag()) : null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    /**
     * Turns a BD-09 coordinate into the GCJ-02 LatLng that the Tencent map expects.
     */
    private LatLng toTencentLatLng(MapCoordinate coordinate) {
        MapCoordinate gcj = MapCoordinateUtils.bd09ToGcj02(coordinate);
        return new LatLng(gcj.getLatitude(), gcj.getLongitude());
    }

    /**
     * Lists the lines that pass the selected station inside its info window; tapping a row opens
     * that line's details.
     */
    class PassLineAdapter extends BaseQuickAdapter<PassLine, BaseViewHolder> {

        public PassLineAdapter(List<PassLine> data) {
            super(R.layout.item_nearbymap_siteinfo, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final PassLine item) {
            // The terminus is the part after the first separator in lineDetail; a plain hyphen is
            // tried first, then an em dash, then a full-width hyphen. For example, "A-B" gives "B"
            // and "A-B-C" also gives "B". If none of the three splits the text, the terminus is
            // empty.
            String end = item.getLineDetail().split("-").length > 1 ? item.getLineDetail().split("-")[1] :
                    item.getLineDetail().split("—").length > 1 ? item.getLineDetail().split("—")[1] :
                            item.getLineDetail().split("－").length > 1 ? item.getLineDetail().split("－")[1] : "";

            helper.setText(R.id.item_nearbymap_linenum, item.getLineName()).setText(R.id.item_nearbymap_lineend, end);

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(NearbyMap2Activity.this, BusLineDetailActivity.class);
                    // BusLineDetailActivity receives the line id and this station's id under the
                    // keys "buslineid" and "stationid".
                    intent.putExtra("buslineid", item.getLineID());
                    intent.putExtra("stationid", item.getStationId());
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Bridges the Tencent location SDK to the map's LocationSource: the map calls activate when
     * its my-location layer is enabled, and each SDK fix is passed both to the map's blue dot and
     * to handleTencentLocation.
     */
    private class TencentLocationSource implements LocationSource, TencentLocationListener {

        private OnLocationChangedListener mapListener;

        @Override
        public void activate(OnLocationChangedListener listener) {
            mapListener = listener;
            // If a manager already exists, only the map's listener is replaced, so location
            // updates are not registered twice.
            if (mTencentLocationManager != null) {
                return;
            }
            try {
                mTencentLocationManager = TencentLocationManager.getInstance(NearbyMap2Activity.this);
                // Fixes are requested in GCJ-02, the map's own system, and handleTencentLocation
                // converts them to BD-09 for station queries.
                mTencentLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);

                // A fix is requested every 1000 ms at geo request level, with GPS and cached
                // positions allowed.
                TencentLocationRequest request = TencentLocationRequest.create()
                        .setInterval(1000)
                        .setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_GEO)
                        .setAllowGPS(true)
                        .setAllowCache(true);
                mTencentLocationManager.requestLocationUpdates(request, this);
            } catch (RuntimeException e) {
                LogUtils.e("Tencent location initialization failed: " + e.getMessage());
            }
        }

        @Override
        public void deactivate() {
            if (mTencentLocationManager != null) {
                mTencentLocationManager.removeUpdates(this);
                mTencentLocationManager = null;
            }
            mapListener = null;
        }

        @Override
        public void onLocationChanged(final TencentLocation tencentLocation, int error, String reason) {
            // Failed or null fixes, and fixes that arrive after destruction, are dropped.
            if (error != TencentLocation.ERROR_OK || tencentLocation == null || destroyed) {
                return;
            }

            // The map listener takes an android Location, so the SDK fix is copied into one and
            // stamped with the current time.
            final Location mapLocation = new Location("TencentLocation");
            mapLocation.setLatitude(tencentLocation.getLatitude());
            mapLocation.setLongitude(tencentLocation.getLongitude());
            mapLocation.setAccuracy(tencentLocation.getAccuracy());
            mapLocation.setBearing(tencentLocation.getBearing());
            mapLocation.setTime(System.currentTimeMillis());

            // SDK callbacks may arrive off the main thread, so map and marker updates are posted
            // to the UI thread; destroyed is checked again there because the activity may be
            // destroyed before the runnable runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    if (mapListener != null) {
                        mapListener.onLocationChanged(mapLocation);
                    }
                    handleTencentLocation(tencentLocation);
                }
            });
        }

        @Override
        public void onStatusUpdate(String name, int status, String desc) {
            LogUtils.d("Tencent location status", name, status, desc);
        }
    }

    /**
     * On the first fix, stores the point, pans the camera to its GCJ-02 center and queries. After
     * that, it queries again only when the new point is more than the "mindistance_setting"
     * distance from the last queried point (100 m by default). With the default, a move of 150 m
     * triggers a refresh and a move of 80 m does not. mCurrentLocation is left unchanged below the
     * threshold, so small moves add up until the total distance from the last query point passes
     * it.
     */
    private void recordLocationForNearby(MapCoordinate point, LatLng center) {
        if (mCurrentLocation == null) {
            mCurrentLocation = point;
            mTencentMap.animateCamera(CameraUpdateFactory.newLatLng(center));
            getNearByData(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            return;
        }

        double distance = MapCoordinateUtils.distanceMeters(mCurrentLocation, point);
        SharedPreferences setting = getSharedPreferences("mindistance_setting", MODE_PRIVATE);
        int mindistance = setting.getInt("value", 100);
        if (distance > mindistance) {
            mCurrentLocation = point;
            getNearByData(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        }
    }

    /**
     * When both location permissions are already granted, it goes straight to getPermission.
     * Otherwise the no-permission panel is shown, and the explanation dialog appears only when
     * isForce is true (the retry tap) or more than 48 hours have passed since the last prompt. A
     * prompt 47 hours ago is skipped on resume, while one 49 hours ago is shown again. A stored
     * time that is missing falls back to the epoch, so the first check always prompts.
     */
    private void checkPermissions(boolean isForce) {
        LocalDateTime currentTime = LocalDateTime.now();
        String lastTimeString = SPUtils.getInstance("permission").getString("lasttime", "1970-01-01 00:00:00");
        DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime lastTime = LocalDateTime.parse(lastTimeString, format);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            getPermission();
        } else {
            noPermissionLayout.setVisibility(View.VISIBLE);
            if (isForce || lastTime.plusHours(48).isBefore(currentTime)) {
                // The prompt time is saved before the dialog appears, so a resume within the next
                // 48 hours does not prompt again.
                SPUtils.getInstance("permission").put("lasttime", currentTime.toString(format));
                new MyAlertDialog.Builder(this)
                        .title("请开启权限")
                        .message("查询附近的站点，需要您的位置信息，请开启定位权限")
                        .setLeftButtonClickListener("取消", new MyAlertDialog.OnClickedInterface() {
                            @Override
                            public void onClicked(MyAlertDialog myAlertDialog, String btnLabel) {
                                myAlertDialog.dismiss();
                                noPermissionLayout.setVisibility(View.VISIBLE);
                            }
                        })
                        .setRightButtonClickListener("确定", new MyAlertDialog.OnClickedInterface() {
                            @Override
                            public void onClicked(MyAlertDialog myAlertDialog, String btnLabel) {
                                myAlertDialog.dismiss();
                                getPermission();
                            }
                        })
                        .create()
                        .show();
            }
        }

    }

    /**
     * Requests both location permissions through PermissionUtils; once granted, the panel is
     * hidden and location starts through the map's my-location layer.
     */
    private void getPermission() {
        PermissionUtils.permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        noPermissionLayout.setVisibility(View.GONE);
                        startTencentLocation();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // If either location permission is in either denied list, a dialog that
                        // cannot be cancelled offers to open the app's system settings page, and
                        // the no-permission panel stays visible.
                        if ((permissionsDeniedForever != null && (permissionsDeniedForever.contains(Manifest.permission.ACCESS_FINE_LOCATION) ||
                                permissionsDeniedForever.contains(Manifest.permission.ACCESS_COARSE_LOCATION))) ||
                                (permissionsDenied != null && (permissionsDenied.contains(Manifest.permission.ACCESS_FINE_LOCATION) ||
                                        permissionsDenied.contains(Manifest.permission.ACCESS_COARSE_LOCATION)))) {
                            noPermissionLayout.setVisibility(View.VISIBLE);
                            new AlertDialog.Builder(NearbyMap2Activity.this)
                                    .setTitle(android.R.string.dialog_alert_title)
                                    .setMessage(R.string.permission_denied_forever_message)
                                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            AppUtils.launchAppDetailsSettings();
                                        }
                                    })
                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .setCancelable(false)
                                    .create().show();
                        }
                        LogUtils.d(permissionsDeniedForever, permissionsDenied);
                    }
                }).request();
    }

    /**
     * Does nothing after onDestroy has cleared mTencentMap; otherwise enabling the my-location
     * layer makes the map activate mTencentLocationSource.
     */
    private void startTencentLocation() {
        if (mTencentMap == null || mTencentLocationSource == null) {
            return;
        }
        mTencentMap.setMyLocationEnabled(true);
    }

    /**
     * Returns MapCoordinateUtils.distanceMeters between two stations, passing gpsY as latitude and
     * gpsX as longitude.
     */
    public double getDistance(Station pre, Station current) {
        return MapCoordinateUtils.distanceMeters(
                new MapCoordinate(pre.getGpsY(), pre.getGpsX()),
                new MapCoordinate(current.getGpsY(), current.getGpsX()));
    }

    public void addStationMarker(Station station, int index) {
        // Stations without pass lines get no marker, but their index is still used up, so marker
        // tags keep matching positions in mStations.
        if (station.getPassLines().size() == 0) {
            return;
        }
        // station coordinates are BD-09, the Tencent map expects GCJ-02
        MapCoordinate gcjPoint = MapCoordinateUtils.bd09ToGcj02(new MapCoordinate(station.getGpsY(), station.getGpsX()));
        Marker marker = mTencentMap.addMarker(new MarkerOptions()
                .position(new LatLng(gcjPoint.getLatitude(), gcjPoint.getLongitude()))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.site_marker))
                .tag(index)
                .anchor(0.5f, 0.5f)
                .infoWindowEnable(true)
                .viewInfoWindow(true)
                .infoWindowOffset(0, -10));
        tencentMarkers.add(marker);
    }

    /**
     * Ignores fixes whose latitude or longitude is zero or negative. A valid GCJ-02 fix is stored
     * application-wide in BD-09, and is passed on in BD-09 for distance and queries along with a
     * GCJ-02 LatLng for the camera.
     */
    private void handleTencentLocation(TencentLocation tencentLocation) {
        if (destroyed || tencentLocation == null ||
                tencentLocation.getLatitude() <= 0 || tencentLocation.getLongitude() <= 0) {
            return;
        }
        MapCoordinate gcjPoint = new MapCoordinate(tencentLocation.getLatitude(), tencentLocation.getLongitude());
        MapCoordinate bdPoint = MapCoordinateUtils.gcj02ToBd09(gcjPoint);
        BusApplication.getInstance().setCurrentLatlng(bdPoint);
        recordLocationForNearby(bdPoint, new LatLng(gcjPoint.getLatitude(), gcjPoint.getLongitude()));
    }

    /**
     * Queries stations within the "nearby_setting" radius (1000 by default) around a BD-09 point
     * on an io thread. The result is delivered on the main thread, sorted with StationComparator,
     * and used to replace every marker.
     */
    private void getNearByData(final double lat, final double lon) {
        Observable.create(new ObservableOnSubscribe<ArrayList<Station>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<Station>> emitter) throws Exception {
                emitter.onNext(DBHelper.getInstance(NearbyMap2Activity.this).getNearByStations(lat, lon,
                        getSharedPreferences("nearby_setting", MODE_PRIVATE).getInt("value", 1000)));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Station>>() {
            @Override
            public void accept(ArrayList<Station> stations) throws Exception {
                // A result that arrives after destruction is discarded, so no markers are added to
                // a released map.
                if (destroyed || mTencentMap == null) {
                    return;
                }
                mStations = stations;
                StationComparator comparator = new StationComparator();
                Collections.sort(mStations, comparator);
                // The open info window is closed before its marker is removed, because its tag
                // index would refer to the new list.
                hideTencentInfoWindow();
                for (Marker marker : tencentMarkers) {
                    marker.remove();
                }
                tencentMarkers.clear();

                for (int i = 0; i < mStations.size(); i++) {
                    addStationMarker(mStations.get(i), i);
                }
                // The sorted list is also stored in the application for use outside this screen.
                BusApplication.getInstance().setNearbyStations(mStations);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On a query error, only the progress HUD is dismissed; the existing stations and
                // markers remain.
                dismissProgressHUD();
            }
        });
    }

    @Override
    protected void onPause() {
        // Each lifecycle callback is forwarded to the MapView, which the map SDK needs; the null
        // checks cover the view being cleared in onDestroy.
        if (mTencentMapView != null) {
            mTencentMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mTencentMapView != null) {
            mTencentMapView.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mTencentMapView != null) {
            mTencentMapView.onRestart();
        }
    }

    @Override
    protected void onStop() {
        if (mTencentMapView != null) {
            mTencentMapView.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        if (mTencentMapView != null) {
            mTencentMapView.onResume();
        }
        super.onResume();
        // Permissions are checked on every resume, so granting them in system settings and
        // returning starts location without a restart; the 48-hour rule limits repeated dialogs.
        checkPermissions(false);
        MobclickAgent.onEvent(this, "nearbymap");
    }

    @Override
    protected void onDestroy() {
        // The flag is set first so that location runnables and query results still pending see it
        // and stop.
        destroyed = true;
        if (mTencentMap != null) {
            // Turning off the my-location layer and deactivating the source stops SDK updates
            // before the map view is destroyed.
            mTencentMap.setMyLocationEnabled(false);
        }
        if (mTencentLocationSource != null) {
            mTencentLocationSource.deactivate();
        }
        hideTencentInfoWindow();

        for (Marker marker : tencentMarkers) {
            marker.remove();
        }
        tencentMarkers.clear();

        if (mTencentMapView != null) {
            mTencentMapView.onDestroy();
            mTencentMapView = null;
        }
        mTencentMap = null;

        super.onDestroy();
    }

    /**
     * Opens the pop-up for the marker at index, ignoring indexes outside the current list. The
     * call to getPassLinesWithNearestFlag is made for its side effect of setting flags on the
     * station's PassLine objects; its return value is discarded. The camera is then centered on
     * the marker, and any other open window is closed before this one is shown.
     */
    private void showStationInfo(int index, Marker marker) {
        if (index < 0 || index >= mStations.size()) {
            return;
        }
        Station station = mStations.get(index);
        getPassLinesWithNearestFlag(index, station);
        mTencentMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        hideTencentInfoWindow();
        activeTencentInfoMarker = marker;
        marker.showInfoWindow();
    }

    /**
     * Flags each line at this station with isNearest 1 unless a line with the same line ID and
     * line-detail ID passes a station earlier in the sorted list, in which case it gets 0. For
     * example, if station 0 has line A (detail 1) and station 2 has A (detail 1) and B, then at
     * station 2 A gets 0 and B gets 1. The PassLine objects are changed in place and the station's
     * own list is returned.
     */
    private ArrayList<PassLine> getPassLinesWithNearestFlag(int index, Station station) {
        ArrayList<PassLine> passLines = station.getPassLines();
        ArrayList<PassLine> tempLines = new ArrayList<>();
        for (int j = 0; j < index; j++) {
            tempLines.addAll(mStations.get(j).getPassLines());
        }
        for (PassLine line : passLines) {
            line.setIsNearest(1);
            for (PassLine tempLine : tempLines) {
                if (tempLine.getLineID().equals(line.getLineID()) &&
                        tempLine.getLineDetailID().equals(line.getLineDetailID())) {
                    line.setIsNearest(0);
                }
            }
        }
        return passLines;
    }

    /**
     * Builds the pop-up view for the station at index, or returns null if the index is outside the
     * current list.
     */
    private View createTencentInfoWindow(int index) {
        if (index < 0 || index >= mStations.size()) {
            return null;
        }
        Station station = mStations.get(index);
        ArrayList<PassLine> passLines = getPassLinesWithNearestFlag(index, station);
        LinearLayout infoWindow = (LinearLayout) mInflater.inflate(R.layout.nearbymap_infowindow, null);
        ((TextView) infoWindow.findViewById(R.id.nearbymap_pop_title))
                .setText(StationNameFilter.getStationName(station.getStationName()) + station.getDirection());
        PassLineAdapter adapter = new PassLineAdapter(passLines);
        RecyclerView passLineInfo = infoWindow.findViewById(R.id.nearbymap_pop_recycler);
        passLineInfo.setLayoutManager(new LinearLayoutManager(this));
        passLineInfo.setAdapter(adapter);
        // The list's height is 36 dp per line, capped at 200 dp: three lines give 108 dp, and
        // seven lines would give 252 dp, so they get 200 dp and scroll.
        passLineInfo.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                SizeUtils.dp2px(Math.min(200, station.getPassLines().size() * 36))));
        return infoWindow;
    }

    private void hideTencentInfoWindow() {
        // Skips hiding when the marker has already been removed by a rebuild or onDestroy; the
        // reference is cleared in either case.
        if (activeTencentInfoMarker != null && !activeTencentInfoMarker.isRemoved()) {
            activeTencentInfoMarker.hideInfoWindow();
        }
        activeTencentInfoMarker = null;
    }

}
