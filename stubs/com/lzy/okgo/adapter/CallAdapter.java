// Stand-in for OkGo's call adapter (com.lzy.okgo.adapter): turns a call into another form, e.g. an Observable.
package com.lzy.okgo.adapter;

public interface CallAdapter<T, R> {

    R adapt(Call<T> call);
}
