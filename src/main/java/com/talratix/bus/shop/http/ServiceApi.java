/*
 * Wraps the shop HTTP endpoints as RxJava Observables. Each public method names a path, chooses
 * GET or POST and whether to send the token, supplies a Gson TypeToken for the reply, and passes
 * its parameters to request(). request() builds the OkHttp call, runs it on OkGo's shared
 * OkHttpClient, parses the JSON into BaseResponse and turns failures into NetworkException. The
 * provider given to with() is kept per instance and, when not null, binds every returned
 * Observable to that lifecycle.
 */
package com.talratix.bus.shop.http;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.talratix.bus.shop.entity.BankEntity;
import com.talratix.bus.shop.entity.CardEntity;
import com.talratix.bus.shop.entity.GoodsEntity;
import com.talratix.bus.shop.entity.ShopUserEntity;
import com.talratix.bus.shop.entity.StoreEntity;
import com.talratix.bus.shop.entity.TokenEntity;
import com.talratix.bus.shop.entity.UserOrderEntity;
import com.lzy.okgo.OkGo;
import com.trello.rxlifecycle3.LifecycleProvider;

import java.io.IOException;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 商城与用户接口。每个方法返回的 Observable 已在 io 线程请求、在主线程回调，并随页面生命周期结束；
 * status 不为 1 或网络失败时 onError 收到 NetworkException。
 */
public class ServiceApi {

    /**
     * Every path is appended to this base as is, so a path must not begin with a slash.
     */
    private static final String BASE_URL = "https://api.busapp.example/shop/v1/";

    private final LifecycleProvider<?> provider;

    private ServiceApi(LifecycleProvider<?> provider) {
        this.provider = provider;
    }

    /** provider 为 Activity 或 Fragment（RxAppCompatActivity / RxFragment）；null 时请求不绑定生命周期。 */
    public static ServiceApi with(LifecycleProvider<?> provider) {
        // Each call builds a new instance that holds only the provider; instances share no state.
        return new ServiceApi(provider);
    }

    public Observable<BaseResponse<String>> sendVerifyCode(String phone) {
        return request(true, "user/sendVerifyCode", false, new TypeToken<BaseResponse<String>>() {}, "phone", phone);
    }

    public Observable<BaseResponse<TokenEntity>> login(String phone, String code) {
        // POST without the token; a success carries a TokenEntity in data.
        return request(true, "user/login", false, new TypeToken<BaseResponse<TokenEntity>>() {}, "phone", phone, "code", code);
    }

    public Observable<BaseResponse<TokenEntity>> refreshToken(String refToken) {
        // POST that never sends the Authorization header, only refToken in the form body.
        return request(true, "user/refreshToken", false, new TypeToken<BaseResponse<TokenEntity>>() {}, "refToken", refToken);
    }

    public Observable<BaseResponse<ShopUserEntity>> userinfo() {
        // GET that adds the Authorization header when TokenUtils has a value and otherwise goes
        // out without it.
        return request(false, "user/info", true, new TypeToken<BaseResponse<ShopUserEntity>>() {});
    }

    /** sort 服务端不使用；keyword 可为 null。 */
    public Observable<BaseResponse<List<StoreEntity>>> stores(int page, int size, double lat, double lng, int radius,
                                                              int regionId, int cateId, int levelId, String keyword, String sort) {
        // GET with every argument turned into a query parameter by String.valueOf, e.g. lat 30.25
        // becomes lat=30.25; the int filters are always sent, even when 0.
        return request(false, "store/list", false, new TypeToken<BaseResponse<List<StoreEntity>>>() {},
                "page", page, "size", size, "lat", lat, "lng", lng, "radius", radius, "regionId", regionId,
                "cateId", cateId, "levelId", levelId, "keyword", keyword, "sort", sort);
    }

    public Observable<BaseResponse<StoreEntity>> storeDetail(int id) {
        return request(false, "store/detail", false, new TypeToken<BaseResponse<StoreEntity>>() {}, "id", id);
    }

    public Observable<BaseResponse<GoodsEntity>> goodsDetail(String code) {
        return request(false, "goods/detail", false, new TypeToken<BaseResponse<GoodsEntity>>() {}, "code", code);
    }

    public Observable<BaseResponse<List<GoodsEntity>>> saleGoods(String activeId, int page, int size) {
        // activeId is a string, so a null value drops it from the query while page and size are
        // always sent.
        return request(false, "goods/sale", false, new TypeToken<BaseResponse<List<GoodsEntity>>>() {},
                "activeId", activeId, "page", page, "size", size);
    }

