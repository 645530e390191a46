/*
 * Tracks whether the map camera is being moved by a user gesture, and reports only transitions.
 * The first gesture-triggered change returns true, and so does the finish that follows a gesture;
 * repeats return false. A programmatic move clears the flag without reporting it.
 */
package com.talratix.bus.map.search;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

public final class PointPickerCameraState {

    private boolean gestureMoving;

    /**
     * Any GESTURE entry in the array counts. A null array or one without GESTURE leaves the flag
     * unchanged and returns false.
     */
    public boolean onCameraChange(CameraPosition.Trigger[] triggers) {
        if (triggers == null) {
            return false;
        }
        for (CameraPosition.Trigger trigger : triggers) {
            if (trigger == CameraPosition.Trigger.GESTURE) {
                boolean movementChanged = !gestureMoving;
                gestureMoving = true;
                return movementChanged;
            }
        }
        return false;
    }

    public boolean onCameraChangeFinished() {
        boolean wasGestureMoving = gestureMoving;
        gestureMoving = false;
        return wasGestureMoving;
    }

    public void onProgrammaticMove() {
        gestureMoving = false;
    }

    public boolean isGestureMoving() {
        return gestureMoving;
    }
}
