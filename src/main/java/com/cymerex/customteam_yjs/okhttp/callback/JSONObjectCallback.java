/*
 * Receives one request's outcome; onBefore and onAfter do nothing unless overridden, and id echoes
 * the builder's id.
 */
package com.cymerex.customteam_yjs.okhttp.callback;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 描述：请求回调，全部在主线程调用：onBefore → onResponse（响应体为 JSON 对象）或 onError → onAfter
 */
public abstract class JSONObjectCallback {

    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(JSONObject response, int id);
}
