/*
 * Places one marker on an AMap and supplies its info window. tag picks between a destination
 * marker (tag 1) and a parking marker (any other tag). For a parking marker, addToMap also
 * installs a click listener that shows and hides the info window on alternate taps. getInfoWindow
 * then fills a park-info layout from parkInfoBean, with a bundled price page in a WebView.
 * zoomToSpan centres the camera on the same point at zoom 17.
 */
package com.fenvalix.park.mapclazz;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.fenvalix.park.R;
import com.fenvalix.park.bean.ParkInfoBean;

public class PoiOverlay implements AMap.InfoWindowAdapter{

	private AMap mAMap;
	private LatLonPoint latLonPoint;
	private Context context;
	/**
	 * 1 means destination and any other value means parking; it is set only in the constructor and
	 * read by addToMap, getInfoWindow and getMarkerOptions.
	 */
	private int tag;
	private ParkInfoBean parkInfoBean;
	/**
	 * Toggle state for the parking marker's info window; true means the next tap shows it.
	 */
	private boolean isClick=true;
	private Marker marker_des,marker_park;

	public PoiOverlay(Context mContex,AMap amap,LatLonPoint point,ParkInfoBean mParkInfoBean,int mtag) {
		mAMap = amap;
		latLonPoint=point;
		context=mContex;
		tag=mtag;
		parkInfoBean=mParkInfoBean;
	}

	/**
	 * 添加Marker到地图中。
	 */
	public void addToMap() {
		if (tag==1){
			marker_des= mAMap.addMarker(getMarkerOptions());
			// The adapter is set on the whole map, so getInfoWindow serves every marker on it, not
			// only this one.
			mAMap.setInfoWindowAdapter(this);
			marker_des.setClickable(false);
			marker_des.setTitle("目的地");
		}else {
			marker_park= mAMap.addMarker(getMarkerOptions());
			mAMap.setInfoWindowAdapter(this);
			// This listener is map-wide: taps on any marker reach it but only marker_park is
			// toggled, and returning true consumes every tap.
			mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					if (marker.equals(marker_park)){
						// isClick starts true. The first tap shows the window; the second tap
						// hides it.
						if (isClick){
							marker_park.showInfoWindow();
							isClick=false;
						}else {
							marker_park.hideInfoWindow();
							isClick=true;
						}
					}
					return true;
				}
			});
		}
	}
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow=null;
		if (tag==1){
			infoWindow = LayoutInflater.from(context).inflate(R.layout.marker_title, null);
			TextView xt_title= (TextView) infoWindow.findViewById(R.id.xt_title);
			String title=marker.getTitle();
			// Only an empty title is replaced with the destination label; a non-empty title leaves
			// the layout's own text untouched.
			if (TextUtils.isEmpty(title)){
				xt_title.setText("目的地");
			}
		}else {
			infoWindow= LayoutInflater.from(context).inflate(R.layout.item_parkinfo,null);
			TextView xt_parknum=(TextView) infoWindow.findViewById(R.id.xt_parknum);
			TextView xt_parkaddr=(TextView)infoWindow.findViewById(R.id.xt_parkaddr);
			WebView web = (WebView)infoWindow.findViewById(R.id.webview);
			xt_parknum.setText(parkInfoBean.getParknum());
			xt_parkaddr.setText(parkInfoBean.getParkadress());
			// The price scale becomes the value query parameter of the bundled asset page, and
			// JavaScript is enabled after loadUrl is issued.
			web.loadUrl("file:///android_asset/price.html?value=" + parkInfoBean.getPrice_scale());
			web.getSettings().setJavaScriptEnabled(true);

		}
		return  infoWindow;
	}

	public void removeFromMap() {

	}

	/**
	 * 移动镜头到当前的视角。
	 */
	public void zoomToSpan() {
		try {
			if (mAMap != null ) {

				// Any throwable, including a null latLonPoint, is caught and printed, leaving the
				// camera where it was.
				mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(latLonPoint.getLatitude(),latLonPoint.getLongitude()), 17));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * 生成Marker的Option。
	 * @return Marker生成器。
	 */
	private MarkerOptions getMarkerOptions() {
		MarkerOptions options=new MarkerOptions();
		options.position(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()));
		// Icon follows the same tag rule: 1 gets the destination icon and any other value the
		// parking icon.
		if (tag==1){
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_position_dis));
		}else {
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_position_park));
		}
		return options;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Never consulted here, because getInfoWindow returns a view for both tags.
		return null;
	}
}
