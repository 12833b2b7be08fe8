package com.fenvalix.park.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * 崩溃日志的一行：app, token, device, device_version, app_version, error_log
 */
public class ErrorBean extends JSONObject {
}
