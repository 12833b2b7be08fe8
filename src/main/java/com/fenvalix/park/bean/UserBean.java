/*
 * The stored user's profile and counters, Serializable so it can be passed in Intent extras.
 * Screens read the token from it and send it with each request; fastjson fills the other fields by
 * name from the reply keys.
 */
package com.fenvalix.park.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

    private int userId;
    /**
     * Whole number; no unit conversion is done here.
     */
    private int balance;
    private int car_count;
    private int error_order_count;
    private int message_count;
    private String nickname;
    private int order_count;
    private String phone;
    private int sex;
    /**
     * Sent as the token parameter on requests and written into crash logs.
     */
    private String token;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getCar_count() {
        return car_count;
    }

    public void setCar_count(int car_count) {
        this.car_count = car_count;
    }

    public int getError_order_count() {
        return error_order_count;
    }

    public void setError_order_count(int error_order_count) {
        this.error_order_count = error_order_count;
    }

    public int getMessage_count() {
        return message_count;
    }

    public void setMessage_count(int message_count) {
        this.message_count = message_count;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getOrder_count() {
        return order_count;
    }

    public void setOrder_count(int order_count) {
        this.order_count = order_count;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Lists every field, for log output.
        return "UserBean{" +
                "userId=" + userId +
                ", balance=" + balance +
                ", car_count=" + car_count +
                ", error_order_count=" + error_order_count +
                ", message_count=" + message_count +
                ", nickname='" + nickname + '\'' +
                ", order_count=" + order_count +
                ", phone='" + phone + '\'' +
                ", sex=" + sex +
                ", token='" + token + '\'' +
                '}';
    }
}
