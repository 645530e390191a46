/*
 * Sends form POST requests with OkHttp, using OkGo's client copied with per-call timeouts.
 * synCallService builds the URL and body, sends, and returns the body of a 200 answer or throws.
 * callService runs it on a three-thread pool and posts either the body to the handler's dispatch
 * or the exception to onHttpServiceError on the main thread. getInstance returns one instance
 * created when the class loads.
 */
package com.talratix.http;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 新闻接口：服务名为相对路径时拼在 BASE_URL 之后，完整地址照用；参数以表单 POST 发出。
 */
public class HttpService {

    public static final String BASE_URL = "http://api.newsportal.example/newstop/V10/";

    private static final HttpService instance = new HttpService();

    /**
     * At most three requests run at once; further calls wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Bound to the main looper, so every handler callback runs on the UI thread, whichever worker
     * made the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 服务器答复不是 200 */
    public static class ServerException extends IOException {
        public ServerException(String message) {
            super(message);
        }
    }

    public static HttpService getInstance() {
        return instance;
    }

    /** 异步调用，结果在主线程交给 handler；timeout 为秒数 */
    public void callService(final String service, final Map<String, String> params,
                            final HttpServiceHandler handler, final int timeout) {
        // Runs on the calling thread before the request is queued, so a handler can set its
        // context before any result arrives.
        handler.init();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = synCallService(service, params, timeout);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.dispatch(body);
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onHttpServiceError(e);
                        }
                    });
                }
            }
        });
    }

    /** 同步调用，返回答复正文 */
    public String synCallService(String service, Map<String, String> params, int timeout) throws IOException {
        // Only absolute http and https addresses bypass BASE_URL; "news/list" becomes BASE_URL
        // followed by news/list.
        String url = service.startsWith("http://") || service.startsWith("https://") ? service : BASE_URL + service;
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Entries with a null value are left out, and a null map gives an empty form body.
                if (e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
        }
        // newBuilder keeps the OkGo client's configuration but sets both the connect and read
        // timeout to the given number of seconds, e.g. 10 for ten seconds each.
        OkHttpClient timed = OkGo.getInstance().getOkHttpClient().newBuilder().connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS).build();
        // try-with-resources closes the response on both the error and success paths; the body is
        // read fully into a String before that.
        try (Response response = timed.newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            // Only exactly 200 counts as success; 201 or 204 also throw a ServerException naming
            // the code and URL.
            if (response.code() != 200) {
                throw new ServerException("HTTP " + response.code() + " " + url);
            }
            return response.body().string();
        }
    }
}
