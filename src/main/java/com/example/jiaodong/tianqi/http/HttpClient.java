/*
 * Sends asynchronous GET requests through the OkHttpClient held by OkGo and hands results to an
 * HttpHandler on the main thread. get copies params into the URL's query string and enqueues the
 * call. The failure callback and the response callback both go through deliver, which posts to a
 * main-looper Handler and chooses onHttpSuccess or onHttpError. getInstance hands out one shared
 * object.
 */
package com.example.jiaodong.tianqi.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步 GET 请求，经 OkGo 的 OkHttpClient 发出（应用在其上装了服务器地址拦截器），回调在主线程。
 */
public class HttpClient {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static HttpClient instance;

    /**
     * Bound to the main looper so that callbacks arriving on OkHttp worker threads run on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /** params 放入查询串。 */
    public void get(String url, Map<String, String> params, final HttpHandler handler) {
        // HttpUrl.get throws IllegalArgumentException for text that is not a valid http or https
        // URL, before any request is sent.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // addQueryParameter encodes keys and values itself, so params are passed unencoded;
            // params must not be null.
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        Request request = new Request.Builder().url(builder.build()).build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text null instead of
                // passing null to the handler.
                deliver(handler, false, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read for every response, but the handler receives it only for a
                    // 2xx status; otherwise it gets the status line, e.g. HTTP 404.
                    String body = response.body().string();
                    deliver(handler, response.isSuccessful(), response.isSuccessful() ? body : "HTTP " + response.code());
                } finally {
                    // Closing in finally releases the connection even when reading the body
                    // throws.
                    response.close();
                }
            }
        });
    }

    /**
     * The parameters are final so the posted Runnable can use them after this method returns.
     */
    private void deliver(final HttpHandler handler, final boolean ok, final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    handler.onHttpSuccess(text);
                } else {
                    handler.onHttpError(text);
                }
            }
        });
    }
}
