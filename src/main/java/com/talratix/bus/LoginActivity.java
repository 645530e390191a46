/*
 * Login screen offering phone-number login with an SMS code and, when a stored flag allows it, QQ
 * or WeChat login through ShareSDK. Every server call is an OkGo GET adapted to an RxJava
 * Observable that runs on the io scheduler and is handled on the main thread, where the JSON
 * body's status decides the outcome. Status 1 saves the user, posts a LoginEvent and closes the
 * screen. Status -1 means there is no account yet, so the phone path registers via doRegist and
 * the third-party path opens RegistActivity. Third-party profile data reaches doLogin through
 * getUserInfoHandler, and all subscriptions are disposed in onDestroy.
 */
package com.talratix.bus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.talratix.bus.entity.LoginEvent;
import com.talratix.bus.entity.LoginUserInfo;
import com.talratix.bus.entity.UserEntity;
import com.talratix.bus.utils.PhoneFormatCheckUtil;
import com.talratix.bus.utils.UserManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okrx2.adapter.ObservableResponse;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnClickListener itself so one onClick handles the code, confirm, WeChat and QQ
 * buttons.
 */
public class LoginActivity extends JDActivity implements View.OnClickListener {
    RelativeLayout thirdDivider ;
    EditText loginTel;
    Button loginGetcode;
    EditText loginCode;
    Button loginConfirm;
    LinearLayout loginWx;
    LinearLayout loginQq;
    LinearLayout thirdLoginLayout;
    /**
     * Profile gathered by the latest QQ or WeChat callback; enterRegistActivity forwards this
     * field, not doLogin's argument, to the registration screen.
     */
    LoginUserInfo userInfo;

    /**
     * Countdown length in seconds: both the first value shown and the number of ticks taken.
     */
    int yanzhengmaCount = 60;
    /**
     * Countdown subscription, kept outside compositeDisposable and disposed on its own in
     * onDestroy.
     */
    Disposable verifyDisposable;

    /**
     * Created lazily by addDisposable and replaced whenever it has already been disposed.
     */
    CompositeDisposable compositeDisposable;

