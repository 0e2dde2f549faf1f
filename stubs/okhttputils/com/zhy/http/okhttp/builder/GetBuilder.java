package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

/**
 * Stand-in for the okhttputils library, which no registry serves: a GET request whose params
 * become the URL query.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        return new RequestCall(url, headers, params, false);
    }
}
