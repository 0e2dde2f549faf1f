package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the okhttputils library, which no registry serves: one built request, sent
 * asynchronously through okhttp3 each time execute is called.
 * When the system property "partner.backend" holds "host:port", a request for service.example or
 * a host under it goes to http://host:port with the same path and query.
 */
public class RequestCall {
    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final boolean post;
    private Call call;

    public RequestCall(String url, Map<String, String> headers, Map<String, String> params, boolean post) {
        this.url = url;
        this.headers = headers;
        this.params = params;
        this.post = post;
    }

    public <T> void execute(final Callback<T> callback) {
        Request request = buildRequest();
        // Every callback method gets id 0 in this stub, unlike okhttputils, which passes the id
        // set on the request builder.
        callback.onBefore(request, 0);
        call = OkHttpUtils.getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(callback, c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    // A call that is cancelled after its response has arrived is still parsed and
                    // delivered in this stub, whereas okhttputils first checks isCanceled and
                    // reports an error instead.
                    if (!response.isSuccessful()) {
                        deliverError(callback, c, new IOException("request failed, response code is " + response.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, 0);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, 0);
                            callback.onAfter(0);
                        }
                    });
                } catch (Exception e) {
                    deliverError(callback, c, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    private Request buildRequest() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        String backend = System.getProperty("partner.backend");
        String host = HttpUrl.get(url).host();
        if (backend != null && !backend.isEmpty()
                && (host.equals("service.example") || host.endsWith(".service.example"))) {
            HttpUrl target = HttpUrl.get("http://" + backend);
            urlBuilder.scheme("http").host(target.host()).port(target.port());
        }
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            builder.post(form.build());
        } else {
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.url(urlBuilder.build()).build();
    }

    private static <T> void deliverError(final Callback<T> callback, final Call call, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, 0);
                callback.onAfter(0);
            }
        });
    }
}
