// Stand-in for the AMap SDK's BitmapDescriptorFactory: makes a descriptor from a drawable resource; the
// map view loads and draws it.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
