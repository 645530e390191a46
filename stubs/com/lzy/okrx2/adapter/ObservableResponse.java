// Stand-in for OkRx2's adapter (com.lzy.okrx2.adapter): a cold Observable that runs the call on subscribe.
package com.lzy.okrx2.adapter;

import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.model.Response;

import io.reactivex.Observable;

public class ObservableResponse<T> implements CallAdapter<T, Observable<Response<T>>> {

    /** Emits the response and completes; a call that failed goes to onError. Disposing cancels it. */
    @Override
    public Observable<Response<T>> adapt(final Call<T> call) {
        return Observable.create(emitter -> {
            emitter.setCancellable(call::cancel);
            Response<T> response = call.execute();
            if (response.getException() != null) {
                emitter.tryOnError(response.getException());
            } else {
                emitter.onNext(response);
                emitter.onComplete();
            }
        });
    }
}
