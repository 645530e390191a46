/*
 * Binds a third-party login to a phone number. The user first requests an SMS code for a number
 * that passes isChinaPhoneLegal, then submits the number and code together with the platform
 * credentials carried in from the login screen. Both actions go through request, which calls the
 * user-center endpoint named by method on an IO thread and handles the JSON reply on the main
 * thread, with a progress HUD covering each call. Only a successful doRegist stores the returned
 * user, broadcasts a LoginEvent and closes the screen. Every other reply just shows the server's
 * info text.
 */
package com.talratix.bus;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.talratix.bus.entity.LoginEvent;
import com.talratix.bus.entity.LoginUserInfo;
import com.talratix.bus.entity.UserEntity;
import com.talratix.bus.utils.PhoneFormatCheckUtil;
import com.talratix.bus.utils.UserManager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * 第三方（QQ、微信）账号未绑定手机号时注册：手机号 + 验证码，doRegist 带上 platform、
 * loginUserId 和平台授权 token 完成绑定。extra "userlogininfo" 为 LoginUserInfo。
 */
public class RegistActivity extends JDActivity implements View.OnClickListener {
    EditText registTel;
    EditText registCode;
    LoginUserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        // Read once here and used only when confirming; its platform, loginUserId and token tie
        // the new account to the third-party login.
        userInfo = (LoginUserInfo) getIntent().getSerializableExtra("userlogininfo");
        registTel = findViewById(R.id.regist_tel);
        registCode = findViewById(R.id.regist_code);
        findViewById(R.id.regist_getcode).setOnClickListener(this);
        findViewById(R.id.regist_confirm).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read before the switch, so it is taken even for the back button, where it goes unused.
        String tel = registTel.getText().toString();
        switch (v.getId()) {
            case R.id.regist_getcode:
                // Only the code request checks the number format; confirm sends whatever is in
                // both fields.
                if (!PhoneFormatCheckUtil.isChinaPhoneLegal(tel)) {
                    ToastUtils.showLong("请输入正确的手机号码");
                    return;
                }
                HttpParams code = new HttpParams();
                code.put("mobile", tel);
                request("sendCode", code);
                break;
            case R.id.regist_confirm:
                HttpParams params = new HttpParams();
                params.put("account", tel);
                params.put("yzcode", registCode.getText().toString());
                params.put("source", "android");
                params.put("platform", userInfo.getPlatform());
                params.put("loginUserId", userInfo.getLoginUserId());
                params.put("token", userInfo.getToken());
                request("doRegist", params);
                break;
            default:
                finish();
                break;
        }
    }

    /** 用户中心接口；doRegist 成功则保存用户、发 LoginEvent 并关闭，其余情况提示 info。 */
    private void request(final String method, HttpParams params) {
        // The method name is appended to the path, e.g. sendCode gives .../Ucenter/sendCode; the
        // params travel in the GET query and caching is off, so every tap reaches the server.
        OkGo.<String>get("https://api.busapp.example/apptop/V10/Ucenter/" + method)
                .params(params)
                .cacheMode(CacheMode.NO_CACHE)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Shown when the subscription starts; both onNext and onError dismiss it
                        // again.
                        showProgressHUD("加载中...");
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        dismissProgressHUD();
                        JsonObject o = new JsonParser().parse(response.body()).getAsJsonObject();
                        // Both conditions are needed: a status of 1 from sendCode only means the
                        // code went out, so it falls to the else branch and its info text is
                        // toasted.
                        if (o.get("status").getAsInt() == 1 && method.equals("doRegist")) {
                            // The user built from the data member is saved before the event is
                            // posted and the screen closes.
                            UserManager.saveUser(RegistActivity.this, new Gson().fromJson(o.get("data"), UserEntity.class));
                            EventBus.getDefault().post(new LoginEvent());
                            finish();
                        } else {
                            ToastUtils.showLong(o.get("info").getAsString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressHUD();
                        // Covers transport failures; the stack trace goes only to the log.
                        ToastUtils.showLong("网络错误，请稍后再试");
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
