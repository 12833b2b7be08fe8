/*
 * Plans a walking route between two coordinates passed in the Intent and starts navigation once
 * the route is calculated. The view is set up in onCreate. When the navigation engine reports that
 * it is ready, a route from the des point to the park point is calculated, and success of that
 * calculation starts navigation.
 */
package com.fenvalix.park.activity;

import android.os.Bundle;

import com.amap.api.navi.model.NaviLatLng;
import com.fenvalix.park.R;

/**
 * 步行路径规划算路，算路成功后开始导航
 */
public class WalkRouteCalculateActivity extends BaseActivity {
	double des_lat,des_lon,park_lat,park_lon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_navi);
		// Any missing extra becomes 0, which puts that point at latitude or longitude 0.
		des_lat=getIntent().getDoubleExtra("des_lat",0);
		des_lon=getIntent().getDoubleExtra("des_lon",0);
		park_lat=getIntent().getDoubleExtra("park_lat",0);
		park_lon=getIntent().getDoubleExtra("park_lon",0);
		mAMapNaviView = findViewById(R.id.navi_view);
		mAMapNaviView.onCreate(savedInstanceState);
		mAMapNaviView.setAMapNaviViewListener(this);
		mAMapNaviView.setNaviMode(1);
	}
	@Override
	public void onInitNaviSuccess() {
		super.onInitNaviSuccess();
		NaviLatLng des_latlng=new NaviLatLng(des_lat,des_lon);
		NaviLatLng park_latlng=new NaviLatLng(park_lat,park_lon);
		mAMapNavi.calculateWalkRoute(des_latlng,park_latlng);
	}

	@Override
	public void onCalculateRouteSuccess(int[] ids) {
		//算路成功
		super.onCalculateRouteSuccess(ids);
		mAMapNavi.startNavi(1);
	}
}
