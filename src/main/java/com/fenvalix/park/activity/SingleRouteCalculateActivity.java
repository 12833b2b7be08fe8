/*
 * Driving-route screen: reads start and end coordinates from the Intent, then, through
 * BaseActivity's callbacks, plans a route once navigation init succeeds and starts guidance once
 * the route succeeds.
 */
package com.fenvalix.park.activity;

import android.os.Bundle;

import com.amap.api.navi.model.NaviLatLng;
import com.fenvalix.park.R;

/**
 * 驾车路径规划算路，从用户位置到车场，算路成功后开始导航
 */
public class SingleRouteCalculateActivity extends BaseActivity {
    /**
     * Missing extras become 0.
     */
    double user_lat, user_lon, des_lat, des_lon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_navi);
        user_lat = getIntent().getDoubleExtra("user_lat", 0);
        user_lon = getIntent().getDoubleExtra("user_lon", 0);
        des_lat = getIntent().getDoubleExtra("des_lat", 0);
        des_lon = getIntent().getDoubleExtra("des_lon", 0);
        // Assigned here because BaseActivity's onResume uses it right after onCreate.
        mAMapNaviView = findViewById(R.id.navi_view);
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(this);
        mAMapNaviView.setNaviMode(1);
    }

    @Override
    public void onInitNaviSuccess() {
        super.onInitNaviSuccess();
        // NaviLatLng takes latitude first, then longitude.
        mAMapNavi.calculateDriveRoute(new NaviLatLng(user_lat, user_lon), new NaviLatLng(des_lat, des_lon));
    }

    @Override
    public void onCalculateRouteSuccess(int[] ids) {
        //算路成功
        super.onCalculateRouteSuccess(ids);
        // Reached only after a route exists, so guidance never starts without one.
        mAMapNavi.startNavi(1);
    }
}
