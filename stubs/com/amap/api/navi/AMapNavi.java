// Stand-in for the AMap SDK's AMapNavi: one navigation at a time. Init and route calculation answer
// on the main thread to the listeners. A route is the straight line from start to end; it fails with 1
// when a point is not a valid coordinate, and a walk fails with 2 when longer than 100 km. startNavi
// starts guidance on the calculated route, stopNavi stops it, destroy ends the instance.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    private static final int ERROR_POINT = 1;
    private static final int ERROR_TOO_FAR = 2;
    private static final double MAX_WALK = 100000;
    private static AMapNavi instance;
    private List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private Handler handler = new Handler(Looper.getMainLooper());
    private int routeId;
    // 当前路线：起点、终点，算路成功前为空
    private NaviLatLng[] route;
    // 正在导航的类型，0 为未导航
    private int naviType;

    private AMapNavi() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
                    listener.onInitNaviSuccess();
                }
            }
        });
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        listeners.add(listener);
    }

    public void calculateDriveRoute(NaviLatLng from, NaviLatLng to) {
        calculate(from, to, Double.MAX_VALUE);
    }

    public void calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        calculate(from, to, MAX_WALK);
    }

    private void calculate(final NaviLatLng from, final NaviLatLng to, final double maxLength) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int error = 0;
                if (!valid(from) || !valid(to)) {
                    error = ERROR_POINT;
                } else if (AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude()),
                        new LatLng(to.getLatitude(), to.getLongitude())) > maxLength) {
                    error = ERROR_TOO_FAR;
                }
                route = error == 0 ? new NaviLatLng[]{from, to} : null;
                routeId++;
                for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
                    if (error == 0) {
                        listener.onCalculateRouteSuccess(new int[]{routeId});
                    } else {
                        listener.onCalculateRouteFailure(error);
                    }
                }
            }
        });
    }

    private static boolean valid(NaviLatLng p) {
        return Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180;
    }

    public void startNavi(int type) {
        if (route != null) {
            naviType = type;
        }
    }

    public void stopNavi() {
        naviType = 0;
    }

    public void destroy() {
        stopNavi();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
