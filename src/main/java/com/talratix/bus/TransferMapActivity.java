/*
 * Shows a single transit route on a Tencent map with a draggable bottom sheet listing its steps.
 * onCreate reads the start and end names, title and serialized TransferRoute from the launching
 * Intent, builds the map, then fills the list with the route's steps framed by synthetic start and
 * end rows. initTencentMap creates the MapView and calls drawTencentRoute, which adds markers and
 * polylines using coordinates converted by toTencentLatLng. The bottom-sheet callback toggles map
 * gestures, and the lifecycle overrides forward each event to the MapView until onDestroy clears
 * it.
 */
package com.talratix.bus;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.roundview.RoundRelativeLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jaeger.library.StatusBarUtil;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.talratix.bus.map.route.TransferRoute;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class TransferMapActivity extends JDActivity {

    ImageView addresspickBottomarrow;
    TextView bottomTitle;
    RecyclerView recyclerView;

    StepAdapter stepAdapter;
    RoundRelativeLayout backView;

    BottomSheetBehavior behavior;

    int type;
    String end, start, title;
    TransferRoute route;
    MapView mTencentMapView;
    TencentMap mTencentMap;
    LinearLayout mapLayout;

    /**
     * Scratch flag shared across StepAdapter.convert calls; it is recomputed from the list
     * position on each middle-row bind, so its earlier value never decides an icon.
     */
    boolean existBus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfermap);
        StatusBarUtil.setTransparentForImageView(this, null);
        addresspickBottomarrow = findViewById(R.id.bottomsheet_arrow);
        bottomTitle = findViewById(R.id.transfermap_title);
        recyclerView = findViewById(R.id.transfermap_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; the step list is supplied at the end of onCreate through setNewData.
        stepAdapter = new StepAdapter(null);
        recyclerView.setAdapter(stepAdapter);

        backView = findViewById(R.id.transfermap_left_button);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        type = getIntent().getIntExtra("type", 0);
        start = getIntent().getStringExtra("start");
        end = getIntent().getStringExtra("end");
        title = getIntent().getStringExtra("title");
        route = (TransferRoute) getIntent().getSerializableExtra("route");
        if (title != null) {
            bottomTitle.setText(title);
        }

        // The sheet peeks at 160dp and cannot be hidden, so the step list always stays reachable.
        behavior = BottomSheetBehavior.from(findViewById(R.id.transfermap_bottom));
        behavior.setPeekHeight(SizeUtils.dp2px(160));
        behavior.setHideable(false);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Map gestures are live only while the sheet is collapsed; expanded, dragging and
                // settling all disable them. The arrow icon changes only on the two settled states
                // and keeps its last image while the sheet moves.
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

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        mapLayout = findViewById(R.id.transfermap_maplayout);
        // The map is built before the list is filled; drawTencentRoute reads the route field, so
        // the Intent extras must already be read at this point.
        initTencentMap();

        List<TransferRoute.Step> steps = new ArrayList<>();
        // The start and end names become walking rows with empty remaining fields, so the list
        // always holds at least two rows even when route is null; these rows are list-only and are
        // never drawn on the map.
        steps.add(new TransferRoute.Step(TransferRoute.StepType.WALKING, start, "", 0, null, null));
        if (route != null) {
            steps.addAll(route.getSteps());
        }
        steps.add(new TransferRoute.Step(TransferRoute.StepType.WALKING, end, "", 0, null, null));
        stepAdapter.setNewData(steps);
    }

    private void setMapGesturesEnabled(boolean enabled) {
        // mTencentMap is null after onDestroy, so a late sheet callback does nothing instead of
        // touching a released map.
        if (mTencentMap != null) {
            mTencentMap.getUiSettings().setAllGesturesEnabled(enabled);
        }
    }

    private LatLng toTencentLatLng(MapCoordinate coordinate) {
        // Route coordinates pass through bd09ToGcj02 before every use on the map, so markers,
        // polylines and camera targets all share one conversion.
        MapCoordinate gcjCoordinate = MapCoordinateUtils.bd09ToGcj02(coordinate);
        return new LatLng(gcjCoordinate.getLatitude(), gcjCoordinate.getLongitude());
    }

    private void initTencentMap() {
        mTencentMapView = new MapView(this);
        mapLayout.addView(mTencentMapView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mTencentMap = mTencentMapView.getMap();
        mTencentMap.setMinZoomLevel(10);
        mTencentMap.setMaxZoomLevel(20);
        // Fixed fallback centre at zoom 13, used as is when there is no drawable route;
        // drawTencentRoute recentres it otherwise.
        mTencentMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                toTencentLatLng(new MapCoordinate(37.469803, 121.454399)), 13));
        drawTencentRoute();
    }

    private void drawTencentRoute() {
        // Nothing is drawn without a map, a route with steps, and both endpoints.
        if (mTencentMap == null || route == null || route.getSteps().isEmpty()) {
            return;
        }
        if (route.getStart() == null || route.getEnd() == null) {
            return;
        }

        MapCoordinate start = route.getStart();
        MapCoordinate end = route.getEnd();
        // Centres on the plain average of the two endpoints, taken before conversion, and keeps
        // the zoom of 13 set in initTencentMap; for example start (37.0, 121.0) and end (38.0,
        // 122.0) give (37.5, 121.5).
        mTencentMap.moveCamera(CameraUpdateFactory.newLatLng(toTencentLatLng(
                new MapCoordinate((start.getLatitude() + end.getLatitude()) / 2,
                        (start.getLongitude() + end.getLongitude()) / 2))));

        addTencentRouteMarker(start, R.drawable.icon_st);
        addTencentRouteMarker(end, R.drawable.icon_en);

        for (TransferRoute.Step step : route.getSteps()) {
            // Walking legs draw green and every other step type blue; the step's marker uses the
            // walk or bus icon by the same test.
            int color = step.getType() == TransferRoute.StepType.WALKING ? Color.GREEN : Color.BLUE;
            if (step.getMarkerPoint() != null) {
                addTencentRouteMarker(step.getMarkerPoint(),
                        step.getType() == TransferRoute.StepType.WALKING ?
                                R.drawable.transfer_walk : R.drawable.transfer_bus);
            }
            List<LatLng> latLngs = new ArrayList<>();
            for (MapCoordinate point : step.getPoints()) {
                latLngs.add(toTencentLatLng(point));
            }
            // A polyline needs at least two points, so a step with zero or one point gets only its
            // marker, if any.
            if (latLngs.size() > 1) {
                mTencentMap.addPolyline(new PolylineOptions()
                        .latLngs(latLngs)
                        .color(color)
                        .width(10));
            }
        }
    }

    private void addTencentRouteMarker(MapCoordinate coordinate, int resId) {
        // Anchor 0.5, 0.5 centres the icon on the coordinate rather than pinning its bottom edge.
        mTencentMap.addMarker(new MarkerOptions()
                .position(toTencentLatLng(coordinate))
                .icon(BitmapDescriptorFactory.fromResource(resId))
                .anchor(0.5f, 0.5f));
    }


    @Override
    protected void onPause() {
        if (mTencentMapView != null) {
            // Each lifecycle event is forwarded to the MapView; the null checks cover calls made
            // after onDestroy has released it.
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
    }

    @Override
    protected void onDestroy() {
        if (mTencentMapView != null) {
            mTencentMapView.onDestroy();
            // Clearing both references makes setMapGesturesEnabled and the lifecycle forwards skip
            // the released map.
            mTencentMapView = null;
        }
        mTencentMap = null;
        super.onDestroy();
    }

    class StepAdapter extends BaseQuickAdapter<TransferRoute.Step, BaseViewHolder> {

        public StepAdapter(List<TransferRoute.Step> data) {
            super(R.layout.transfer_map_list_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TransferRoute.Step item) {
            // Row text is the step's instructions, which for the first and last rows are the start
            // and end names.
            helper.setText(R.id.transfer_map_item_content, item.getInstructions());

            // Row 0 always shows the start icon and the last row the end icon, whatever the step
            // type.
            if (helper.getLayoutPosition() == 0) {
                existBus = false;
                helper.setImageResource(R.id.transfer_map_item_img, R.drawable.transfer_map_item_start);
            } else if (helper.getLayoutPosition() == getItemCount() - 1) {
                helper.setImageResource(R.id.transfer_map_item_img, R.drawable.transfer_map_item_end);
            } else {
                // 由位置推出此前是否已有公交段，图标不随绑定顺序变化
                existBus = getData().subList(1, helper.getLayoutPosition()).stream().anyMatch(s -> s.getType() == TransferRoute.StepType.TRANSIT);
                // Middle rows: walking shows the walk icon, the first transit step shows the bus
                // icon, and any later transit shows the change icon. For rows [start, walk,
                // transit A, walk, transit B, end], transit A at position 2 sees only [walk] and
                // gets the bus icon, while transit B at position 4 sees transit A and gets the
                // change icon.
                if (item.getType() == TransferRoute.StepType.WALKING) {
                    helper.setImageResource(R.id.transfer_map_item_img, R.drawable.transfer_map_item_walk);
                } else if (!existBus) {
                    helper.setImageResource(R.id.transfer_map_item_img, R.drawable.transfer_map_item_bus);
                    existBus = true;
                } else {
                    helper.setImageResource(R.id.transfer_map_item_img, R.drawable.transfer_map_item_change);
                }
            }
        }

    }
}
