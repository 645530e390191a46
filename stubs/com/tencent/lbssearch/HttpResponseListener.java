// Stands in for Tencent LBS search's HttpResponseListener: the answer to one request, on the main thread.
package com.tencent.lbssearch;

public interface HttpResponseListener<T> {
    void onSuccess(int statusCode, T object);

    void onFailure(int statusCode, String responseString, Throwable throwable);
}
