/*
 * Drives the login screens against the ServerRule back-end, and each test asserts the token or
 * stored user record and the LoginEvents posted on EventBus. In each test the phone number is
 * typed, a code is requested, the code the server issued is read back through lastCode, and the
 * login is confirmed. Setup logs out, subscribes this class to EventBus and swaps OkGo's client
 * for a copy whose first interceptor records every /Ucenter/ URL. Teardown drains the main looper,
 * unsubscribes, clears the bus.qq.user identity and puts the original client back.
 */
package com.talratix.bus;

import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.lzy.okgo.OkGo;
import com.talratix.bus.entity.LoginEvent;
import com.talratix.bus.entity.LoginUserInfo;
import com.talratix.bus.shop.http.TokenUtils;
import com.talratix.bus.shop.utils.UserUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Filled by onLogin in posting order, so index 0 is the first login since setup and the size
     * counts logins.
     */
    private final List<LoginEvent> events = new ArrayList<>();
    /** Ucenter requests as the app addresses them, before the redirect to the back-end. */
    private final List<HttpUrl> ucenter = new CopyOnWriteArrayList<>();
    /**
     * The client OkGo held before setup; restoring it in teardown stops each test from stacking
     * another recording interceptor onto a copy of the last one.
     */
    private OkHttpClient appClient;

    /**
     * With the default thread mode EventBus calls this on the posting thread, so events can arrive
     * from network callbacks.
     */
    @Subscribe
    public void onLogin(LoginEvent event) {
        events.add(event);
    }

    @Before
    public void register() throws Exception {
        Clicks.enable();
        // utilcode's SPUtils keeps its preferences in statics that outlive a test.
        TokenUtils.logout();
        EventBus.getDefault().register(this);
        appClient = OkGo.getInstance().getOkHttpClient();
        // newBuilder gives a builder with its own interceptor list, so adding to it leaves
        // appClient untouched.
        OkHttpClient.Builder client = appClient.newBuilder();
        // Index 0 puts the recorder ahead of every other application interceptor, so it sees the
        // URL exactly as the app built it.
        client.interceptors().add(0, chain -> {
            // Only the encoded path is matched, so a host or query containing /Ucenter/ is not
            // recorded.
            if (chain.request().url().encodedPath().contains("/Ucenter/")) {
                ucenter.add(chain.request().url());
            }
            return chain.proceed(chain.request());
        });
        OkGo.getInstance().setOkHttpClient(client.build());
    }

    /**
     * Fails when no Ucenter call happened at all, so the loop below cannot pass with nothing to
     * check; each URL is its own failure message.
     */
    private void assertUcenterOverHttps() {
        assertFalse(ucenter.isEmpty());
        for (HttpUrl url : ucenter) {
            assertTrue(url.toString(), url.isHttps());
        }
    }

    @After
    public void unregister() {
        // Lets ButterKnife's posted re-enable of clicks run before the next test.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(this);
        // Cleared so a later test's QQ button does not log in with this test's identity.
        System.clearProperty("bus.qq.user");
        OkGo.getInstance().setOkHttpClient(appClient);
    }

    /**
     * The code the server last issued for this phone, or null before one has been sent; tests poll
     * on it because the send is asynchronous.
     */
    private String code(String phone) {
        return server.server().lastCode(phone);
    }

    /**
     * Reads the raw user record in the private "user" preferences file (mode 0); it is null when
     * nothing has stored it, and tests only check that it contains the phone.
     */
    private static String ucenterUser() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("user", null);
    }

    @Test
    public void loginNewSendsCodeLogsInAndGoesOn() throws Exception {
        // A one-element array, because a lambda can only capture effectively final locals; the
        // after-login hook flips it.
        boolean[] went = new boolean[1];
        LoginNewActivity.afterLogin = () -> went[0] = true;
        LoginNewActivity a = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        a.loginnewTel.setText("13800001111");
        a.loginAgreementCheckbox.setChecked(true);
        // With a valid phone and the agreement ticked, the first tap requests a code; the code
        // field is shown once the request returns.
        a.loginnewNext.performClick();
        ServerRule.await(() -> a.loginnewCode.isShown());
        a.loginnewCode.setText(code("13800001111"));
        a.loginnewNext.performClick();
        ServerRule.await(a::isFinishing);
        assertTrue(TokenUtils.isLogin());
        assertEquals("13800001111", UserUtils.getUser().getPhone());
        // The first event since setup is a login, not a logout.
        assertFalse(events.get(0).isLogout());
        assertTrue(went[0]);
    }

    @Test
    public void loginNewChecksPhoneAgreementAndCode() throws Exception {
        LoginNewActivity a = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        // Ten digits, one short, so the phone check fails before the agreement is looked at.
        a.loginnewTel.setText("1380000111");
        a.loginnewNext.performClick();
        assertEquals("请输入正确的手机号码", Toasts.latest());
        a.loginnewTel.setText("13800001111");
        // Valid phone with the agreement unticked trips the second check.
        a.loginnewNext.performClick();
        assertEquals("请先阅读并同意用户协议和隐私政策", Toasts.latest());
        a.loginAgreementCheckbox.setChecked(true);
        a.loginnewNext.performClick();
        ServerRule.await(() -> a.loginnewCode.isShown());
        // Picks whichever of 000000 and 111111 differs from the issued code, so the server must
        // reject it: an issued 000000 makes the entry 111111.
        a.loginnewCode.setText(code("13800001111").equals("000000") ? "111111" : "000000");
        a.loginnewNext.performClick();
        // The "wrong code" toast arrives from the server reply, hence the polling.
        ServerRule.await(() -> "验证码错误".equals(Toasts.latest()));
        assertFalse(a.isFinishing());
        assertFalse(TokenUtils.isLogin());
        // The agreement text opens PrivacyActivity.
        a.loginAgreementText.performClick();
        assertEquals(PrivacyActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oldLoginRegistersUnknownPhoneAfterCountdownStarts() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Confirm starts disabled and is only enabled once a code is entered.
        assertFalse(a.loginConfirm.isEnabled());
        a.loginTel.setText("13900002222");
        a.loginGetcode.performClick();
        // The get-code button stops taking clicks straight away, before any countdown text shows.
        assertFalse(a.loginGetcode.isClickable());
        // Waits for both the countdown label ending in 秒后重试 and the issued code, since either may
        // come first.
        ServerRule.await(() -> a.loginGetcode.getText().toString().endsWith("秒后重试") && code("13900002222") != null);
        a.loginCode.setText(code("13900002222"));
        assertTrue(a.loginConfirm.isEnabled());
        a.loginConfirm.performClick();
        ServerRule.await(a::isFinishing);
        // A phone the server did not know is registered, and its record lands in the "user"
        // preferences.
        assertTrue(ucenterUser().contains("13900002222"));
        assertEquals(1, events.size());
        assertUcenterOverHttps();
    }

    @Test
    public void qqLoginWithoutPhoneBindsThroughRegist() throws Exception {
        // A comma-separated QQ identity; its first field, qq42, is the id checked below.
        System.setProperty("bus.qq.user", "qq42,小明,m");
        SPUtils.getInstance("third_login").put("show", 1);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.loginQq.performClick();
        // An unbound QQ id finishes the login screen and starts the next one with the QQ user in
        // the extra userlogininfo.
        ServerRule.await(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("qq42", ((LoginUserInfo) next.getSerializableExtra("userlogininfo")).getLoginUserId());

        // The bind screen is built from that same intent, so it receives the QQ user.
        RegistActivity r = Robolectric.buildActivity(RegistActivity.class, next).setup().get();
        r.registTel.setText("13700003333");
        r.findViewById(R.id.regist_getcode).performClick();
        ServerRule.await(() -> code("13700003333") != null);
        r.registCode.setText(code("13700003333"));
        r.findViewById(R.id.regist_confirm).performClick();
        ServerRule.await(r::isFinishing);
        assertTrue(ucenterUser().contains("13700003333"));

        // Now bound: QQ login goes straight in.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.loginQq.performClick();
        ServerRule.await(again::isFinishing);
        // The count includes the event from the binding step as well as this direct login.
        assertEquals(2, events.size());
        // Null means no further screen was started, because the id is now bound.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void backLoginSavesTokenAndWechatNeedsClient() throws Exception {
        LoginBackActivity a = Robolectric.buildActivity(LoginBackActivity.class).setup().get();
        // Robolectric has no WeChat client, so the WeChat button only toasts that WeChat is not
        // installed.
        a.loginWx.performClick();
        ServerRule.await(() -> "未安装微信，无法获取登录信息".equals(Toasts.latest()));
        a.loginTel.setText("13600004444");
        a.loginGetcode.performClick();
        ServerRule.await(() -> code("13600004444") != null);
        a.loginCode.setText(code("13600004444"));
        a.loginConfirm.performClick();
        ServerRule.await(a::isFinishing);
        assertTrue(TokenUtils.isLogin());

        // A second QQ identity for a fresh back-login screen.
        System.setProperty("bus.qq.user", "qq43,小红,f");
        LoginBackActivity qq = Robolectric.buildActivity(LoginBackActivity.class).setup().get();
        qq.loginQq.performClick();
        ServerRule.await(qq::isFinishing);
        // Covers the Ucenter calls from both the phone login and the QQ login.
        assertUcenterOverHttps();
    }
}
