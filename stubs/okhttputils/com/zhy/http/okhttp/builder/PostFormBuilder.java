package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

/**
 * Stand-in for the okhttputils library, which no registry serves: a POST request whose params
 * become a form body (an empty form when there are none).
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    @Override
    public RequestCall build() {
        return new RequestCall(url, headers, params, true);
    }
}
