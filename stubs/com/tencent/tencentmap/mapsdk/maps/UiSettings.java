// Stand-in for the Tencent map SDK's UiSettings. Only the drag/tap switch matters to the stand-in map;
// it has no zoom buttons, compass, rotation or tilt.
package com.tencent.tencentmap.mapsdk.maps;

public final class UiSettings {
    boolean gesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }
}
