/*
 * Holds one server reply as code, msg and the untouched data text, and parses data into fastjson
 * objects only when asked. The activities here treat code "0000" as success and read data only
 * then; otherwise the whole Result goes to QuitUtil.
 */
package com.fenvalix.park.Entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 接口返回结果：code、msg，data 保留原始 JSON 文本
 */
public class Result {

    private String code;
    private String msg;
    private String data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    //data 解析为对象
    public JSONObject getJsonObject() {
        // Parses data again on every call, so a caller reading several fields should keep the
        // returned object, as the order screens do.
        return JSON.parseObject(data);
    }

    //data 解析为数组
    public JSONArray getJsonArray() {
        return JSON.parseArray(data);
    }

    @Override
    public String toString() {
        return "Result{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
