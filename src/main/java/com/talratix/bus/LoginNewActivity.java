/*
 * Two-step phone login: the same next button first requests a verification code and, once the code
 * field is visible, submits the login. A successful login saves the token and then tries to load
 * the user profile. Whether or not the profile loads, loggedIn posts the login and user events,
 * finishes this screen and runs the pending afterLogin action. Failures in the code or login
 * requests go to showError, which hides the dialog and shows the server message when there is one.
 */
package com.talratix.bus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.talratix.bus.entity.LoginEvent;
import com.talratix.bus.entity.UserInfoEvent;
import com.talratix.bus.shop.entity.ShopUserEntity;
import com.talratix.bus.shop.entity.TokenEntity;
import com.talratix.bus.shop.http.BaseResponse;
import com.talratix.bus.shop.http.NetworkException;
import com.talratix.bus.shop.http.ServiceApi;
import com.talratix.bus.shop.http.TokenUtils;
import com.talratix.bus.shop.utils.UserUtils;
import com.talratix.bus.utils.PhoneFormatCheckUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

/**
 * 手机号登录：先填手机号并同意协议、发送验证码，再填验证码登录。登录后保存 token 和用户信息，
 * 发出 LoginEvent，关闭本页后执行 afterLogin（JumpUtils.jumpToLogin 放入）。
 */
public class LoginNewActivity extends JDActivity {

    /** 登录成功后要做的事，本页关闭时清空。 */
    public static Runnable afterLogin;

    ImageView loginnewBack;
    EditText loginnewTel;
    RelativeLayout loginnewNext;
    CheckBox loginAgreementCheckbox;
    TextView loginAgreementText;
    /**
     * The visibility of this field is what onClick checks to tell which step the next button is
     * on.
     */
    EditText loginnewCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView also runs the ButterKnife binding from JDActivity, so bound fields are
        // available after this call.
        setContentView(R.layout.activity_login_new);
        loginnewCode = findViewById(R.id.loginnew_code);
    }

    public void onClick(View view) {
        // Ids without a case are ignored.
        switch (view.getId()) {
            case R.id.loginnew_back:
                finish();
                break;
            case R.id.login_agreement_text:
                ActivityUtils.startActivity(PrivacyActivity.class);
                break;
            case R.id.loginnew_next:
                // 验证码框出现后，这个按钮用来登录
                if (loginnewCode.getVisibility() == View.VISIBLE) {
                    login();
                } else {
                    sendCode();
                }
                break;
        }
    }

    private void sendCode() {
        String tel = loginnewTel.getText().toString();
        // The phone format is checked before the agreement, so a bad number is reported first even
        // when the box is unchecked.
        if (!PhoneFormatCheckUtil.isChinaPhoneLegal(tel)) {
            ToastUtils.showLong("请输入正确的手机号码");
            return;
        }
        if (!loginAgreementCheckbox.isChecked()) {
            ToastUtils.showLong("请先阅读并同意用户协议和隐私政策");
            return;
        }
        // The dialog appears in onSubscribe, before the request starts. onNext or showError then
        // dismisses it.
        ServiceApi.with(this).sendVerifyCode(tel).subscribe(new Observer<BaseResponse<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                showProgressHUD("发送中...");
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                dismissProgressHUD();
                ToastUtils.showLong("验证码已发送");
                // Locking the phone box keeps the number sent at login equal to the number the
                // code was sent to.
                loginnewTel.setEnabled(false);
                loginnewCode.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.loginnew_next_text)).setText("登录");
            }

            @Override
            public void onError(Throwable e) {
                showError(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void login() {
        String code = loginnewCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showLong("请输入验证码");
            return;
        }
        // The phone number is read again from the disabled box, so it is the one the code was sent
        // to.
        ServiceApi.with(this).login(loginnewTel.getText().toString(), code).subscribe(new Observer<BaseResponse<TokenEntity>>() {
            @Override
            public void onSubscribe(Disposable d) {
                showProgressHUD("登录中...");
            }

            @Override
            public void onNext(BaseResponse<TokenEntity> response) {
                // The progress dialog stays up through the profile request; loggedIn dismisses it.
                TokenUtils.saveToken(response.data.getAuthorize(), response.data.getRefToken());
                fetchUser();
            }

            @Override
            public void onError(Throwable e) {
                showError(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void fetchUser() {
        ServiceApi.with(this).userinfo().subscribe(new Observer<BaseResponse<ShopUserEntity>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<ShopUserEntity> response) {
                // The profile is saved before loggedIn, so code reacting to the UserInfoEvent can
                // read it.
                UserUtils.saveUser(response.data);
                loggedIn();
            }

            @Override
            public void onError(Throwable e) {
                // token 已保存，用户信息留给“我的”页以后再取
                e.printStackTrace();
                loggedIn();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void loggedIn() {
        dismissProgressHUD();
        EventBus.getDefault().post(new LoginEvent());
        EventBus.getDefault().post(new UserInfoEvent());
        // onDestroy sets the static field to null, so the action is copied first; the local copy
        // keeps it no matter when destruction happens.
        Runnable next = afterLogin;
        finish();
        // 关闭后再执行，顶层页面已是要求登录的那一页
        if (next != null) {
            next.run();
        }
    }

    private void showError(Throwable e) {
        dismissProgressHUD();
        e.printStackTrace();
        // A NetworkException carries a message for display; any other error gets a generic text.
        if (e instanceof NetworkException) {
            ToastUtils.showLong(((NetworkException) e).getErrorMessage());
        } else {
            ToastUtils.showLong("网络错误，请稍后再试");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Backing out without logging in drops the pending action, so it cannot run after a later,
        // unrelated login.
        afterLogin = null;
    }
}
