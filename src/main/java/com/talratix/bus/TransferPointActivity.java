/*
 * Runs a screen for picking a transfer point on a map: the user types a keyword, drags the map or
 * locates themselves, then confirms one place from a list, which is returned as the activity
 * result. Keyword searches and reverse geocoding of the map center go through TencentMapSearch,
 * and their async results fill the shared places list that PlaceAdapter renders. Every step that
 * changes what the user is looking at bumps queryGeneration first, so any late callback from an
 * older request is dropped. Location fixes are gated the same way by locationGeneration. They are
 * also ignored once the user has interacted.
 */
package com.talratix.bus;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.talratix.bus.map.location.TencentLocationController;
import com.talratix.bus.map.search.MapAddress;
import com.talratix.bus.map.search.MapPoi;
import com.talratix.bus.map.search.PointPickerCameraState;
import com.talratix.bus.map.search.TencentMapSearch;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TransferPointActivity extends JDActivity {

    /**
     * Request code passed to requestPermissions and checked again in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION = 100;
    /**
     * Camera center used when neither the intent nor the application supplies a valid coordinate.
     */
    private static final MapCoordinate DEFAULT_CENTER =
            new MapCoordinate(37.469803, 121.454399);

    /**
     * Main-looper handler that runs the debounced search and the location timeout, both on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Backing list for PlaceAdapter; it is replaced wholesale by displayPlaces, and the adapter
     * reads it by position.
     */
    private final List<MapPoi> places = new ArrayList<>();
    /**
     * Told before every moveCamera call the code makes itself, so camera callbacks can tell those
     * moves from user gestures.
     */
    private final PointPickerCameraState cameraState = new PointPickerCameraState();
    /**
     * Reads the box text when it runs, not when it is posted, so after a debounce only the latest
     * keyword is searched.
     */
    private final Runnable searchTask = () -> search(this.searchView.getText().toString().trim());
    /**
     * Posted 12 seconds after startLocation. stopLocation removes it, so it only fires if no fix
     * or error has ended location first.
     */
    private final Runnable locationTimeout = () -> {
        stopLocation();
        Toast.makeText(this, R.string.transfer_point_location_failed, Toast.LENGTH_SHORT).show();
    };

    private MapView mapView;
    private TencentMap tencentMap;
    private EditText searchView;
    private TextView statusView;
    private RecyclerView placeList;
    private PlaceAdapter adapter;
    private View confirmButton;
    private View locateButton;
    private TencentMapSearch mapSearch;
    private TencentLocationController locationController;
    /**
     * Current map center, kept in the coordinate system that toBd09 yields. toTencent converts it
     * back before any camera call.
     */
    private MapCoordinate mapCenter;
    /**
     * Place the confirm button returns. It is compared by identity with list entries, so it must
     * be one of the objects in places to show as checked.
     */
    private MapPoi selected;
    /**
     * Request counter. A callback captures it on dispatch and is dropped by isCurrent if it
     * changed meanwhile, e.g. a search sent at 5 whose result arrives after typing moved it to 6.
     */
    private int queryGeneration;
    /**
     * Location counter. stopLocation increments it, so a listener created before the last stop
     * fails its request check.
     */
    private int locationGeneration;
    /**
     * Set only around code-driven setText("") calls, so the TextWatcher skips its user-typing
     * handling for them.
     */
    private boolean changingSearch;
    /**
     * Once the user types, drags or picks, pending location fixes are discarded instead of moving
     * the map; locate() clears it for an explicit request.
     */
    private boolean userInteracted;
    /**
     * Set first in onDestroy; async callbacks and search entry points check it before touching
     * views.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge drawing with a transparent, light-icon status bar; applyWindowInsets then
        // pads the content to match.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(true);
        setContentView(R.layout.transferpoint);
        applyWindowInsets();

        searchView = findViewById(R.id.transfer_point_search);
        statusView = findViewById(R.id.transfer_point_status);
        confirmButton = findViewById(R.id.transfer_point_commit);
        locateButton = findViewById(R.id.transfer_point_locate);
        placeList = findViewById(R.id.transfer_point_places);
        adapter = new PlaceAdapter();
        placeList.setLayoutManager(new LinearLayoutManager(this));
        placeList.setAdapter(adapter);
        findViewById(R.id.transfer_point_map_left_button).setOnClickListener(v -> finish());
        confirmButton.setOnClickListener(v -> commitSelection());
        locateButton.setOnClickListener(v -> locate());
        findViewById(R.id.transfer_point_clear).setOnClickListener(v -> searchView.setText(""));
        statusView.setOnClickListener(v ->
                search(searchView.getText().toString().trim()));
        searchView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start,
                                                    int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start,
                                                int before, int count) {
                // The clear button is shown or hidden even for code-driven changes, so it stays in
                // step with the text.
                findViewById(R.id.transfer_point_clear).setVisibility(
                        s.length() == 0 ? View.GONE : View.VISIBLE);
                if (changingSearch) {
                    return;
                }
                // Typing stops any running location, invalidates the current list and debounces
                // the search by 350 ms. An empty box then reloads places near the map center
                // instead of searching.
                userInteracted = true;
                stopLocation();
                invalidateSelection();
                showStatus(s.toString().trim().isEmpty()
                        ? R.string.transfer_point_loading
                        : R.string.transfer_point_searching);
                handler.removeCallbacks(searchTask);
                handler.postDelayed(searchTask, 350);
            }
            @Override public void afterTextChanged(Editable s) {}
        });
        // The IME search action skips the debounce and searches at once.
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            handler.removeCallbacks(searchTask);
            KeyboardUtils.hideSoftInput(this);
            search(searchView.getText().toString().trim());
            return true;
        });

        mapSearch = new TencentMapSearch(this);
        MapCoordinate point = new MapCoordinate(
                getIntent().getDoubleExtra("lat", 0),
                getIntent().getDoubleExtra("lon", 0));
        String name = getIntent().getStringExtra("name");
        String address = getIntent().getStringExtra("address");
        // Restored state wins over the intent extras, so a rotation keeps the last selection
        // instead of the caller's original one.
        if (savedInstanceState != null) {
            point = (MapCoordinate) savedInstanceState.getSerializable("selectedCoordinate");
            name = savedInstanceState.getString("selectedName");
            address = savedInstanceState.getString("selectedAddress");
        }
        MapPoi initialSelection = null;
        // A starting selection needs both a valid coordinate and a name. It gets an empty id,
        // which keeps it apart from the "map-center" placeholder.
        if (MapCoordinateUtils.isValid(point) && !TextUtils.isEmpty(name)) {
            initialSelection = new MapPoi("", name, address, point);
        }
        MapCoordinate currentLocation =
                BusApplication.getInstance().getCurrentLatLng();
        // Center priority: the given point, then the last known location, then DEFAULT_CENTER.
        MapCoordinate center = DEFAULT_CENTER;
        if (MapCoordinateUtils.isValid(point)) {
            center = point;
        } else if (MapCoordinateUtils.isValid(currentLocation)) {
            center = currentLocation;
        }
        mapCenter = center;
        // A saved map center is only restored when there is no selection to center on.
        if (savedInstanceState != null && initialSelection == null) {
            MapCoordinate savedCenter = (MapCoordinate) savedInstanceState
                    .getSerializable("mapCenter");
            if (MapCoordinateUtils.isValid(savedCenter)) {
                mapCenter = savedCenter;
            }
        }
        initMap();
        loadNearby(mapCenter, initialSelection);
        // Auto-locate only on a fresh start with no preset place and permission already granted;
        // it never prompts here.
        if (initialSelection == null && savedInstanceState == null && hasLocationPermission()) {
            startLocation();
        }
    }

    /**
     * 根布局按系统栏与软键盘留出内边距，返回按钮下移到状态栏之下。
     */
    private void applyWindowInsets() {
        View root = findViewById(R.id.transfer_point_root);
        View mapBack = findViewById(R.id.transfer_point_map_left_button);
        // 12 dp converted to pixels, e.g. density 3 gives 36 px.
        final int roomPx = Math.round(
                12 * getResources().getDisplayMetrics().density);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets systemInsets = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout());
            int keyboard = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            // Top padding stays 0 so the map runs under the status bar. The bottom takes the
            // larger of the navigation bar and the keyboard, so the list sits above whichever is
            // taller.
            v.setPadding(systemInsets.left, 0, systemInsets.right,
                    Math.max(systemInsets.bottom, keyboard));

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                    mapBack.getLayoutParams();
            // Back button sits 12 dp below the status bar; e.g. a 72 px inset at density 3 gives a
            // 108 px margin. It is only re-laid out when the value changes.
            int top = systemInsets.top + roomPx;
            if (params.topMargin != top) {
                params.topMargin = top;
                mapBack.setLayoutParams(params);
            }
            return insets;
        });
        ViewCompat.requestApplyInsets(root);
    }

    private void initMap() {
        mapView = new MapView(this);
        ((FrameLayout) findViewById(R.id.transfer_point_maplayout))
                .addView(mapView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        tencentMap = mapView.getMap();
        // Map type and disabled gestures are SDK settings; zoom 16 matches the zoom used after a
        // location fix.
        tencentMap.setMapType(1000);
        tencentMap.getUiSettings().setZoomControlsEnabled(false);
        tencentMap.getUiSettings().setCompassEnabled(false);
        tencentMap.getUiSettings().setRotateGesturesEnabled(false);
        tencentMap.getUiSettings().setTiltGesturesEnabled(false);
        // Marks the initial positioning as programmatic so it is not taken as a user drag.
        cameraState.onProgrammaticMove();
        tencentMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toTencent(mapCenter), 16));
        tencentMap.setOnCameraChangeListener(new TencentMap.OnCameraChangeListener() {
            @Override public void onCameraChange(CameraPosition position) {
                // When cameraState reports a user-driven move, the pending search and location are
                // cancelled. The box is cleared under changingSearch so the watcher does not start
                // a search, and the list is invalidated until the camera settles.
                if (cameraState.onCameraChange(position.getTriggers())) {
                    userInteracted = true;
                    stopLocation();
                    handler.removeCallbacks(searchTask);
                    changingSearch = true;
                    searchView.setText("");
                    changingSearch = false;
                    KeyboardUtils.hideSoftInput(TransferPointActivity.this);
                    invalidateSelection();
                    showStatus(R.string.transfer_point_loading);
                }
            }
            @Override public void onCameraChangeFinished(CameraPosition position) {
                // The center is updated after every move, programmatic or not. A nearby reload
                // happens only when cameraState asks for one.
                mapCenter = toBd09(position.target);
                if (cameraState.onCameraChangeFinished()) {
                    loadNearby(mapCenter, null);
                }
            }
        });
    }

    private void search(String keyword) {
        // Searches are ignored while a drag is in progress; the drag's own reload follows when it
        // ends.
        if (destroyed || cameraState.isGestureMoving()) {
            return;
        }
        if (keyword.isEmpty()) {
            loadNearby(mapCenter, null);
            return;
        }
        invalidateSelection();
        showStatus(R.string.transfer_point_searching);
        // Captured after invalidateSelection has bumped the counter, so this request owns the
        // newest generation.
        final int request = queryGeneration;
        mapSearch.searchPoi(keyword, new TencentMapSearch.PoiCallback() {
            @Override public void onSuccess(List<MapPoi> result) {
                runOnUiThread(() -> {
                    if (!isCurrent(request)) return;
                    displayPlaces(result, null);
                });
            }

            @Override public void onFailure(String message) {
                runOnUiThread(() -> {
                    if (!isCurrent(request)) return;
                    showStatus(R.string.transfer_point_retry);
                });
            }
        });
    }

    /**
     * Reverse geocodes center and shows the result list. With initialSelection null, a center
     * placeholder leads and is preselected; otherwise the given selection leads and stays
     * preselected.
     */
    private void loadNearby(MapCoordinate center, MapPoi initialSelection) {
        if (destroyed || !MapCoordinateUtils.isValid(center)) {
            return;
        }
        invalidateSelection();
        showStatus(R.string.transfer_point_loading);
        final int request = queryGeneration;
        mapSearch.reverseGeocode(center, new TencentMapSearch.AddressCallback() {
            @Override
            public void onSuccess(MapAddress address) {
                runOnUiThread(() -> {
                    if (!isCurrent(request)) return;
                    List<MapPoi> nearby = new ArrayList<>();
                    if (initialSelection != null) {
                        nearby.add(initialSelection);
                    }
                    // An empty formatted address falls back to a generic center label for the
                    // name, while the address stays empty.
                    String formatted = address.getAddress();
                    String name = TextUtils.isEmpty(formatted)
                            ? getString(R.string.transfer_point_center) : formatted;
                    MapPoi centerPlace = new MapPoi("map-center", name,
                            formatted, center);
                    if (initialSelection == null) {
                        nearby.add(centerPlace);
                    }
                    // 逆地理编码得到的周边地点追加在列表之后
                    nearby.addAll(address.getNearbyPois());
                    displayPlaces(nearby, initialSelection == null
                            ? centerPlace : initialSelection);
                });
            }

            @Override
            public void onFailure(String message) {
                runOnUiThread(() -> {
                    if (!isCurrent(request)) return;
                    // On failure a preset selection is still shown alone so it can be confirmed;
                    // otherwise the status row offers a retry tap.
                    if (initialSelection != null) {
                        List<MapPoi> fallback = new ArrayList<>();
                        fallback.add(initialSelection);
                        displayPlaces(fallback, initialSelection);
                        Toast.makeText(TransferPointActivity.this,
                                "附近地点加载失败，可确认原地点或重新搜索",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        showStatus(R.string.transfer_point_retry);
                    }
                });
            }
        });
    }

    /**
     * Bumping queryGeneration here is what makes every in-flight search or geocode stale; confirm
     * stays disabled until new results pick something.
     */
    private void invalidateSelection() {
        queryGeneration++;
        selected = null;
        confirmButton.setEnabled(false);
        adapter.notifyDataSetChanged();
    }

    private boolean isCurrent(int generation) {
        return !destroyed && generation == queryGeneration;
    }

    /**
     * The empty text is set each time, but the status row is only visible when the result list is
     * empty. Confirm is enabled only when a preferred place was given.
     */
    private void displayPlaces(List<MapPoi> result, MapPoi preferred) {
        places.clear();
        places.addAll(result);
        selected = preferred;
        adapter.notifyDataSetChanged();
        placeList.scrollToPosition(0);
        statusView.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
        statusView.setText(R.string.transfer_point_empty);
        confirmButton.setEnabled(selected != null);
    }

    private void showStatus(int text) {
        statusView.setText(text);
        statusView.setVisibility(View.VISIBLE);
    }

    private void selectPlace(MapPoi place) {
        handler.removeCallbacks(searchTask);
        // Also bumps the generation, so a search or geocode still in flight cannot replace the
        // list and the user's pick.
        queryGeneration++;
        userInteracted = true;
        stopLocation();
        // Index of the previous pick, or -1 if it is absent, so only the two affected rows are
        // rebound through the selection payload.
        int oldIndex = places.indexOf(selected);
        selected = place;
        mapCenter = place.getCoordinate();
        cameraState.onProgrammaticMove();
        // The camera moves under onProgrammaticMove so this jump is not treated as a drag that
        // would clear the selection.
        tencentMap.moveCamera(CameraUpdateFactory.newLatLng(toTencent(mapCenter)));
        int newIndex = places.indexOf(place);
        if (oldIndex >= 0 && oldIndex != newIndex) {
            adapter.notifyItemChanged(oldIndex, PlaceAdapter.SELECTION_CHANGED);
        }
        if (newIndex >= 0) {
            adapter.notifyItemChanged(newIndex, PlaceAdapter.SELECTION_CHANGED);
        }
        confirmButton.setEnabled(true);
        searchView.clearFocus();
        KeyboardUtils.hideSoftInput(this);
    }

    private void commitSelection() {
        // Refuses while a drag is in progress, since the list may be about to be invalidated.
        if (selected == null || !MapCoordinateUtils.isValid(selected.getCoordinate())
                || cameraState.isGestureMoving()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("name", selected.getName());
        intent.putExtra("address", selected.getAddress());
        // Returned coordinates are the ones stored in the MapPoi, in the same system as mapCenter.
        intent.putExtra("lat_point", selected.getCoordinate().getLatitude());
        intent.putExtra("lon_point", selected.getCoordinate().getLongitude());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Either fine or coarse permission is enough to start location.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void locate() {
        if (!hasLocationPermission()) {
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            }, LOCATION_PERMISSION);
            return;
        }
        // An explicit locate tap clears userInteracted so its fix is allowed to move the map.
        userInteracted = false;
        startLocation();
    }

    private void startLocation() {
        // Stopping first bumps locationGeneration, so the captured value belongs only to this new
        // controller.
        stopLocation();
        final int request = locationGeneration;
        locateButton.setEnabled(false);
        locationController = new TencentLocationController(this,
                new TencentLocationController.Listener() {
                    @Override public void onLocation(MapCoordinate formatted,
                                                     MapCoordinate original, TencentLocation raw) {
                        runOnUiThread(() -> {
                            // A fix is used only if the activity is alive, the user has not
                            // interacted since, no newer start or stop happened, and the
                            // coordinate is valid.
                            if (destroyed || userInteracted || request != locationGeneration
                                    || !MapCoordinateUtils.isValid(formatted)) {
                                return;
                            }
                            stopLocation();
                            // The fix is cached application-wide, which is where onCreate reads
                            // its fallback center.
                            BusApplication.getInstance().setCurrentLatlng(formatted);
                            handler.removeCallbacks(searchTask);
                            changingSearch = true;
                            searchView.setText("");
                            changingSearch = false;
                            mapCenter = formatted;
                            cameraState.onProgrammaticMove();
                            // Re-centers at zoom 16, then reloads nearby places with the center
                            // placeholder preselected.
                            tencentMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    toTencent(mapCenter), 16));
                            loadNearby(mapCenter, null);
                        });
                    }

                    @Override public void onError(int code, String reason) {
                        runOnUiThread(() -> {
                            if (destroyed || userInteracted || request != locationGeneration) {
                                return;
                            }
                            stopLocation();
                            Toast.makeText(TransferPointActivity.this,
                                    R.string.transfer_point_location_failed,
                                    Toast.LENGTH_SHORT).show();
                        });
                    }
                });
        locationController.start();
        handler.postDelayed(locationTimeout, 12_000);
    }

    private void stopLocation() {
        // Increments even with no running controller, which invalidates any queued onLocation or
        // onError callback.
        locationGeneration++;
        handler.removeCallbacks(locationTimeout);
        if (locationController != null) {
            locationController.stop();
            locationController = null;
        }
        // locateButton can be null here, because onStop or onDestroy may run before onCreate has
        // found the views.
        if (locateButton != null) {
            locateButton.setEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != LOCATION_PERMISSION) {
            return;
        }
        // Permission is re-checked, not read from grantResults, so a grant of either location
        // permission counts.
        if (hasLocationPermission()) {
            locate();
        } else {
            Toast.makeText(this, R.string.transfer_point_location_denied,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The map SDK takes the coordinate system produced by bd09ToGcj02, so every camera call goes
     * through here.
     */
    private LatLng toTencent(MapCoordinate coordinate) {
        MapCoordinate gcj = MapCoordinateUtils.bd09ToGcj02(coordinate);
        return new LatLng(gcj.getLatitude(), gcj.getLongitude());
    }

    /**
     * Inverse of toTencent; it turns a camera target back into mapCenter's system.
     */
    private MapCoordinate toBd09(LatLng latLng) {
        return MapCoordinateUtils.gcj02ToBd09(new MapCoordinate(
                latLng.getLatitude(), latLng.getLongitude()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Without a selection, only the center is saved; onCreate then restores that center and
        // reloads nearby places.
        outState.putSerializable("mapCenter", mapCenter);
        if (selected != null) {
            outState.putSerializable("selectedCoordinate", selected.getCoordinate());
            outState.putString("selectedName", selected.getName());
            outState.putString("selectedAddress", selected.getAddress());
        }
        super.onSaveInstanceState(outState);
    }

    @Override protected void onStart() {
        super.onStart();
        if (mapView != null) mapView.onStart();
    }

    @Override protected void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    @Override protected void onPause() {
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override protected void onStop() {
        // Location stops when the screen leaves view; it is not restarted automatically on return.
        stopLocation();
        if (mapView != null) mapView.onStop();
        super.onStop();
    }

    @Override protected void onDestroy() {
        destroyed = true;
        // Drops both the debounced search and the location timeout before releasing the search
        // client and map.
        handler.removeCallbacksAndMessages(null);
        stopLocation();
        if (mapSearch != null) mapSearch.destroy();
        if (mapView != null) mapView.onDestroy();
        tencentMap = null;
        super.onDestroy();
    }

    /**
     * Caches the row views of one list item.
     */
    private static class PlaceHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;
        final ImageView checked;

        PlaceHolder(View view) {
            super(view);
            name = view.findViewById(R.id.transfer_point_place_name);
            address = view.findViewById(R.id.transfer_point_place_address);
            checked = view.findViewById(R.id.transfer_point_place_checked);
        }
    }

    private class PlaceAdapter
            extends RecyclerView.Adapter<PlaceHolder> {
        /**
         * Payload marking a rebind that only flips the check mark and selected state.
         */
        private static final String SELECTION_CHANGED = "selection";

        @Override public PlaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlaceHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_transfer_point, parent, false));
        }

        @Override public int getItemCount() {
            return places.size();
        }

        @Override
        public void onBindViewHolder(PlaceHolder holder, int position, List<Object> payloads) {
            // Payload rebinds skip the text and click rebinding; other updates fall through to a
            // full bind.
            if (payloads.contains(SELECTION_CHANGED)) {
                bindSelection(holder, places.get(position));
                return;
            }
            onBindViewHolder(holder, position);
        }

        @Override public void onBindViewHolder(PlaceHolder holder, int position) {
            MapPoi place = places.get(position);
            holder.name.setText(place.getName());
            holder.address.setText(place.getAddress());
            bindSelection(holder, place);
            // The click captures this row's MapPoi, so the selection is that object itself.
            holder.itemView.setOnClickListener(v -> selectPlace(place));
        }

        private void bindSelection(PlaceHolder holder, MapPoi place) {
            // Identity comparison: a restored selection only shows checked because loadNearby puts
            // that same object into places.
            holder.checked.setVisibility(place == selected ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setSelected(place == selected);
        }
    }
}
