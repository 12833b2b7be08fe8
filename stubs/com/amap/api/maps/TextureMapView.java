// Stand-in for the AMap SDK's TextureMapView: a blank map surface (no tiles) holding one AMap. It
// draws the markers and the my-location point where the camera puts them (Web Mercator, 256 dp tiles),
// hands a tap on a marker to the map and places the open info window above its marker. The camera is
// kept across onSaveInstanceState / onCreate.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;

public class TextureMapView extends FrameLayout {
    private static final String KEY_CAMERA = "amap_camera";
    private AMap map;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View infoWindow;
    Marker infoMarker;

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        map = new AMap(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
        if (camera != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
    }

    // 没有瓦片要加载，恢复和暂停无事可做
    public void onResume() {
    }

    /**
     * Both lifecycle calls are empty in this stub, whereas the SDK's map view resumes and pauses
     * its map rendering in onResume and onPause.
     */
    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDoubleArray(KEY_CAMERA, new double[]{map.target.latitude, map.target.longitude, map.zoom});
    }

    public AMap getMap() {
        return map;
    }

    void showInfoWindow(Marker marker, View window) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = window;
        infoMarker = window == null ? null : marker;
        if (window != null) {
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    // 经纬度 -> 屏幕像素（相机中心在视图中央）
    private float[] toScreen(LatLng p) {
        double[] w = world(p);
        double[] c = world(map.target);
        return new float[]{(float) (w[0] - c[0] + getWidth() / 2.0), (float) (w[1] - c[1] + getHeight() / 2.0)};
    }

    private double[] world(LatLng p) {
        double size = worldSize();
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return new double[]{(p.longitude + 180) / 360 * size,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size};
    }

    private double worldSize() {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.zoom);
    }

    private Drawable icon(BitmapDescriptor descriptor) {
        return descriptor == null ? null : getContext().getDrawable(descriptor.getResId());
    }

    // 图标范围：标记以底边中点对准位置，定位点以中心对准
    private Rect bounds(Drawable icon, float[] p, boolean centred) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        int w = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : size;
        int h = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : size;
        int left = (int) p[0] - w / 2;
        int top = centred ? (int) p[1] - h / 2 : (int) p[1] - h;
        return new Rect(left, top, left + w, top + h);
    }

    private void drawIcon(Canvas canvas, Drawable icon, Rect r, int color) {
        if (icon != null) {
            icon.setBounds(r);
            icon.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), r.width() / 2f, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.markers) {
            Drawable icon = icon(marker.getIcon());
            drawIcon(canvas, icon, bounds(icon, toScreen(marker.getPosition()), false), Color.RED);
        }
        if (map.myLocation != null) {
            float[] p = toScreen(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            MyLocationStyle style = map.myLocationStyle;
            Drawable icon = null;
            if (style != null) {
                // 精度圈：米换成像素
                double metre = worldSize() / (2 * Math.PI * 6371000 * Math.cos(Math.toRadians(map.myLocation.getLatitude())));
                float radius = (float) (map.myLocation.getAccuracy() * metre);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(style.getRadiusFillColor());
                canvas.drawCircle(p[0], p[1], radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(style.getStrokeWidth());
                paint.setColor(style.getStrokeColor());
                canvas.drawCircle(p[0], p[1], radius, paint);
                icon = icon(style.getMyLocationIcon());
            }
            drawIcon(canvas, icon, bounds(icon, p, true), Color.BLUE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null) {
            float[] p = toScreen(infoMarker.getPosition());
            Rect r = bounds(icon(infoMarker.getIcon()), p, false);
            int w = infoWindow.getMeasuredWidth();
            int h = infoWindow.getMeasuredHeight();
            infoWindow.layout((int) p[0] - w / 2, r.top - h, (int) p[0] - w / 2 + w, r.top);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures do nothing in this stub: every touch event is consumed, and only a finger lift
        // over a clickable marker has an effect. The SDK's map view pans, zooms and rotates the
        // map on drag, pinch and twist.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 最后画的标记在最上面，先看它
            for (int i = map.markers.size() - 1; i >= 0; i--) {
                Marker marker = map.markers.get(i);
                Rect r = bounds(icon(marker.getIcon()), toScreen(marker.getPosition()), false);
                if (marker.isClickable() && r.contains((int) event.getX(), (int) event.getY())) {
                    map.markerClicked(marker);
                    break;
                }
            }
        }
        return true;
    }
}
