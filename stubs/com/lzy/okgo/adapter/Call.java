// Stand-in for OkGo's call (com.lzy.okgo.adapter): runs a request through OkHttp with its cache mode and retries.
package com.lzy.okgo.adapter;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Call<T> {

    /**
     * Cached answers live only in this static map and are lost when the process ends. OkGo keeps
     * its cache in a database instead.
     */
    private static final Map<String, Cached> CACHE = new ConcurrentHashMap<>();

    private final Request<T, ?> request;
    private volatile okhttp3.Call rawCall;

    public Call(Request<T, ?> request) {
        this.request = request;
    }

    /** Blocks until the answer is in; a failure comes back as a response holding the exception. */
    @SuppressWarnings("unchecked")
    public Response<T> execute() {
        boolean cacheable = request.getCacheMode() == CacheMode.IF_NONE_CACHE_REQUEST;
        String key = null;
        try {
            if (cacheable) {
                key = request.getCacheKey();
                Cached cached = CACHE.get(key);
                if (cached != null && (request.getCacheTime() < 0
                        || System.currentTimeMillis() - cached.time < request.getCacheTime())) {
                    return (Response<T>) cached.response;
                }
            }
            okhttp3.Response raw = null;
            for (int tries = 0; raw == null; tries++) {
                rawCall = request.getRawCall();
                try {
                    raw = rawCall.execute();
                } catch (IOException e) {
                    if (tries >= request.getRetryCount() || rawCall.isCanceled()) {
                        throw e;
                    }
                }
            }
            try {
                Response<T> response = new Response<>(request.getConverter().convertResponse(raw), null, raw);
                if (cacheable && raw.isSuccessful()) {
                    CACHE.put(key, new Cached(response));
                }
                return response;
            } finally {
                raw.close();
            }
        } catch (Throwable e) {
            return new Response<>(null, e, null);
        }
    }

    public void cancel() {
        okhttp3.Call call = rawCall;
        if (call != null) {
            call.cancel();
        }
    }

    private static class Cached {
        final Response<?> response;
        final long time = System.currentTimeMillis();

        Cached(Response<?> response) {
            this.response = response;
        }
    }
}
