/*
 * Data holder describing one parking spot: its id, number, address, price text and two separate
 * coordinate pairs. Values go in through setters and come back out through getters unchanged, with
 * no validation or conversion, and toString dumps every field for logging. Unset doubles read 0.0
 * and unset strings read null.
 */
package com.fenvalix.park.bean;

public class ParkInfoBean {

    private int id;
    private String parknum;
    /**
     * Held as text, not a number, so any arithmetic needs the caller to parse it first and handle
     * a null or malformed value.
     */
    private String unit_price;
    private String parkadress;
    /**
     * The end_ pair and the des_ pair below are stored and returned separately; nothing here
     * derives one from the other.
     */
    private double end_latitude;
    private double end_longitude;
    private double des_latitude;
    private double des_longitude;
    /**
     * Also text; this class never combines it with unit_price.
     */
    private String price_scale;

    public String getPrice_scale() {
        return price_scale;
    }

    public void setPrice_scale(String price_scale) {
        this.price_scale = price_scale;
    }

    public double getDes_latitude() {
        return des_latitude;
    }

    public void setDes_latitude(double des_latitude) {
        this.des_latitude = des_latitude;
    }

    public double getDes_longitude() {
        return des_longitude;
    }

    public void setDes_longitude(double des_longitude) {
        this.des_longitude = des_longitude;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getParknum() {
        return parknum;
    }

    public void setParknum(String parknum) {
        this.parknum = parknum;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }

    public String getParkadress() {
        return parkadress;
    }

    public void setParkadress(String parkadress) {
        this.parkadress = parkadress;
    }

    public double getEnd_latitude() {
        return end_latitude;
    }

    public void setEnd_latitude(double end_latitude) {
        this.end_latitude = end_latitude;
    }

    public double getEnd_longitude() {
        return end_longitude;
    }

    public void setEnd_longitude(double end_longitude) {
        this.end_longitude = end_longitude;
    }

    /**
     * String fields are wrapped in single quotes so an empty value shows as '' and stays distinct
     * from null.
     */
    @Override
    public String toString() {
        return "ParkInfoBean{" +
                "id=" + id +
                ", parknum='" + parknum + '\'' +
                ", unit_price='" + unit_price + '\'' +
                ", parkadress='" + parkadress + '\'' +
                ", end_latitude=" + end_latitude +
                ", end_longitude=" + end_longitude +
                ", des_latitude=" + des_latitude +
                ", des_longitude=" + des_longitude +
                ", price_scale='" + price_scale + '\'' +
                '}';
    }
}
