/*
 * Destination record for the history list, Serializable, keeping coordinates as text.
 */
package com.fenvalix.park.bean;

import java.io.Serializable;

/**
 * 目的地：标题、地址和经纬度（字符串）
 */
public class PoiResultBean implements Serializable {

    private String title;
    private String adress;
    /**
     * Text, so callers parse to double before use; "30.5" becomes 30.5.
     */
    private String latitude;
    private String longitude;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // For log output.
        return "PoiResultBean{" +
                "title='" + title + '\'' +
                ", adress='" + adress + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                '}';
    }
}
