// Stand-in for the AMap SDK's AMapNaviListener: what the navigation reports (init, route calculated or
// not).
package com.amap.api.navi;

public interface AMapNaviListener {
    void onInitNaviFailure();

    void onInitNaviSuccess();

    void onCalculateRouteSuccess(int[] ids);

    void onCalculateRouteFailure(int errorInfo);
}
