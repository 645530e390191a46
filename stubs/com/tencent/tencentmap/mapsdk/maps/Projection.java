// Stand-in for the Tencent map SDK's Projection: a linear mapping around the camera target, 256 dp
// per 360 degrees of longitude at zoom 0, doubling per zoom level; latitude stretched by 1/cos(lat).
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public final class Projection {
    private final MapView view;
    private final CameraPosition camera;

    Projection(MapView view, CameraPosition camera) {
        this.view = view;
        this.camera = camera;
    }

    private double pxPerDegree() {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom) / 360;
    }

    private double latScale() {
        return Math.cos(Math.toRadians(camera.target.latitude));
    }

    public LatLng fromScreenLocation(Point point) {
        double k = pxPerDegree();
        return new LatLng(camera.target.latitude - (point.y - view.getHeight() / 2.0) / k * latScale(),
                camera.target.longitude + (point.x - view.getWidth() / 2.0) / k);
    }

    Point toScreenLocation(LatLng latLng) {
        double k = pxPerDegree();
        return new Point((int) Math.round(view.getWidth() / 2.0 + (latLng.longitude - camera.target.longitude) * k),
                (int) Math.round(view.getHeight() / 2.0 - (latLng.latitude - camera.target.latitude) * k / latScale()));
    }
}
