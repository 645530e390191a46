/*
 * An OkHttp interceptor that reads the bus.server property again for every request. When that
 * property is unset, empty or not parsable as a URL, or already names the request's host and port,
 * the request passes on unchanged.
 */
package com.talratix.http;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 服务器地址设置：系统属性 bus.server 给出后台的基础地址时，代码发往其它主机的每个请求都改发到
 * 这个地址，路径和参数不变；未设置时请求照原地址发出。
 */
public class ServerRedirectInterceptor implements Interceptor {

    public static final String SERVER_PROPERTY = "bus.server";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl target = redirect(request.url());
        if (target == null) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().url(target).build());
    }

    /** The address a request goes to under the setting, or null when it stays as it is. */
    public static HttpUrl redirect(HttpUrl url) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl base = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
        // Host and port must both match to leave a request alone: with bus.server naming host h on
        // port 8080, a request to h on 8080 passes through, while one to another host on 443 is
        // rebuilt with h, 8080 and the property's scheme.
        if (base == null || (url.host().equals(base.host()) && url.port() == base.port())) {
            return null;
        }
        // Only scheme, host and port change; the request's path and query stay, and any path in
        // the property value is not used.
        return url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }
}
