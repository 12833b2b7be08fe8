/*
 * Adds two markers from one ParkInfoBean: a parking marker at the end coordinates and a
 * destination marker at the des coordinates. It also sets this object as the map's info-window
 * adapter. A tap toggles the parking marker's info window, which shows the park number, the
 * address and a price page. removeFromMap removes both markers and needs addToMap to have run
 * first, since only addToMap sets those fields. zoomToSpan centres on the parking point at zoom
 * 17.
 */
package com.fenvalix.park.mapclazz;

import android.content.Context;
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
import com.fenvalix.park.R;
import com.fenvalix.park.bean.ParkInfoBean;

public class newPoiOverlay implements AMap.InfoWindowAdapter{
	private AMap mAMap;
	private Context context;
	private ParkInfoBean parkInfoBean;
	/**
	 * True means the next tap shows the parking info window, and false means it hides it.
	 */
	private boolean isClick=true;
	private Marker marker_park,marker_des;

	public newPoiOverlay(Context mContext,AMap amap,ParkInfoBean mParkInfo) {
		mAMap = amap;
		context=mContext;
		parkInfoBean=mParkInfo;
	}

	/**
	 * 添加Marker到地图中。
	 */
	public void addToMap() {
		marker_park= mAMap.addMarker(getParkMarkerOptions());
		mAMap.setInfoWindowAdapter(this);
		// The destination marker carries a snippet and is made unclickable, so only the parking
		// marker is meant to be tapped.
		marker_des= mAMap.addMarker(getDesMarkerOptions());
		marker_des.setSnippet("目的地");
		marker_des.setClickable(false);
		// The listener does not check which marker was tapped: any tap reaching it toggles the
		// parking info window, and returning true consumes it.
		mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				if (isClick){
					marker_park.showInfoWindow();
					isClick=false;
				}else {
					marker_park.hideInfoWindow();
					isClick=true;
				}
				return true;
			}
		});
	}
	@Override
	public View getInfoWindow(Marker marker) {
		// The parking layout is inflated for whatever marker is asked, and each call builds a
		// fresh view and WebView.
		View infoWindow= LayoutInflater.from(context).inflate(R.layout.item_parkinfo,null);
		TextView xt_parknum=(TextView) infoWindow.findViewById(R.id.xt_parknum);
		TextView xt_parkaddr=(TextView)infoWindow.findViewById(R.id.xt_parkaddr);
		WebView web = (WebView)infoWindow.findViewById(R.id.webview);
		xt_parknum.setText(parkInfoBean.getParknum());
		xt_parkaddr.setText(parkInfoBean.getParkadress());
		// The price scale becomes the value query parameter of the bundled asset page, and
		// JavaScript is enabled only after loadUrl is issued.
		web.loadUrl("file:///android_asset/price.html?value=" + parkInfoBean.getPrice_scale());
		web.getSettings().setJavaScriptEnabled(true);
		return  infoWindow;
	}

	/**
	 * 去掉PoiOverlay上所有的Marker。
	 */
	public void removeFromMap() {
		// Both markers are set only in addToMap, so this must follow it.
		marker_park.remove();
		marker_des.remove();

	}

	/**
	 * 移动镜头到当前的视角。
	 */
	public void zoomToSpan() {
		try {
			if (mAMap != null ) {

				// Centres on the parking coordinates, not the destination; any throwable is caught
				// and printed.
				mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(parkInfoBean.getEnd_latitude(),parkInfoBean.getEnd_longitude()), 17));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * 生成Marker的Option。
	 * @return Marker生成器。
	 */
	private MarkerOptions getParkMarkerOptions() {
		MarkerOptions options=new MarkerOptions();
		options.position(new LatLng(parkInfoBean.getEnd_latitude(), parkInfoBean.getEnd_longitude()));
		options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_position_park));

		return options;
	}
	private MarkerOptions getDesMarkerOptions(){
		MarkerOptions options=new MarkerOptions();
		options.position(new LatLng(parkInfoBean.getDes_latitude(), parkInfoBean.getDes_longitude()));
		options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_position_dis));
		return options;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Unused while getInfoWindow returns a view, which it does on every call.
		return null;
	}
}
