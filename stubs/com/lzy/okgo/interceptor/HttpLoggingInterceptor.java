// Stand-in for OkGo's logging interceptor (com.lzy.okgo.interceptor): logs each call, and at BODY its bodies.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {

    /**
     * The library also has BASIC and HEADERS levels. This stub knows only these two and never logs
     * headers.
     */
    public enum Level {NONE, BODY}

    private final Logger logger;
    private Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        String line = "--> " + request.method() + " " + request.url();
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            line += "\n" + buffer.readUtf8();
        }
        logger.log(colorLevel, line);
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        line = "<-- " + response.code() + " " + request.url() + " (" + (System.nanoTime() - start) / 1000000 + "ms)";
        if (isText(response.body().contentType())) {
            line += "\n" + response.peekBody(1024 * 1024).string();
        }
        logger.log(colorLevel, line);
        return response;
    }

    /** Files (e.g. a zipped database) are not printed. */
    private static boolean isText(MediaType type) {
        return type != null && (type.type().equals("text") || type.subtype().contains("json")
                || type.subtype().contains("xml") || type.subtype().contains("form"));
    }
}
