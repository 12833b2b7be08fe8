// Stand-in for okhttputils' OkHttpUtils (com.zhy): the entry to a GET request or a form POST, both handed
// on to okhttp3 through one shared OkHttpClient (see RequestCall).
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

public class OkHttpUtils {

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