    /**
     * Enables the confirm button only while both the phone and code fields are non-empty; it is
     * attached to both fields so editing either one re-evaluates the rule.
     */
    TextWatcher textWatcher =
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!TextUtils.isEmpty(loginTel.getText())
                            && !TextUtils.isEmpty(loginCode.getText())) {
                        loginConfirm.setEnabled(true);
                    } else {
                        loginConfirm.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };

    /**
     * Bridges the platform callbacks to doLogin: what 1 carries a LoginUserInfo in obj and starts
     * the server login, while any other what only dismisses the progress HUD. Built with the
     * constructor that takes no Looper, it is bound to the thread creating the activity, which is
     * the main thread.
     */
    Handler getUserInfoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                LoginUserInfo userInfo = (LoginUserInfo) message.obj;
                doLogin(userInfo);
            } else {
                dismissProgressHUD();
                return false;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        thirdDivider = findViewById(R.id.login_thread_divider);
        loginTel = findViewById(R.id.login_tel);
        loginGetcode = findViewById(R.id.login_getcode);
        loginCode = findViewById(R.id.login_code);
        loginConfirm = findViewById(R.id.login_confirm);
        loginWx = findViewById(R.id.login_wx);
        loginQq = findViewById(R.id.login_qq);
        thirdLoginLayout = findViewById(R.id.login_threadlayout) ;
        loginQq.setOnClickListener(this);
        loginWx.setOnClickListener(this);
        loginConfirm.setOnClickListener(this);
        loginGetcode.setOnClickListener(this);
        loginTel.addTextChangedListener(textWatcher);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginCode.addTextChangedListener(textWatcher);
        loginTel.addTextChangedListener(textWatcher);

        // Third-party login is shown only when the third_login preference stores show == 1; a
        // missing key falls back to 0 and hides the divider and the QQ/WeChat buttons.
        int show = SPUtils.getInstance("third_login").getInt("show",0);
        thirdDivider.setVisibility(show==1?View.VISIBLE:View.GONE);
        thirdLoginLayout.setVisibility(show==1?View.VISIBLE:View.GONE);
    }

    /**
     * Requests an SMS code for the number in loginTel. The HUD is dismissed in both onNext and
     * onError, and the server's info text is shown when status is not 1.
     */
    private void getYZCode() {
        showProgressHUD("发送中...");

        // NO_CACHE makes every tap go to the network instead of reusing a cached reply.
        Observable<Response<String>> ob = OkGo.<String>get("https://api.busapp.example/apptop/V10/Ucenter/sendCode")
                .params("mobile", loginTel.getText().toString())
                .cacheMode(CacheMode.NO_CACHE)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>());
        ob.subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Registering each subscription lets onDestroy cancel the request so its
                        // callbacks do not touch a destroyed activity.
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        dismissProgressHUD();
                        String json = response.body();
                        JsonParser parser = new JsonParser();
                        JsonObject o = parser.parse(json).getAsJsonObject();
                        // The reply is a JSON object whose integer status signals the outcome and
                        // whose info string carries the message to show.
                        if (o.get("status").getAsInt() == 1) {
                            ToastUtils.showLong("验证码已发送");
                        } else {
                            ToastUtils.showLong(o.get("info").getAsString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressHUD();
                        ToastUtils.showLong("网络错误，请稍后再试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Validates the number with PhoneFormatCheckUtil before anything is sent; an empty or
     * malformed number only shows a toast. The countdown starts right after the request is issued
     * and does not depend on its result, so a failed send still locks the button for the full
     * period.
     */
    public void onLoginGetcodeClicked() {
        if (loginTel.getText()==null || loginTel.getText().toString().length()==0 || !PhoneFormatCheckUtil.isChinaPhoneLegal(loginTel.getText().toString())) {
            ToastUtils.showLong("请输入正确的手机号码");
            return;
        }
        getYZCode();
        // interval emits 0, 1, 2, … starting one second after subscription. Mapping by 60 − tick
        // yields 60, 59, …, and take(60) stops after the sixtieth value, 1, at sixty seconds,
        // which triggers onComplete.
        Observable.interval(1, 1, TimeUnit.SECONDS).map(new Function<Long, Integer>() {
            @Override
            public Integer apply(Long aLong) throws Exception {
                return yanzhengmaCount -aLong.intValue();
            }
        }).take(yanzhengmaCount).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                verifyDisposable = d;
                // Locking via setClickable keeps further taps from starting a second request and
                // countdown until onComplete restores the button.
                loginGetcode.setClickable(false);
                loginGetcode.setTextColor(Color.parseColor("#9e9e9e"));
            }

            @Override
            public void onNext(Integer seconds) {
                // On the second tick, for example, the label reads 59 followed by the retry text.
                loginGetcode.setText(seconds + "秒后重试");
            }

            @Override
            public void onError(Throwable e) {

            }


            @Override
            public void onComplete() {
                // Restores the original label and colour so another code can be requested.
                if (loginGetcode != null) {
                    loginGetcode.setClickable(true);
                    loginGetcode.setTextColor(Color.parseColor("#6e6e6e"));
                    loginGetcode.setText("获取验证码");
                }

            }
        });
    }

    /**
     * Logs in with the phone number and code exactly as typed. No format check happens here, since
     * the button is enabled by textWatcher once both fields hold text.
     */
    public void onLoginConfirmClicked() {
        final String account = loginTel.getText().toString();
        final String yzcode = loginCode.getText().toString();
        HttpParams params = new HttpParams();
        params.put("account", account);
        params.put("yzcode", yzcode);

        Observable<Response<String>> ob = OkGo.<String>get("https://api.busapp.example/apptop/V10/Ucenter/doLogin")
                .params(params)
                .cacheMode(CacheMode.NO_CACHE)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>());
        ob.subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Shown at subscription time, before the request runs; the branches below
                        // dismiss it, finish the screen, or leave it up while doRegist continues.
                        showProgressHUD("加载中...");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        String json = response.body();
                        JsonParser parser = new JsonParser();
                        JsonObject o = parser.parse(json).getAsJsonObject();
                        // Status 1 is success: the data object is mapped to UserEntity with Gson
                        // and stored.
                        if (o.get("status").getAsInt() == 1) {
                            dismissProgressHUD();
                            Type userEntityType = new TypeToken<UserEntity>() {
                            }.getType();
                            UserEntity user = new Gson().fromJson(o.get("data").getAsJsonObject(), userEntityType);
                            // The user is stored before LoginEvent is posted, so receivers that
                            // read UserManager already see the new login; finish then closes this
                            // screen.
                            UserManager.saveUser(LoginActivity.this, user);
                            EventBus.getDefault().post(new LoginEvent());
                            finish();

                        } else if (o.get("status").getAsInt() == -1) {
                            // Status -1 registers the same account and code through doRegist; the
                            // HUD stays up here because doRegist dismisses it on failure.
                            doRegist(account, yzcode);
                        } else {
                            dismissProgressHUD();
                            ToastUtils.showLong(o.get("info").getAsString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressHUD();
                        ToastUtils.showLong("网络错误，请稍后再试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Starts QQ authorization: the listener is installed first, then the HUD is shown and
     * showUser(null) asks ShareSDK for the current user's profile. Only ACTION_USER_INFOR
     * completions are handled; other actions are ignored.
     */
    private void dealQQLogin() {
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                if (action == Platform.ACTION_USER_INFOR) {
                    // A new LoginUserInfo is built per completion and stored in the field so
                    // enterRegistActivity can later forward it.
                    userInfo = new LoginUserInfo();

                    PlatformDb db = platform.getDb();//获取平台数据DB
                    userInfo.setToken(db.getToken());
                    // Gender "m" maps to "1"; every other value maps to "0".
                    String sex = db.getUserGender().equals("m") ? "1" : "0";
                    userInfo.setSex(sex);
                    userInfo.setPic(db.getUserIcon());
                    userInfo.setLoginUserId(db.getUserId());//获取用户ID
                    userInfo.setNickname(db.getUserName());//获取用户姓名
                    userInfo.setPlatform("qq");
                    // The profile is passed as obj of a what-1 message so doLogin runs on the
                    // handler's thread rather than inside the SDK callback.
                    Message message = getUserInfoHandler.obtainMessage(1);
                    message.obj = userInfo;
                    getUserInfoHandler.sendMessage(message);
                    // Drops the SDK's stored authorization once the profile has been copied, so
                    // the next attempt authorizes again.
                    qq.removeAccount(true);
                }

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                dismissProgressHUD();
                throwable.printStackTrace();
                ToastUtils.showLong("获取授权失败，请稍后再试");
                // A non-1 message sends the handler to its branch that only dismisses the HUD.
                getUserInfoHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                dismissProgressHUD();

                getUserInfoHandler.sendEmptyMessage(-1);
                ToastUtils.showLong("获取授权失败，用户已取消");
            }
        });
        showProgressHUD("加载中...");
        qq.showUser(null);
    }

    /**
     * WeChat counterpart of dealQQLogin with platform "wx". The only difference is error handling:
     * a toast appears only when the WeChat client is not installed, and other errors are just
     * logged.
     */
    private void dealWXLogin() {
        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        wx.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                if (action == Platform.ACTION_USER_INFOR) {
                    userInfo = new LoginUserInfo();

                    PlatformDb db = platform.getDb();//获取平台数据DB
                    userInfo.setToken(db.getToken());
                    String sex = db.getUserGender().equals("m") ? "1" : "0";
                    userInfo.setSex(sex);
                    userInfo.setPic(db.getUserIcon());
                    userInfo.setLoginUserId(db.getUserId());//获取用户ID
                    userInfo.setNickname(db.getUserName());//获取用户姓名
                    userInfo.setPlatform("wx");
                    Message message = getUserInfoHandler.obtainMessage(1);
                    message.obj = userInfo;
                    getUserInfoHandler.sendMessage(message);
                    wx.removeAccount(true);
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                dismissProgressHUD();
                if (throwable instanceof WechatClientNotExistException) {
                    ToastUtils.showLong("未安装微信，无法获取登录信息");
                }
                throwable.printStackTrace();
                getUserInfoHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                dismissProgressHUD();
                getUserInfoHandler.sendEmptyMessage(-1);
                ToastUtils.showLong("获取授权失败，用户已取消");
            }
        });
        showProgressHUD("加载中...");
        wx.showUser(null);
    }

    /**
     * Exchanges a third-party identity for an app account by sending platform, loginUserId and
     * token to the same doLogin endpoint used for phone login.
     */
    private void doLogin(LoginUserInfo userInfo) {
        HttpParams params = new HttpParams();
        params.put("platform", userInfo.getPlatform());
        params.put("loginUserId", userInfo.getLoginUserId());
        params.put("token", userInfo.getToken());

        Observable<Response<String>> ob = OkGo.<String>get("https://api.busapp.example/apptop/V10/Ucenter/doLogin")
                .params(params)
                .cacheMode(CacheMode.NO_CACHE)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>());
        ob.subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        // Dismissed first so every outcome, including status -1 handing off to
                        // RegistActivity, closes the HUD.
                        dismissProgressHUD();
                        String json = response.body();
                        JsonParser parser = new JsonParser();
                        JsonObject o = parser.parse(json).getAsJsonObject();
                        if (o.get("status").getAsInt() == 1) {
                            Type userEntityType = new TypeToken<UserEntity>() {
                            }.getType();
                            UserEntity user = new Gson().fromJson(o.get("data").getAsJsonObject(), userEntityType);
                            UserManager.saveUser(LoginActivity.this, user);
                            EventBus.getDefault().post(new LoginEvent());
                            finish();
                        } else if (o.get("status").getAsInt() == -1) {
                            // Status -1 means the identity has no account yet; the user is sent to
                            // RegistActivity to bind a phone number.
                            ToastUtils.showLong("获取授权成功，请绑定手机号");
                            enterRegistActivity();
                        } else {
                            ToastUtils.showLong(o.get("info").getAsString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressHUD();
                        ToastUtils.showLong("网络错误，请稍后再试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * Creates an account for a phone number whose login returned -1, tagging the source as
     * android. On success it stores the user and finishes exactly as a login does; otherwise it
     * dismisses the HUD left by onLoginConfirmClicked and shows the server's message.
     */
    private void doRegist(String account, String yzcode) {
        HttpParams params = new HttpParams();
        params.put("account", account);
        params.put("source", "android");
        params.put("yzcode", yzcode);

        Observable<Response<String>> ob = OkGo.<String>get("https://api.busapp.example/apptop/V10/Ucenter/doRegist")
                .params(params)
                .cacheMode(CacheMode.NO_CACHE)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>());
        ob.subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        String json = response.body();
                        JsonParser parser = new JsonParser();
                        JsonObject o = parser.parse(json).getAsJsonObject();
                        if (o.get("status").getAsInt() == 1) {
                            Type userEntityType = new TypeToken<UserEntity>() {
                            }.getType();
                            UserEntity user = new Gson().fromJson(o.get("data").getAsJsonObject(), userEntityType);
                            UserManager.saveUser(LoginActivity.this, user);
                            EventBus.getDefault().post(new LoginEvent());
                            finish();
                        } else {
                            dismissProgressHUD();
                            ToastUtils.showLong(o.get("info").getAsString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressHUD();
                        ToastUtils.showLong("网络错误，请稍后再试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Hands the stored third-party profile to RegistActivity under the key userlogininfo and
     * closes this screen, so Back from registration does not return here. putExtra compiles only
     * because LoginUserInfo is Serializable or Parcelable.
     */
    private void enterRegistActivity() {
        Intent i = new Intent(this, RegistActivity.class);
        i.putExtra("userlogininfo", userInfo);
        startActivity(i);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the four views registered in onCreate; the back button has its own
        // listener.
        switch (v.getId()) {
            case R.id.login_getcode:
                onLoginGetcodeClicked();
                break;
            case R.id.login_confirm:
                onLoginConfirmClicked();
                break;
            case R.id.login_wx:
                dealWXLogin();
                break;
            case R.id.login_qq:
                dealQQLogin();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is not in compositeDisposable, so it is disposed here; otherwise its
        // callbacks would keep updating loginGetcode after destruction.
        if (verifyDisposable != null) {
            verifyDisposable.dispose();
        }
        dispose();
    }


    /**
     * Recreates the container when it is null or disposed, because a disposed CompositeDisposable
     * disposes anything added to it at once.
     */
    public void addDisposable(Disposable subscription) {
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(subscription);
    }

    /**
     * Cancels every request registered through addDisposable; later additions get a fresh
     * container from addDisposable.
     */
    public void dispose() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose(); // 保证 Activity 结束时取消所有正在执行订阅
        }
    }
}
