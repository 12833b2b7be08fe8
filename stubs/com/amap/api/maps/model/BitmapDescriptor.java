// Stand-in for the AMap SDK's BitmapDescriptor: names the drawable resource a marker or the
// my-location point is drawn with.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
