package com.talratix.bus.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.talratix.bus.LoginNewActivity;
import com.talratix.bus.R;
import com.talratix.bus.ServerRule;
import com.talratix.bus.shop.http.BaseResponse;
import com.talratix.bus.shop.http.ServiceApi;
import com.talratix.bus.shop.http.TokenUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps the shop tests share: log in through LoginNewActivity, orders made on the server, screens opened. */
final class Shop {

    private Shop() {
    }

    /** Logs in on the LoginNewActivity that is already open (or a new one). */
    static void logIn(ServerRule server, LoginNewActivity a, String phone) throws Exception {
        LoginNewActivity login = a != null ? a : Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginnew_tel)).setText(phone);
        login.findViewById(R.id.login_agreement_checkbox).performClick();
        login.findViewById(R.id.loginnew_next).performClick();
        EditText code = login.findViewById(R.id.loginnew_code);
        ServerRule.await(code::isShown);
        code.setText(server.server().lastCode(phone));
        login.findViewById(R.id.loginnew_next).performClick();
        ServerRule.await(() -> TokenUtils.isLogin() && login.isFinishing());
    }

    /** The data of a call made as the logged-in user. */
    static <T> T call(Observable<BaseResponse<T>> observable) throws Exception {
        Object[] data = new Object[1];
        observable.subscribe(r -> data[0] = r.data);
        ServerRule.await(() -> data[0] != null);
        @SuppressWarnings("unchecked") T t = (T) data[0];
        return t;
    }

    static String order(String code, int quantity) throws Exception {
        return call(ServiceApi.with(null).createOrder(code, quantity)).getOrderNo();
    }

    /** The activity the app started last, built from its intent. */
    static <T extends Activity> T next(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
