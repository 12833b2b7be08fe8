/*
 * Car record, Serializable so it can travel in Intent extras, with fastjson-readable accessors for
 * local storage.
 */
package com.fenvalix.park.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CarBean implements Serializable {

    private int id;
    private int user_id;
    private String license;
    private int model;          //1 小型车 2 SUV 其他 大型车
    private boolean is_defaule; //默认车辆
    private boolean is_delete;  //已删除

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    //本地库用 fastjson 存取，按字段名保存
    @JSONField(name = "is_defaule")
    public boolean is_defaule() {
        // The annotation above pins the JSON key to the field's own name, whatever the accessor's
        // name would map to.
        return is_defaule;
    }

    public void setIs_defaule(boolean is_defaule) {
        this.is_defaule = is_defaule;
    }

    @JSONField(name = "is_delete")
    public boolean is_delete() {
        return is_delete;
    }

    public void setIs_delete(boolean is_delete) {
        this.is_delete = is_delete;
    }

    @Override
    public String toString() {
        // Lists every field, for log output.
        return "CarBean{" +
                "id=" + id +
                ", user_id=" + user_id +
                ", license='" + license + '\'' +
                ", model=" + model +
                ", is_defaule=" + is_defaule +
                ", is_delete=" + is_delete +
                '}';
    }
}
