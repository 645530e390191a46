/*
 * Robolectric tests of the shop's ServiceApi and TokenUtils against the ServerRule back-end. Each
 * call subscribes to an Observable and blocks in ServerRule.await until the success data or the
 * error lands in one field. One test runs code login, token saving, forced expiry and refresh. The
 * other checks that server errors and an unreachable server reach the caller as NetworkException
 * messages.
 */
package com.talratix.bus.shop.http;

import com.blankj.utilcode.util.SPUtils;
import com.talratix.bus.BusApplication;
import com.talratix.bus.ServerRule;
import com.talratix.bus.shop.entity.ShopUserEntity;
import com.talratix.bus.shop.entity.TokenEntity;
import com.talratix.http.ServerRedirectInterceptor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = BusApplication.class)
public class ShopApiTest {

    /**
     * A number that passes the back-end's phone check: 1, then 3 to 9, then nine more digits.
     */
    private static final String PHONE = "13800001111";

    @Rule
    public ServerRule server = new ServerRule();

    private Object result;
    /**
     * Boxed so that null can mean the refresh callback has not run yet.
     */
    private Boolean refreshed;

    /** The BaseResponse data on success, else the error. */
    @SuppressWarnings("unchecked")
    private <T> T call(Observable<? extends BaseResponse<?>> observable) throws InterruptedException {
        // Cleared first so the wait below ends only on this call's outcome, not on an earlier one.
        result = null;
        // Success and failure land in the same field, so a caller that expects data but gets an
        // error fails at its own cast.
        observable.subscribe(r -> result = r.data, e -> result = e);
        ServerRule.await(() -> result != null);
        return (T) result;
    }

    private String error(Observable<? extends BaseResponse<?>> observable) throws InterruptedException {
        // Expects the call to fail; a success makes the cast to NetworkException throw a
        // ClassCastException.
        return ((NetworkException) call(observable)).getErrorMessage();
    }

    private boolean refresh() throws InterruptedException {
        refreshed = null;
        // The callback writes into refreshed and the wait blocks until it has, which turns the
        // asynchronous refresh into a boolean result.
        TokenUtils.refreshUserToken(success -> refreshed = success);
        ServerRule.await(() -> refreshed != null);
        return refreshed;
    }

    @Test
    public void loginThenRefreshExpiredAuthorize() throws Exception {
        ServiceApi api = ServiceApi.with(null);
        assertEquals("验证码已发送", call(api.sendVerifyCode(PHONE)));
        // No SMS is sent, so the test reads the code that the back-end issued for the phone.
        TokenEntity token = call(api.login(PHONE, server.server().lastCode(PHONE)));
        // Saving the pair is what makes isLogin true, and userinfo below succeeds with the saved
        // authorize.
        TokenUtils.saveToken(token.getAuthorize(), token.getRefToken());
        assertTrue(TokenUtils.isLogin());
        assertFalse(TokenUtils.isRefTokenExpired());
        assertEquals(PHONE, ((ShopUserEntity) call(api.userinfo())).getPhone());

        // 两小时后 authorize 过期：用 refToken 换新的，refToken 不变
        SPUtils.getInstance("token").put("authorize_expire", 0L);
        assertTrue(TokenUtils.isRefTokenExpired());
        assertTrue(refresh());
        assertFalse(TokenUtils.isRefTokenExpired());
        assertNotEquals(token.getAuthorize(), TokenUtils.getAuthorize());
        assertEquals(PHONE, ((ShopUserEntity) call(api.userinfo())).getPhone());

        // refToken 无效（过期）时刷新失败，带令牌的接口答 401
        TokenUtils.saveToken("unknown", "unknown");
        assertFalse(refresh());
        assertEquals("登录信息已过期，请重新登录", error(api.userinfo()));
    }

    @Test
    public void failuresBecomeNetworkException() throws Exception {
        ServiceApi api = ServiceApi.with(null);
        // 12345 fails the phone pattern, 000000 matches no code because none was sent for PHONE in
        // this test, and store -1 does not exist.
        assertEquals("手机号格式不正确", error(api.sendVerifyCode("12345")));
        assertEquals("验证码错误", error(api.login(PHONE, "000000")));
        assertEquals("门店不存在", error(api.storeDetail(-1)));
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the redirected request fails to connect and comes back as the generic network
        // message.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty(ServerRedirectInterceptor.SERVER_PROPERTY, "http://localhost:" + port);
        assertEquals("网络异常，请稍后再试", error(api.banks()));
    }
}
