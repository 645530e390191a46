// Stand-in for the Tencent map SDK's LocationSource: the map activates it when my-location is
// turned on and the source pushes fixes back through OnLocationChangedListener.
package com.tencent.tencentmap.mapsdk.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
