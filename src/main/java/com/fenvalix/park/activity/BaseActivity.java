/*
 * Base for navigation screens: it registers itself with the shared navigation instance in
 * onCreate, forwards lifecycle calls to the map view, and on destroy stops guidance and releases
 * the instance. Subclasses must assign mAMapNaviView in their own onCreate after calling super,
 * since onResume, onPause and onDestroy use it without a null check. Init and route results arrive
 * as listener calls; the success callbacks here are empty hooks for subclasses, failures show a
 * toast.
 */
package com.fenvalix.park.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;

/**
 * 导航页面基类：子类在 onCreate 里设置 mAMapNaviView，初始化成功后算路，算路成功后开始导航
 */
public class BaseActivity extends Activity implements AMapNaviListener, AMapNaviViewListener {
    protected AMapNaviView mAMapNaviView;
    protected AMapNavi mAMapNavi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken with the application context, so the shared instance does not hold this activity.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAMapNaviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAMapNaviView.onDestroy();
        // Guidance is stopped before the instance is destroyed.
        mAMapNavi.stopNavi();
        mAMapNavi.destroy();
    }

    @Override
    public void onInitNaviFailure() {
        Toast.makeText(this, "导航初始化失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onCalculateRouteSuccess(int[] ids) {
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        Toast.makeText(this, "路线规划失败:" + errorInfo, Toast.LENGTH_SHORT).show();
    }

    //点击导航界面的退出
    @Override
    public void onNaviCancel() {
        finish();
    }
}
