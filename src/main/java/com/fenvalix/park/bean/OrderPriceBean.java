/*
 * One fee segment from the fee-breakdown reply; fastjson fills it by matching these field names to
 * the JSON keys.
 */
package com.fenvalix.park.bean;

/**
 * 订单分段价格：时间段、金额（分）、单价、收费类型（1 按时间）和单位（分钟）
 */
public class OrderPriceBean {

    /**
     * Times stay as the server's strings; nothing here parses them.
     */
    private String start_time;
    private String end_time;
    /**
     * In fen per the class note, so 250 stands for 2.50 yuan.
     */
    private int money;
    private int unit_price;
    private int charge_type;
    private int unit;

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(int unit_price) {
        this.unit_price = unit_price;
    }

    public int getCharge_type() {
        return charge_type;
    }

    public void setCharge_type(int charge_type) {
        this.charge_type = charge_type;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
