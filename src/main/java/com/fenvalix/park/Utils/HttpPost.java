/*
 * Builds a form POST request. The constructor fixes the URL and callback, addParam adds fields,
 * and run builds the request and hands it to the callback. Parameters must be added before run,
 * because run builds from the builder as it stands.
 */
package com.fenvalix.park.Utils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HttpPost {
    private HttpCallback callback;
    private PostFormBuilder builder;
    private String         url;


    public HttpPost(String url, HttpCallback callback) {
        builder = OkHttpUtils.post().url(url);
        this.callback = callback;
    }


    public void run() {
        // The read, connect and write timeouts are each 10000 ms, that is 10 seconds.
        RequestCall call = builder.build()
                .readTimeOut(10000L)
                .connTimeOut(10000L)
                .writeTimeOut(10000L);

        call.execute(callback);
    }

    public void addParam(String key, Object value) {
        String v;
        if (value instanceof Date) {
            // Dates are sent as local time in the "yyyy-MM-dd HH:mm:ss" format.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            v = f.format(value);
        } else {
            // A null value throws a NullPointerException here, before anything is logged or added.
            v = value.toString();
        }
        // The original value is logged, not the formatted string, so Dates appear in their default
        // toString form.
        Logs.e(key + ":"+ value);
        builder.addParams(key, v);
    }

}
