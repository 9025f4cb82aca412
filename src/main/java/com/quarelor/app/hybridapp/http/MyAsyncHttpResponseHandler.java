/*
 * Adapts OkHttp's id-carrying string callbacks to simpler hooks. A response reaches
 * onSuccess(String) via onResponse(String), and an error reaches onFailure(Throwable) via
 * onError(Call, Exception). Subclasses override whichever level they need.
 */
package com.quarelor.app.hybridapp.http;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class MyAsyncHttpResponseHandler extends StringCallback {

    public void onSuccess(String json) {
    }

    public void onFailure(Throwable throwable) {

    }

    public void onError(Call call, Exception e) {
        onFailure(e);
    }

    public void onResponse(String json) {
        onSuccess(json);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        onError(call, e);
    }

    @Override
    public void onResponse(String json, int id) {
        onResponse(json);
    }

}
