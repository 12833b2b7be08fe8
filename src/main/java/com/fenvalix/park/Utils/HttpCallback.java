/*
 * Base OkHttpUtils callback that parses each response body as a JSON object and copies its "code",
 * "msg" and "data" fields into a Result as strings. Subclasses supply the success handling, and
 * errors are only printed.
 */
package com.fenvalix.park.Utils;

import com.alibaba.fastjson.JSONObject;
import com.fenvalix.park.Entity.Result;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class HttpCallback extends Callback<Result>{

    @Override
    public Result parseNetworkResponse(Response response) throws Exception {

        // string() consumes the body, so it can be read only once per response.
        String json = response.body().string();

        JSONObject object = JSONObject.parseObject(json);

        Result result = new Result();
        result.setCode(object.getString("code"));
        result.setMsg(object.getString("msg"));
        // A nested JSON value comes back as its JSON text, so the caller still has to parse data.
        // A missing key yields null.
        result.setData(object.getString("data"));

        return result;
    }

    @Override
    public void onError(Call call, Exception e) {
        e.printStackTrace();
    }

}
