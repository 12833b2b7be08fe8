/*
 * Holds the locally kept lists, cars and destination history, together in one object. Each list
 * stays null until its setter is called.
 */
package com.fenvalix.park.bean;

import java.util.List;

/**
 * 本地保存的列表：车辆列表、目的地历史
 */
public class DbListBean {

    private List<CarBean> carBeanList;
    private List<PoiResultBean> poiResultBeanList;

    public List<CarBean> getCarBeanList() {
        return carBeanList;
    }

    public void setCarBeanList(List<CarBean> carBeanList) {
        this.carBeanList = carBeanList;
    }

    public List<PoiResultBean> getPoiResultBeanList() {
        return poiResultBeanList;
    }

    public void setPoiResultBeanList(List<PoiResultBean> poiResultBeanList) {
        this.poiResultBeanList = poiResultBeanList;
    }
}
