/*
 * Drives a login screen with three paths: phone number plus SMS code through ServiceApi, and QQ or
 * WeChat authorization through ShareSDK followed by a server login request. Clicks are routed by
 * onClick to one method per path, and the confirm button is enabled only while both text fields
 * hold text. The SMS path starts a 60-second countdown that locks the code button. The third-party
 * listeners pass the collected LoginUserInfo through getUserInfoHandler to doLogin, whose status
 * -1 sends the user to RegistActivity. Network and countdown subscriptions are disposed in
 * onDestroy.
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

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.talratix.bus.entity.LoginEvent;
import com.talratix.bus.entity.LoginUserInfo;
import com.talratix.bus.entity.UserEntity;
import com.talratix.bus.shop.entity.TokenEntity;
import com.talratix.bus.shop.http.BaseResponse;
import com.talratix.bus.shop.http.NetworkException;
import com.talratix.bus.shop.http.ServiceApi;
import com.talratix.bus.shop.http.TokenUtils;
import com.talratix.bus.utils.PhoneFormatCheckUtil;
import com.talratix.bus.utils.UserManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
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

public class LoginBackActivity extends JDActivity implements View.OnClickListener {
    RelativeLayout thirdDivider;
    EditText loginTel;
    Button loginGetcode;
    EditText loginCode;
    Button loginConfirm;
    LinearLayout loginWx;
    LinearLayout loginQq;
    LinearLayout thirdLoginLayout;// 第三方登录布局

    /**
     * Countdown length in seconds; it is both the first number shown on the code button and the
     * number of ticks taken before the button is unlocked.
     */
    int yanzhengmaCount = 60;
    /**
     * Holds the countdown subscription so onDestroy can stop it; each new countdown overwrites it,
     * which only happens after the previous one has completed and the button is clickable again.
     */
    Disposable verifyDisposable;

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
        thirdLoginLayout = findViewById(R.id.login_threadlayout);
        loginQq.setOnClickListener(this);
        loginWx.setOnClickListener(this);
        loginConfirm.setOnClickListener(this);
        loginGetcode.setOnClickListener(this);
        loginTel.addTextChangedListener(textWatcher);
        // The back button closes the screen without logging in.
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loginCode.addTextChangedListener(textWatcher);
        loginTel.addTextChangedListener(textWatcher);
    }

    /**
     * 发送短信验证码
     */
    private void getYZCode() {
        // The HUD is shown on subscribe and hidden on either result. A NetworkException carries
        // its own message for the toast, and any other error gets the generic network toast. The
        // countdown in onLoginGetcodeClicked starts whether or not this request succeeds.
        ServiceApi.with(this)
                .sendVerifyCode(loginTel.getText().toString())
                .subscribe(new Observer<BaseResponse<String>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        showProgressHUD("发送中...");
                    }

                    @Override
                    public void onNext(BaseResponse<String> response) {
                        dismissProgressHUD();
                        ToastUtils.showLong("验证码已发送");
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressHUD();
                        e.printStackTrace();
                        if (e instanceof NetworkException) {
                            ToastUtils.showLong(((NetworkException) e).getErrorMessage());
                        } else {
                            ToastUtils.showLong("网络错误，请稍后再试");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void onLoginGetcodeClicked() {
        // An empty number or one rejected by isChinaPhoneLegal stops here with a toast, so no SMS
        // request is sent and no countdown starts.
        if (loginTel.getText() == null || loginTel.getText().toString().length() == 0 || !PhoneFormatCheckUtil.isChinaPhoneLegal(loginTel.getText().toString())) {
            ToastUtils.showLong("请输入正确的手机号码");
            return;
        }
        getYZCode();
        // interval emits 0, 1, 2 … one second apart, starting after a one-second delay; the map
        // turns these into 60, 59, 58 …, and take(60) stops after the value 1, so the button shows
        // 60 down to 1 and unlocks about 60 seconds after the click.
        Observable.interval(1, 1, TimeUnit.SECONDS)
                .map(new Function<Long, Integer>() {  //去掉收的数据，转换成需要的数据
                    @Override
                    public Integer apply(Long aLong) {
                        return yanzhengmaCount - aLong.intValue();
                    }
                })
                .take(yanzhengmaCount)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The button is locked as soon as the countdown subscribes, before the
                        // first tick arrives a second later, so a fast second tap cannot start a
                        // second countdown.
                        verifyDisposable = disposable;
                        loginGetcode.setClickable(false);
                        loginGetcode.setTextColor(Color.parseColor("#9e9e9e"));
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Example: the tick with aLong = 1 shows "59秒后重试".
                        loginGetcode.setText("" + integer + "秒后重试");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                        // Restores the clickable state, the lighter text color and the original
                        // label once the 60 ticks have run out.
                        if (loginGetcode != null) {
                            loginGetcode.setClickable(true);
                            loginGetcode.setTextColor(Color.parseColor("#6e6e6e"));
                            loginGetcode.setText("获取验证码");
                        }
                    }
                });
    }

    /**
     * 用户登录
     */
    public void onLoginConfirmClicked() {
        // Only emptiness is checked here; the phone format check is applied only before sending a
        // code.
        String tel = loginTel.getText().toString();
        String code = loginCode.getText().toString();
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.showLong("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showLong("请输入验证码");
            return;
        }
        ServiceApi.with(this)
                .login(tel, code)
                .subscribe(new Observer<BaseResponse<TokenEntity>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        showProgressHUD("加载中...");
                    }

                    @Override
                    public void onNext(BaseResponse<TokenEntity> response) {
                        dismissProgressHUD();
                        // On success the authorize and refresh tokens from the response are stored
                        // through TokenUtils before the screen closes and returns to the caller.
                        TokenUtils.saveToken(response.data.getAuthorize(), response.data.getRefToken());
                        LoginBackActivity.this.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressHUD();
                        e.printStackTrace();
                        if (e instanceof NetworkException) {
                            ToastUtils.showLong(((NetworkException) e).getErrorMessage());
                        } else {
                            ToastUtils.showLong("网络错误，请稍后再试");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Shared by both text fields; each edit re-evaluates whether both fields are non-empty and
     * enables or disables the confirm button to match.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (!TextUtils.isEmpty(loginTel.getText()) && !TextUtils.isEmpty(loginCode.getText())) {
                loginConfirm.setEnabled(true);
            } else {
                loginConfirm.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * 使用QQ登录第三方
     */
    private void dealQQLogin() {
        // Asks ShareSDK for the QQ user profile; the listener is set before showUser so no
        // callback is missed. Success, error and cancel all end in a getUserInfoHandler message,
        // which either continues to doLogin or dismisses the HUD.
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                // Only the user-info action builds a login record; other completed actions are
                // ignored and leave the HUD showing.
                if (action == Platform.ACTION_USER_INFOR) {
                    userInfo = new LoginUserInfo();
                    PlatformDb platDB = platform.getDb();//获取数据库相关信息
                    userInfo.setToken(platDB.getToken());
                    // Gender "m" maps to "1"; "f" and any other value keep the default "0".
                    String sex = "0";
                    if (platDB.getUserGender().equals("m")) {
                        sex = "1";
                    } else if (platDB.getUserGender().equals("f")) {
                        sex = "0";
                    }
                    userInfo.setSex(sex);
                    userInfo.setPic(platDB.getUserIcon());
                    userInfo.setLoginUserId(platDB.getUserId());
                    userInfo.setNickname(platDB.getUserName());
                    userInfo.setPlatform("qq");
                    // Message what 1 carries the filled userInfo to the handler. The same object
                    // is also kept in the userInfo field for enterRegistActivity.
                    Message msg = getUserInfoHandler.obtainMessage(1);
                    msg.obj = userInfo;
                    getUserInfoHandler.sendMessage(msg);
                    // Clears the QQ authorization ShareSDK holds, after its data has already been
                    // copied out of the PlatformDb.
                    qq.removeAccount(true);
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                dismissProgressHUD();
                throwable.printStackTrace();
                ToastUtils.showLong("获取授权失败，请稍后再试");
                // A what value of -1 makes the handler only dismiss the HUD.
                getUserInfoHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                dismissProgressHUD();
                getUserInfoHandler.sendEmptyMessage(-1);
                ToastUtils.showLong("获取授权失败，用户已取消");
            }
        });
        // The HUD stays up until the handler, doLogin or the error and cancel callbacks dismiss
        // it.
        showProgressHUD("加载中...");
        qq.showUser(null);
    }

    /**
     * 使用微信进行第三方登录
     */
    private void dealWXLogin() {
        // Same flow as dealQQLogin, but for WeChat and with platform "wx" sent to the server.
        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        wx.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                if (action == Platform.ACTION_USER_INFOR) {
                    userInfo = new LoginUserInfo();
                    PlatformDb platDB = platform.getDb();//获取数据库相关信息
                    userInfo.setToken(platDB.getToken());
                    String sex = "0";
                    if (platDB.getUserGender().equals("m")) {
                        sex = "1";
                    } else if (platDB.getUserGender().equals("f")) {
                        sex = "0";
                    }
                    userInfo.setSex(sex);
                    userInfo.setPic(platDB.getUserIcon());
                    userInfo.setLoginUserId(platDB.getUserId());
                    userInfo.setNickname(platDB.getUserName());
                    userInfo.setPlatform("wx");
                    Message msg = getUserInfoHandler.obtainMessage(1);
                    msg.obj = userInfo;
                    getUserInfoHandler.sendMessage(msg);
                    wx.removeAccount(true);
                }

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                dismissProgressHUD();
                // Only a missing WeChat client produces a toast here; other errors just log and
                // dismiss the HUD.
                if (throwable instanceof WechatClientNotExistException) {
                    //尚未安装微信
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


    @Override
    public void onClick(View view) {
        // Dispatches each registered view to its login path; ids not listed are ignored.
        switch (view.getId()) {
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
        // Stops the countdown and every network subscription added through addDisposable, so none
        // of them update views of a destroyed activity.
        super.onDestroy();

        if (verifyDisposable != null) {
            verifyDisposable.dispose();
        }
        dispose();
    }


    /**
     * The most recent third-party profile, set by the QQ and WeChat listeners and passed on to
     * RegistActivity when the server asks for a phone binding.
     */
    LoginUserInfo userInfo;
    /**
     * Built without an explicit Looper, so it uses the looper of the thread that creates the
     * activity and handleMessage runs there. Message what 1 continues to the server login;
     * anything else only dismisses the HUD.
     */
    Handler getUserInfoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                doLogin((LoginUserInfo) msg.obj);
            } else {
                dismissProgressHUD();
            }
            return false;
        }
    });

    /**
     * 进行第三方登录
     */
    private void doLogin(LoginUserInfo userInfo) {
        // Sends the platform, the platform user id and its token as GET parameters. The request
        // runs on the IO scheduler and results are delivered on the main thread. The JSON "status"
        // field picks the outcome: 1 saves the user, -1 leads to phone binding, and any other
        // value shows the server's "info" text.
        HttpParams params = new HttpParams();
        params.put("platform", userInfo.getPlatform());
        params.put("loginUserId", userInfo.getLoginUserId());
        params.put("token", userInfo.getToken());
        OkGo.<String>get("https://api.busapp.example/top/V10/Ucenter/doLogin")
                .params(params)
                .cacheMode(CacheMode.NO_CACHE)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Registered so onDestroy can cancel a request still in flight.
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        dismissProgressHUD();
                        // The body is parsed as a JSON object; "status" and, depending on it,
                        // "data" or "info" are read from it.
                        JsonObject rootObject = new JsonParser().parse(response.body()).getAsJsonObject();
                        if (rootObject.get("status").getAsInt() == 1) {
                            Type type = new TypeToken<UserEntity>() {
                            }.getType();
                            UserEntity entity = new Gson().fromJson(rootObject.get("data")
                                    .getAsJsonObject(), type);
                            // The saved user is announced through a LoginEvent on the default
                            // EventBus before the screen closes.
                            UserManager.saveUser(LoginBackActivity.this, entity);
                            EventBus.getDefault().post(new LoginEvent());
                            finish();
                        } else if (rootObject.get("status").getAsInt() == -1) {
                            ToastUtils.showLong("获取授权成功，请绑定手机号");
                            // The server knows the third-party account but needs a phone number,
                            // so the user is sent to RegistActivity.
                            enterRegistActivity();
                        } else {
                            ToastUtils.showLong(rootObject.get("info").getAsString());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        dismissProgressHUD();
                        ToastUtils.showLong("网络错误，请稍后再试");
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Registers a phone number with its SMS code as an Android account. It uses the same status
     * handling as doLogin but shows no HUD, and any non-1 status shows the server's "info" text.
     */
    private void doRegist(String phoneNumber, String yzcode) {
        HttpParams params = new HttpParams();
        params.put("account", phoneNumber);
        params.put("source", "android");
        params.put("yzcode", yzcode);
        OkGo.<String>get("https://api.busapp.example/top/V10/Ucenter/doRegist")
                .params(params)
                .cacheMode(CacheMode.NO_CACHE)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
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
                        JsonObject rootObject = new JsonParser().parse(response.body()).getAsJsonObject();
                        if (rootObject.get("status").getAsInt() == 1) {
                            Type type = new TypeToken<UserEntity>() {
                            }.getType();
                            UserEntity entity = new Gson().fromJson(rootObject.get("data")
                                    .getAsJsonObject(), type);
                            UserManager.saveUser(LoginBackActivity.this, entity);
                            EventBus.getDefault().post(new LoginEvent());
                            finish();
                        } else {
                            ToastUtils.showLong(rootObject.get("info").getAsString());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        ToastUtils.showLong("网络错误，请稍后再试");
                        t.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 进入绑定手机界面
     */
    private void enterRegistActivity() {
        // putExtra with an object requires LoginUserInfo to be Serializable or Parcelable. The
        // screen finishes so Back does not return to this login screen.
        Intent intent = new Intent(this, RegistActivity.class);
        intent.putExtra("userlogininfo", userInfo);
        startActivity(intent);
        finish();
    }

    /**
     * Created lazily by addDisposable and disposed in onDestroy.
     */
    CompositeDisposable compositeDisposable;

    public void addDisposable(Disposable disposable) {
        // A disposed CompositeDisposable immediately disposes anything added to it, so a fresh one
        // is created in that case as well as on first use.
        if (null == compositeDisposable || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    public void dispose() {
        // Stays null if no request was ever started, hence the check.
        if (null != compositeDisposable) {
            compositeDisposable.dispose();
        }
    }
}