    public Observable<BaseResponse<UserOrderEntity>> createOrder(String code, int quantity) {
        // The only POST that also sends the token; code and quantity go in the form body.
        return request(true, "order/create", true, new TypeToken<BaseResponse<UserOrderEntity>>() {},
                "code", code, "quantity", quantity);
    }

    /** state：-1 全部，2 待支付，5 已完成，0 已取消。 */
    public Observable<BaseResponse<List<UserOrderEntity>>> getOrdersByUid(int page, int size, int state) {
        // GET that sends the token; state -1 goes out as the text -1.
        return request(false, "order/list", true, new TypeToken<BaseResponse<List<UserOrderEntity>>>() {},
                "page", page, "size", size, "state", state);
    }

    public Observable<BaseResponse<UserOrderEntity>> orderDetail(String orderNo) {
        return request(false, "order/detail", true, new TypeToken<BaseResponse<UserOrderEntity>>() {}, "orderNo", orderNo);
    }

    /** state：-1 全部，0 有效，1 已过期。 */
    public Observable<BaseResponse<List<CardEntity>>> cards(int state, int page, int size) {
        return request(false, "card/list", true, new TypeToken<BaseResponse<List<CardEntity>>>() {},
                "state", state, "page", page, "size", size);
    }

    /** 二维码内容，每分钟变化。 */
    public Observable<BaseResponse<String>> cardQrcode(String cardNo) {
        return request(false, "card/qrcode", true, new TypeToken<BaseResponse<String>>() {}, "cardNo", cardNo);
    }

    public Observable<BaseResponse<List<BankEntity>>> banks() {
        return request(false, "bank/list", false, new TypeToken<BaseResponse<List<BankEntity>>>() {});
    }

    public Observable<BaseResponse<String>> unionPaymentUrl() {
        return request(false, "pay/unionPaymentUrl", true, new TypeToken<BaseResponse<String>>() {});
    }

    /** params 为键值交替；值为 null 的参数不发送。需要登录的接口带 Authorization 头。 */
    private <T> Observable<BaseResponse<T>> request(final boolean post, final String path, final boolean token,
                                                    final TypeToken<BaseResponse<T>> type, final Object... params) {
        // fromCallable defers the call until subscription, and each new subscription repeats the
        // request; a thrown NetworkException reaches onError.
        Observable<BaseResponse<T>> observable = Observable.fromCallable(() -> {
            HttpUrl.Builder url = HttpUrl.parse(BASE_URL + path).newBuilder();
            FormBody.Builder form = new FormBody.Builder();
            // Walks params two at a time, so it must hold an even number of items with String
            // keys; an odd count reads past the end of the array.
            for (int i = 0; i < params.length; i += 2) {
                if (params[i + 1] == null) {
                    continue;
                }
                if (post) {
                    // POST puts parameters in the form body and leaves the URL bare; GET appends
                    // them as encoded query parameters.
                    form.add((String) params[i], String.valueOf(params[i + 1]));
                } else {
                    url.addQueryParameter((String) params[i], String.valueOf(params[i + 1]));
                }
            }
            Request.Builder builder = new Request.Builder().url(url.build());
            if (post) {
                builder.post(form.build());
            }
            // Read on the io thread at call time, so a token saved after the Observable was
            // created is still used.
            String authorize = TokenUtils.getAuthorize();
            if (token && authorize != null) {
                builder.header("Authorization", authorize);
            }
            BaseResponse<T> response;
            // try-with-resources closes the response even when parsing throws.
            try (Response answer = OkGo.getInstance().getOkHttpClient().newCall(builder.build()).execute()) {
                // The TypeToken keeps T at run time, e.g. BaseResponse<List<StoreEntity>> parses
                // data as StoreEntity objects instead of raw maps.
                response = new Gson().fromJson(answer.body().string(), type.getType());
            } catch (IOException | JsonParseException e) {
                throw new NetworkException("网络异常，请稍后再试");
            }
            if (response == null) {
                // Gson returns null for an empty body, which ends up here.
                throw new NetworkException("网络异常，请稍后再试");
            }
            if (response.status != 1) {
                // The server's info becomes the message; if info is missing, the exception carries
                // null.
                throw new NetworkException(response.info);
            }
            return response;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // Requests run on the io pool and results arrive on the main thread; bindToLifecycle
        // completes the stream at the matching lifecycle event, so a late reply never reaches a
        // finished page.
        return provider == null ? observable : observable.compose(provider.<BaseResponse<T>>bindToLifecycle());
    }
}
