package com.example.jiaodong.tianqi.http;

/**
 * HttpClient 请求的回调，在主线程调用。
 */
public class HttpHandler {

    /** 返回的正文。 */
    public void onHttpSuccess(String data) {
    }

    /** 网络错误或非 2xx 应答的原因。 */
    public void onHttpError(String reason) {
    }
}
