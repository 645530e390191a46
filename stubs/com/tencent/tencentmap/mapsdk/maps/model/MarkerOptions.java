// Stand-in for the Tencent map SDK's MarkerOptions. Kept: position, title, tag, info window on/off;
// icon, z-index, anchor and info window offset have no effect on the stand-in map's dots.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;
    private Object tag;
    private boolean infoWindowEnable = true;

    public MarkerOptions() {
    }

    public MarkerOptions(LatLng position) {
        this.position = position;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public MarkerOptions infoWindowEnable(boolean enable) {
        this.infoWindowEnable = enable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions infoWindowOffset(int x, int y) {
        return this;
    }

    /**
     * Ignored: this map always adds the info window to MapView as a child View, whereas in the SDK
     * this switch decides whether the window is shown as a live view.
     */
    public MarkerOptions viewInfoWindow(boolean viewInfoWindow) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }
}
