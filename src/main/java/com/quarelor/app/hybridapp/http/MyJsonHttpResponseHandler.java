/*
 * Parses each response body before handing it on. It is tried first as a JSONObject, then as a
 * JSONArray. Errors reach onFailure(Throwable) via onError(Call, Exception).
 */
package com.quarelor.app.hybridapp.http;

import android.text.TextUtils;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJsonHttpResponseHandler extends StringCallback {

    public void onSuccess(JSONObject json){}

    public void onFailure(Throwable throwable){}

    public void onSuccess(JSONArray json){}

    public void onError(Call call, Exception e) {
        onFailure(e);
    }

    public void onResponse(String json) {
        try {
            onSuccess(new JSONObject(json));
        } catch (JSONException e) {
            try {
                // An empty or null body becomes "[]", so subclasses get an empty JSONArray; text
                // that parses as neither form calls no hook at all.
                if(TextUtils.isEmpty(json)){
                    json = "[]";
                }
                onSuccess(new JSONArray(json));
            } catch (JSONException jsonException) {

            }

        }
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
