/*
 * Turns an AMap location fix into a multi-line readable report, and formats epoch-millisecond
 * times as text. getLocationStr writes either the coordinates, address and fix details or the
 * error fields, then always appends the callback time, calling formatUTC twice. formatUTC keeps
 * one SimpleDateFormat in a static field and changes its pattern on each call. getLocationStr is
 * synchronized on the class, so two report builds don't interleave their use of that formatter.
 */
package com.fenvalix.park.Utils;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MapUtils {
	
	public static final String URL_H5LOCATION = "file:///android_asset/location.html";
	public static final String KEY_URL = "URL";
	
	public static final int MSG_LOCATION_START = 0;
    public static final int MSG_LOCATION_FINISH = 1;
    public static final int MSG_LOCATION_STOP= 2;
    
    /**
     * formatUTC creates this lazily and then reuses it, so its pattern is whatever the last call
     * applied.
     */
    private static SimpleDateFormat sdf = null;
    public synchronized static String getLocationStr(AMapLocation location){
        // A null fix gives null, not an empty report.
        if(null == location){
            return null;
        }
        StringBuffer sb = new StringBuffer();
        //errCode等于0代表定位成功，其他的为定位失败
        if(location.getErrorCode() == 0){
            sb.append("定位成功" + "\n");
            sb.append("定位类型: " + location.getLocationType() + "\n");
            sb.append("经    度    : " + location.getLongitude() + "\n");
            sb.append("纬    度    : " + location.getLatitude() + "\n");
            sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
            sb.append("提供者    : " + location.getProvider() + "\n");

            sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
            sb.append("角    度    : " + location.getBearing() + "\n");
            // 获取当前提供定位服务的卫星个数
            sb.append("星    数    : " + location.getSatellites() + "\n");
            sb.append("国    家    : " + location.getCountry() + "\n");
            sb.append("省            : " + location.getProvince() + "\n");
            sb.append("市            : " + location.getCity() + "\n");
            sb.append("城市编码 : " + location.getCityCode() + "\n");
            sb.append("区            : " + location.getDistrict() + "\n");
            sb.append("区域 码   : " + location.getAdCode() + "\n");
            sb.append("地    址    : " + location.getAddress() + "\n");
            sb.append("兴趣点    : " + location.getPoiName() + "\n");
            //定位完成的时间
            sb.append("定位时间: " + formatUTC(location.getTime(), "yyyy-MM-dd HH:mm:ss") + "\n");
        } else {
            //定位失败
            sb.append("定位失败" + "\n");
            // The failure branch reports the code, info and detail instead of coordinates.
            sb.append("错误码:" + location.getErrorCode() + "\n");
            sb.append("错误信息:" + location.getErrorInfo() + "\n");
            sb.append("错误描述:" + location.getLocationDetail() + "\n");
        }
        //定位之后的回调时间
        sb.append("回调时间: " + formatUTC(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "\n");

        // The callback-time line is added in both branches, so every report ends with it.
        return sb.toString();
    }
    
    public static String formatUTC(long l, String strPattern) {
    	// A null or empty pattern falls back to "yyyy-MM-dd HH:mm:ss".
    	if (TextUtils.isEmpty(strPattern)) {
            strPattern = "yyyy-MM-dd HH:mm:ss";
        }
        // The first call builds the formatter with Locale.CHINA and the device's default time
        // zone. Later calls only reapply the pattern.
        if (sdf == null) {
            try {
                sdf = new SimpleDateFormat(strPattern, Locale.CHINA);
            } catch (Throwable e) {
            }
        } else {
            sdf.applyPattern(strPattern);
        }
        // If construction threw, sdf stays null and "NULL" is returned. The next call tries to
        // construct it again.
        return sdf == null ? "NULL" : sdf.format(l);
    }

}
