/*
 * Province cell data; ProvinceAdapter reads name and select each time it draws a cell.
 */
package com.fenvalix.park.bean;

/**
 * 车牌省份简称，select 为当前选中
 */
public class ProvincesBean {

    private String name;
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
