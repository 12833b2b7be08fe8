// Stand-in for the AMap SDK's AMapNaviViewListener: the navigation view's exit button.
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviCancel();
}
