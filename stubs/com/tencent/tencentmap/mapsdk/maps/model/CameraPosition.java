// Stand-in for the Tencent map SDK's CameraPosition: target, zoom and what moved the camera.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class CameraPosition {
    public enum Trigger { GESTURE }

    public final LatLng target;
    public final float zoom;
    private final Trigger[] triggers;

    public CameraPosition(LatLng target, float zoom, Trigger[] triggers) {
        this.target = target;
        this.zoom = zoom;
        this.triggers = triggers;
    }

    /** GESTURE when a drag moved the camera; empty for moves made by code. */
    public Trigger[] getTriggers() {
        return triggers;
    }
}
