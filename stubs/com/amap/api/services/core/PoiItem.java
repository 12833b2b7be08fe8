// Stand-in for the AMap SDK's PoiItem: one place found by the POI search.
package com.amap.api.services.core;

/**
 * Holds no POI id; AMap's constructor takes id, point, title and snippet instead of these six.
 */
public class PoiItem {
    private String title;
    private LatLonPoint latLonPoint;
    private String snippet;
    private String cityName;
    private String adName;
    private String businessArea;

    public PoiItem(String title, LatLonPoint latLonPoint, String snippet, String cityName, String adName,
                   String businessArea) {
        this.title = title;
        this.latLonPoint = latLonPoint;
        this.snippet = snippet;
        this.cityName = cityName;
        this.adName = adName;
        this.businessArea = businessArea;
    }

    public String getTitle() {
        return title;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    // 地址
    public String getSnippet() {
        return snippet;
    }

    public String getCityName() {
        return cityName;
    }

    // 区县名
    public String getAdName() {
        return adName;
    }

    // 商圈
    public String getBusinessArea() {
        return businessArea;
    }
}
