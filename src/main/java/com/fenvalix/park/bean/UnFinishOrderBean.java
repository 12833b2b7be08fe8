/*
 * Plain holder for an unfinished order; most fields use snake_case names so fastjson can match
 * them to the reply's keys.
 */
package com.fenvalix.park.bean;

/**
 * 未完成的订单（init 返回的 unfinish_order）
 */
public class UnFinishOrderBean {

    private String car_license;
    /**
     * Times stay as the server's strings.
     */
    private String in_time;
    /**
     * The order's id, as other screens pass it on.
     */
    private int order_id;
    private int order_status;
    private int park_road_id;
    private String pre_order_time;
    /**
     * Named in camelCase unlike the other fields, so only a JSON key spelled userToken fills it.
     */
    private String userToken;

    public String getCar_license() {
        return car_license;
    }

    public void setCar_license(String car_license) {
        this.car_license = car_license;
    }

    public String getIn_time() {
        return in_time;
    }

    public void setIn_time(String in_time) {
        this.in_time = in_time;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public int getPark_road_id() {
        return park_road_id;
    }

    public void setPark_road_id(int park_road_id) {
        this.park_road_id = park_road_id;
    }

    public String getPre_order_time() {
        return pre_order_time;
    }

    public void setPre_order_time(String pre_order_time) {
        this.pre_order_time = pre_order_time;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    @Override
    public String toString() {
        // Lists every field, for log output.
        return "UnFinishOrderBean{" +
                "car_license='" + car_license + '\'' +
                ", in_time='" + in_time + '\'' +
                ", order_id=" + order_id +
                ", order_status=" + order_status +
                ", park_road_id=" + park_road_id +
                ", pre_order_time='" + pre_order_time + '\'' +
                ", userToken='" + userToken + '\'' +
                '}';
    }
}
