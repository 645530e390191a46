// Stand-in for the Tencent map SDK's Marker: a point on the stand-in map (TencentMap) with tag,
// visibility, clickability and an info window.
package com.tencent.tencentmap.mapsdk.maps.model;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

public final class Marker {
    private final TencentMap map;
    private final MarkerOptions options;
    private boolean visible = true;
    private boolean clickable = true;
    private boolean removed;

    public Marker(TencentMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    /**
     * The position comes straight from the options, and this stub has no setPosition, so a marker
     * cannot be moved after it is added, unlike the SDK's Marker.
     */
    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public Object getTag() {
        return options.getTag();
    }

    public boolean isInfoWindowEnable() {
        return options.isInfoWindowEnable();
    }

    // 只画圆点，图标不影响显示
    public void setIcon(BitmapDescriptor icon) {
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        map.redraw();
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            map.removeMarker(this);
        }
    }
}
