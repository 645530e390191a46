// Stand-in for the Tencent map SDK's TencentMap (the engine does not load here): keeps markers,
// polylines, the camera and my-location fix for MapView to draw, and calls the listeners the app sets.
// Test hooks: performMarkerClick(Marker), getMarkers(), getPolylines().
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinished(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final CameraPosition.Trigger[] BY_CODE = new CameraPosition.Trigger[0];
    private static final CameraPosition.Trigger[] BY_GESTURE = {CameraPosition.Trigger.GESTURE};

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private volatile CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, BY_CODE);
    private float minZoom = 3;
    private float maxZoom = 20;

    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    Location myLocation;
    Marker infoMarker;
    View infoView;

    TencentMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
    }

    public void setMinZoomLevel(int zoom) {
        minZoom = zoom;
    }

    public void setMaxZoomLevel(int zoom) {
        maxZoom = zoom;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(view, camera);
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = Float.isNaN(update.zoom) ? camera.zoom : update.zoom;
        setCamera(target, zoom, BY_CODE);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinished(camera);
        }
    }

    // 无动画：立即到位
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void setCamera(LatLng target, float zoom, CameraPosition.Trigger[] triggers) {
        camera = new CameraPosition(target, Math.max(minZoom, Math.min(maxZoom, zoom)), triggers);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
        redraw();
    }

    /** A drag by (dx, dy) pixels moves the centre the other way. */
    void drag(float dx, float dy) {
        Point centre = new Point(Math.round(view.getWidth() / 2f + dx), Math.round(view.getHeight() / 2f + dy));
        setCamera(getProjection().fromScreenLocation(centre), camera.zoom, BY_GESTURE);
    }

    void dragEnd() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinished(camera);
        }
    }

    /** A tap hits the nearest clickable marker within 16 dp, else the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        double best = 16 * view.getResources().getDisplayMetrics().density;
        Marker hit = null;
        for (Marker marker : markers) {
            Point p = projection.toScreenLocation(marker.getPosition());
            double d = Math.hypot(p.x - x, p.y - y);
            if (marker.isVisible() && marker.isClickable() && d <= best) {
                best = d;
                hit = marker;
            }
        }
        if (hit != null) {
            performMarkerClick(hit);
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    /** Test hook: a tap on the marker. An unconsumed click opens the marker's info window. */
    public void performMarkerClick(Marker marker) {
        if (marker.isRemoved() || !marker.isVisible() || !marker.isClickable()) {
            return;
        }
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Called once the view is attached and laid out. */
    public void addOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        view.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    /** Turning my-location on activates the location source; its fixes are drawn as a dot. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled || locationSource == null) {
            return;
        }
        myLocationEnabled = enabled;
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    redraw();
                }
            });
        } else {
            locationSource.deactivate();
            myLocation = null;
            redraw();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    /**
     * Returns nothing, unlike the SDK, whose addPolyline gives back a Polyline handle that can be
     * changed or removed later; here only clearAllOverlays takes a line off.
     */
    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        redraw();
    }

    public void clearAllOverlays() {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        polylines.clear();
        redraw();
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<PolylineOptions> getPolylines() {
        return polylines;
    }

    // 以下供 Marker 调用
    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        markers.remove(marker);
        redraw();
    }

    /** The adapter's window (or contents), else the title; nothing when disabled or empty. */
    public void showInfoWindow(Marker marker) {
        if (marker.isRemoved() || !marker.isInfoWindowEnable()) {
            return;
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && marker.getTitle() != null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            title.setBackgroundColor(Color.WHITE);
            window = title;
        }
        if (infoMarker != null) {
            hideInfoWindow(infoMarker);
        }
        if (window != null) {
            infoMarker = marker;
            infoView = window;
            view.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void hideInfoWindow(Marker marker) {
        if (marker == infoMarker) {
            view.removeView(infoView);
            infoMarker = null;
            infoView = null;
        }
    }

    public void redraw() {
        view.requestLayout();
        view.invalidate();
    }
}
