/*
 * Base class with empty hooks: subclasses override handlerResponse to take the raw body or
 * handlerJSONResponse to take it parsed. The default error hook shows a short toast only when a
 * context has been set.
 */
package com.talratix.http;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpService.callService 的回调，在主线程运行：先交 handlerResponse(正文)，未处理时解析成 JSON
 * 交 handlerJSONResponse；网络或解析出错交 onHttpServiceError。
 */
public abstract class HttpServiceHandler {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /** 发请求前调用，子类在此 setContext */
    protected void init() {
    }

    /** 返回 true 表示已处理 */
    protected boolean handlerResponse(String response) {
        return false;
    }

    protected boolean handlerJSONResponse(JSONObject response) {
        return false;
    }

    public void onHttpServiceError(Exception e) {
        if (context != null) {
            Toast.makeText(context, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    void dispatch(String body) {
        if (handlerResponse(body)) {
            return;
        }
        try {
            // A body that handlerResponse declines and that is not a JSON object, such as an array
            // or HTML, goes to onHttpServiceError with the JSONException; the boolean from
            // handlerJSONResponse is ignored.
            handlerJSONResponse(new JSONObject(body));
        } catch (JSONException e) {
            onHttpServiceError(e);
        }
    }
}
