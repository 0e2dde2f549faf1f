/*
 * Turns an HTTP response body into the callback's type argument: a String type gets the raw body,
 * any other type goes through the given serializer and is logged. Exceptions thrown by the
 * subclass's response handler are caught and printed, not passed on.
 */
package com.soltenix.wenji.partner.network;

import com.soltenix.wenji.partner.util.L;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;

import okhttp3.Response;

public abstract class GenericsCallback<T> extends Callback<T> {
    IGenericsSerializator mGenericsSerializator;

    public GenericsCallback(IGenericsSerializator serializator) {
        mGenericsSerializator = serializator;
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        String responseString = response.body().string();
        // The type is read from the direct superclass of the runtime class, so callers must
        // subclass with a concrete type, e.g. new GenericsCallback<Foo>(s){}; otherwise this cast
        // fails.
        Class<T> entityClass = (Class<T>) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];

        if (entityClass != String.class) {
            T bean = mGenericsSerializator.transform(responseString, entityClass);
            L.s(bean.getClass().getSimpleName() + " --> " + responseString);

            return bean;
        }
        return (T) responseString;
    }

    @Override
    public void onResponse(T response, int id) {
        try {
            onResponseMaybeThrowException(response, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onResponseMaybeThrowException(T response, int id) throws Exception;

}
