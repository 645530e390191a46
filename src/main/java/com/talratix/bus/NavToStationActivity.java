/*
 * Shows a walking route from the device's current position to a bus station whose id, name and
 * coordinates arrive as intent extras. onCreate builds the bottom-sheet step list and buttons,
 * then creates a Tencent map centred on the station. Enabling the map's location layer activates
 * TencentLocationSource, which forwards each fix both to the map's location dot and to
 * handleTencentLocation. The first valid fix stores the user's position and starts a walking-route
 * search, whose first route is drawn as markers plus a polyline and listed in the sheet. Positions
 * are kept as BD-09 and converted to GCJ-02 whenever they go to the Tencent map or search, and the
 * destroyed flag stops late callbacks once onDestroy has run.
 */
package com.talratix.bus;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.roundview.RoundRelativeLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jaeger.library.StatusBarUtil;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.talratix.bus.map.route.TransferRoute;
import com.talratix.bus.map.route.WalkingRouteMapper;
import com.tencent.lbssearch.HttpResponseListener;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.object.param.WalkingParam;
import com.tencent.lbssearch.object.result.WalkingResultObject;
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
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class NavToStationActivity extends JDActivity {

  RecyclerView recyclerView;
  RoundRelativeLayout backView;
  RoundRelativeLayout locView;
  BottomSheetBehavior behavior;
  ImageView addresspickBottomarrow;
  TextView bottomTitle;
  StepAdapter stepAdapter;

  TencentMap mTencentMap;
  TencentSearch mTencentSearch;
  TencentLocationManager mTencentLocationManager;
  TencentLocationSource mTencentLocationSource;
  /**
   * Only the first valid fix centres the camera on the user and starts the route search; later
   * fixes just update the app-wide current position.
   */
  boolean isFirstLoc = true;
  LinearLayout mapLayout;
  MapView mTencentMapView;

  String stationId;
  String stationName;
  MapCoordinate stationLatlng;
  /**
   * Null until the first valid fix arrives, then held as BD-09 and never replaced.
   */
  MapCoordinate myLatlng;
  TransferRoute walkingRoute;
  /**
   * Set at the start of onDestroy; the location and search callbacks check it so that replies
   * arriving after teardown do nothing.
   */
  boolean destroyed;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_navtostation);
    StatusBarUtil.setTransparentForImageView(this, null);
    stationId = getIntent().getStringExtra("station_id");
    stationName = getIntent().getStringExtra("station_name");
    // Missing extras give 0 for both values; these values are treated as BD-09, since every use
    // passes them through toTencentLatLng.
    stationLatlng = new MapCoordinate(
        getIntent().getDoubleExtra("station_lat",0),
        getIntent().getDoubleExtra("station_lng",0));

    addresspickBottomarrow = findViewById(R.id.bottomsheet_arrow);

    bottomTitle = findViewById(R.id.navto_title);
    recyclerView = findViewById(R.id.navto_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // Starts empty; showWalkingRoute fills it once a route is found.
    stepAdapter = new StepAdapter(null);
    recyclerView.setAdapter(stepAdapter);
    backView = findViewById(R.id.navto_left_button);
    backView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    locView = findViewById(R.id.navto_right_button);
    locView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Recentring needs the first fix; until then the button only shows a toast asking the user
        // to wait.
        if(myLatlng != null){
          mTencentMap.animateCamera(CameraUpdateFactory.newLatLng(toTencentLatLng(myLatlng)));
        }else {
          ToastUtils.showLong("正在定位，请稍后...");
        }
      }
    });

    behavior = BottomSheetBehavior.from(findViewById(R.id.navto_bottom));
    behavior.setPeekHeight(SizeUtils.dp2px(160));
    behavior.setHideable(false);
    behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // Map gestures are on only while the sheet is collapsed; expanded, dragging and settling
        // states all turn them off.
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
          addresspickBottomarrow.setImageResource(R.drawable.bottomsheet_arrow_down);
          setMapGesturesEnabled(false);
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
          addresspickBottomarrow.setImageResource(R.drawable.bottomsheet_arrow_up);
          setMapGesturesEnabled(true);
        } else {
          setMapGesturesEnabled(false);
        }
      }

      @Override public void onSlide(@NonNull View bottomSheet, float slideOffset) {

      }
    });

    mapLayout = findViewById(R.id.navto_maplayout);
    mTencentSearch = new TencentSearch(getApplicationContext());
    initTencentMap();
  }

  private void setMapGesturesEnabled(boolean enabled) {
    // The map is null after onDestroy, so late callers are ignored.
    if (mTencentMap != null) {
      mTencentMap.getUiSettings().setAllGesturesEnabled(enabled);
    }
  }

  /**
   * Converts a stored BD-09 position to the GCJ-02 LatLng that the Tencent map and search take.
   */
  private LatLng toTencentLatLng(MapCoordinate latlng) {
    MapCoordinate gcj02 = MapCoordinateUtils.bd09ToGcj02(latlng);
    return new LatLng(gcj02.getLatitude(), gcj02.getLongitude());
  }

  private void initTencentMap() {
    mTencentMapView = new MapView(this);
    mapLayout.addView(mTencentMapView, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    mTencentMap = mTencentMapView.getMap();
    // The camera starts on the station at zoom 15 and moves to the user at zoom 17 on the first
    // fix.
    mTencentMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
        toTencentLatLng(stationLatlng), 15f));

    mTencentLocationSource = new TencentLocationSource();
    // Setting this source and enabling my-location leads the map to call activate, which is where
    // location updates actually start.
    mTencentMap.setLocationSource(mTencentLocationSource);
    mTencentMap.setMyLocationStyle(new MyLocationStyle().myLocationType(1));
    mTencentMap.setMyLocationEnabled(true);
  }

  private void startWalkPlanSearch() {
    // Without a user fix there is nothing to route from, so no request is sent.
    if (myLatlng == null || stationLatlng == null) {
      return;
    }

    LatLng from = toTencentLatLng(myLatlng);
    LatLng to = toTencentLatLng(stationLatlng);

    mTencentSearch.getRoutePlan(new WalkingParam(from, to), new HttpResponseListener<WalkingResultObject>() {
      @Override
      public void onSuccess(int i, WalkingResultObject walkingResultObject) {
        // Null results, a failed status and an empty route list all end in the same not-found
        // toast.
        if (destroyed || walkingResultObject == null || !walkingResultObject.isStatusOk()
            || walkingResultObject.result == null
            || walkingResultObject.result.routes == null
            || walkingResultObject.result.routes.isEmpty()) {
          ToastUtils.showLong("抱歉，未找到结果");
          return;
        }

        // Only the first returned route is used; the mapper gets the BD-09 endpoints alongside it.
        walkingRoute = WalkingRouteMapper.mapTencent(walkingResultObject.result.routes.get(0), myLatlng, stationLatlng);
        showWalkingRoute();
      }

      @Override
      public void onFailure(int i, String s, Throwable throwable) {
        if (!destroyed) {
          ToastUtils.showLong("抱歉，未找到结果");
        }
      }
    });
  }

  private void showWalkingRoute() {
    if (walkingRoute == null) {
      return;
    }

    drawTencentWalkingRoute();
    // The list wraps the route steps between a synthetic "my location" row and a row named after
    // the station, so the adapter's first and last rows are these end points.
    List<TransferRoute.Step> steps = new ArrayList<>();
    steps.add(new TransferRoute.Step(TransferRoute.StepType.WALKING, "我的位置", "", 0, walkingRoute.getStart(), null));
    steps.addAll(walkingRoute.getSteps());
    steps.add(new TransferRoute.Step(TransferRoute.StepType.WALKING, stationName, "", 0, walkingRoute.getEnd(), null));
    stepAdapter.setNewData(steps);
  }

  private void drawTencentWalkingRoute() {
    // Markers and the line need both end points; a route lacking either is listed but not drawn.
    if (mTencentMap == null || walkingRoute == null
        || walkingRoute.getStart() == null
        || walkingRoute.getEnd() == null) {
      return;
    }

    // Points run start, then every point of every step in order, then end; two steps with 3 and 4
    // points give 9 points.
    List<LatLng> points = new ArrayList<>();
    points.add(toTencentLatLng(walkingRoute.getStart()));
    for (TransferRoute.Step step : walkingRoute.getSteps()) {
      for (MapCoordinate point : step.getPoints()) {
        points.add(toTencentLatLng(point));
      }
    }
    points.add(toTencentLatLng(walkingRoute.getEnd()));

    // The start icon goes on the first point and the end icon on the last, both anchored at their
    // centre.
    mTencentMap.addMarker(new MarkerOptions().position(points.get(0))
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_st))
        .anchor(0.5f, 0.5f));
    mTencentMap.addMarker(new MarkerOptions().position(points.get(points.size() - 1))
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_en))
        .anchor(0.5f, 0.5f));
    mTencentMap.addPolyline(new PolylineOptions()
        .latLngs(points)
        .color(getResources().getColor(R.color.colorAccent))
        .width(10f));
    // After drawing, the camera pans to the route start without changing zoom.
    mTencentMap.animateCamera(CameraUpdateFactory.newLatLng(
        toTencentLatLng(walkingRoute.getStart())));
  }

  private void handleTencentLocation(TencentLocation location) {
    // Fixes with a latitude or longitude of zero or less are dropped along with null ones.
    if (destroyed || location == null
        || location.getLongitude() <= 0
        || location.getLatitude() <= 0) {
      return;
    }
    MapCoordinate gcj02 = new MapCoordinate(location.getLatitude(), location.getLongitude());
    MapCoordinate bd09 = MapCoordinateUtils.gcj02ToBd09(gcj02);
    // Every accepted fix is published app-wide in BD-09, not only the first.
    BusApplication.getInstance().setCurrentLatlng(bd09);
    if (isFirstLoc) {
      isFirstLoc = false;
      myLatlng = bd09;
      if (mTencentMap != null) {
        mTencentMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
            new LatLng(gcj02.getLatitude(), gcj02.getLongitude()), 17f));
      }
      startWalkPlanSearch();
    }
  }

  @Override
  protected void onPause() {
    // The embedded MapView gets each lifecycle event forwarded here, in onResume, onStart, onStop
    // and onDestroy.
    if (mTencentMapView != null) {
      mTencentMapView.onPause();
    }
    super.onPause();
  }

  @Override
  protected void onResume() {
    if (mTencentMapView != null) {
      mTencentMapView.onResume();
    }
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    // Raised first so that any location or search callback already queued returns early.
    destroyed = true;
    if (mTencentMap != null) {
      // Turning off my-location and then calling deactivate directly is harmless, since deactivate
      // null-checks the manager.
      mTencentMap.setMyLocationEnabled(false);
    }
    if (mTencentLocationSource != null) {
      mTencentLocationSource.deactivate();
    }
    if (mTencentSearch != null) {
      // Pending route requests are cancelled, and nulling the client keeps it from being used
      // again.
      mTencentSearch.cancelAll();
      mTencentSearch = null;
    }
    if (mTencentMapView != null) {
      mTencentMapView.onDestroy();
      mTencentMapView = null;
    }
    mTencentMap = null;
    super.onDestroy();
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (mTencentMapView != null) {
      mTencentMapView.onStart();
    }
  }

  @Override
  protected void onStop() {
    if (mTencentMapView != null) {
      mTencentMapView.onStop();
    }
    super.onStop();
  }

  /**
   * Bridges the Tencent location SDK to the map's LocationSource, so the SDK drives both the map's
   * location dot and the activity's own handling.
   */
  private class TencentLocationSource implements LocationSource, TencentLocationListener {

    private OnLocationChangedListener mapListener;

    @Override
    public void activate(OnLocationChangedListener listener) {
      mapListener = listener;
      // Repeat activations only swap the map listener; the null check keeps updates from being
      // requested twice.
      if (mTencentLocationManager != null) {
        return;
      }
      try {
        // Set-up errors from the SDK are only printed, leaving the map without location updates.
        mTencentLocationManager = TencentLocationManager.getInstance(NavToStationActivity.this);
        // GCJ-02 coordinates
        mTencentLocationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
        TencentLocationRequest request = TencentLocationRequest.create()
            .setInterval(1000)
            .setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_GEO)
            .setAllowGPS(true)
            .setAllowCache(true);
        mTencentLocationManager.requestLocationUpdates(request, this);
      } catch (RuntimeException e) {
        e.printStackTrace();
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
    public void onStatusUpdate(String name, int status, String desc) {

    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
      // Errors, null fixes and fixes after teardown are ignored.
      if (error != TencentLocation.ERROR_OK || tencentLocation == null || destroyed) {
        return;
      }
      final TencentLocation location = tencentLocation;
      // Copies the Tencent fix into an Android Location for the map listener; its time is the
      // local clock at copy time, not the fix time.
      final Location mapLocation = new Location("TencentLocation");
      mapLocation.setLatitude(location.getLatitude());
      mapLocation.setLongitude(location.getLongitude());
      mapLocation.setAccuracy(location.getAccuracy());
      mapLocation.setBearing(location.getBearing());
      mapLocation.setTime(System.currentTimeMillis());
      // Map and view work runs on the UI thread; destroyed is checked again because onDestroy may
      // run between posting and running.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (destroyed) {
            return;
          }
          if (mapListener != null) {
            mapListener.onLocationChanged(mapLocation);
          }
          handleTencentLocation(location);
        }
      });
    }
  }

  class StepAdapter extends BaseQuickAdapter<TransferRoute.Step, BaseViewHolder> {

    public StepAdapter(@Nullable List<TransferRoute.Step> data) {
      super(R.layout.transfer_map_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TransferRoute.Step item) {
      helper.setText(R.id.transfer_map_item_content, item.getInstructions());
      // Icons follow position: with 3 route steps there are 5 rows, row 0 gets the start icon, row
      // 4 the end icon and rows 1 to 3 the walk icon.
      if (helper.getLayoutPosition() == 0) {
        helper.setImageResource(R.id.transfer_map_item_img, R.drawable.transfer_map_item_start);
      } else if (helper.getLayoutPosition() == getItemCount() - 1) {
        helper.setImageResource(R.id.transfer_map_item_img, R.drawable.transfer_map_item_end);
      } else {
        helper.setImageResource(R.id.transfer_map_item_img, R.drawable.transfer_map_item_walk);
      }
    }
  }
}
