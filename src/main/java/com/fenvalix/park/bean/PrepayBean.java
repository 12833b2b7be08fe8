/*
 * One top-up choice shown in a selectable list.
 */
package com.fenvalix.park.bean;

/**
 * 充值金额选项（分），gift_money 为首充赠送
 */
public class PrepayBean {

    private double money;
    private double gift_money;
    /**
     * Screen state only: marks the option currently chosen.
     */
    private boolean select;

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getGift_money() {
        return gift_money;
    }

    public void setGift_money(double gift_money) {
        this.gift_money = gift_money;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
