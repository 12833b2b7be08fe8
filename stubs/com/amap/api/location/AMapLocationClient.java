// Stand-in for the AMap SDK's AMapLocationClient: continuous location on the device. Every 2 s from
// startLocation until stopLocation it hands the newest last-known fix of Android's LocationManager to
// its listener on the main thread (error code 0), or an error code and text when there is none (4) or
// location permission is missing (12).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final long INTERVAL = 2000;
    private Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(12, "缺少定位权限", e.getMessage());
        }
        if (best == null) {
            return new AMapLocation(4, "暂无定位结果", "设备还没有任何位置");
        }
        return new AMapLocation(best);
    }
}
