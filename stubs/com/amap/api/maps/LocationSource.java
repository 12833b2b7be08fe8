// Stand-in for the AMap SDK's LocationSource: what the map asks for fixes when my-location is switched
// on (activate) and off (deactivate); the source hands each fix to the map's listener.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
