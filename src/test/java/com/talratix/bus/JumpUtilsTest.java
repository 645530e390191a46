package com.talratix.bus;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.talratix.bus.newentity.ActionEntity;
import com.talratix.bus.shop.http.TokenUtils;
import com.talratix.bus.shop.ui.goodsdetail.GoodsDetailActivity;
import com.talratix.bus.utils.JumpUtils;
import com.talratix.bus.widget.MyAlertDialog;
import com.talratix.bus.widget.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JumpUtils.dealJump for each scheme and in-app target, from a screen of the app. */
@RunWith(RobolectricTestRunner.class)
public class JumpUtilsTest {

    @Rule
    public ServerRule server = new ServerRule();

    private JDActivity screen;

    @Before
    public void open() {
        TokenUtils.logout();
        screen = Robolectric.buildActivity(YinsiActivity.class).setup().get();
    }

    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent jump(String action) {
        JumpUtils.dealJump("测试", "标题", new Gson().fromJson(action, ActionEntity.class));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String inapp(String to, String params) {
        return "{eventType:click,schemeType:inapp,inappConfig:{to:" + to + (params == null ? "" : ",params:" + params) + "}}";
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static void allow() {
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_right).performClick();
    }

    @Test
    public void schemesOpenPagesBrowserAndWechatOrSayTheConfigIsWrong() {
        Intent web = jump("{eventType:click,schemeType:webview,linkConfig:{linkUrl:'http://promo.citybus.example/',share:1}}");
        assertEquals(NewWebActivity.class.getName(), target(web));
        assertTrue(web.getBooleanExtra("share", false));
        assertEquals("标题", web.getStringExtra("title"));
        Intent bulletin = jump("{eventType:click,schemeType:webview,linkConfig:{linkUrl:'https://bus.example:8091/mobile/bulletin'}}");
        assertEquals(ToolsWebActivity.class.getName(), target(bulletin));

        assertEquals(null, jump("{eventType:click,schemeType:browser,linkConfig:{linkUrl:'http://deals.example/'}}"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
        allow();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());

        jump("{eventType:click,schemeType:wxapp,wxappConfig:{appId:gh_1,path:'pages/index'}}");
        allow();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        jump("{eventType:click,schemeType:wxapp}");
        assertEquals("参数配置错误", Toasts.latest());
    }

    @Test
    public void inAppTargetsOpenWithTheirExtras() {
        assertEquals(TransferActivity.class.getName(), target(jump(inapp("huancheng", null))));
        assertEquals(NoticeListActivity.class.getName(), target(jump(inapp("notice_list", null))));
        assertEquals(NearbyMap2Activity.class.getName(), target(jump(inapp("fujinzhandian", null))));
        assertEquals(Haiwei365WebActivity.class.getName(), target(jump(inapp("haiwei365", null))));
        Intent notice = jump(inapp("notice", "{annc_id:2,line_id:110}"));
        assertEquals("2", notice.getStringExtra("id"));
        assertEquals("110", notice.getStringExtra("lineid"));
        assertEquals(null, jump(inapp("notice", null)));
        assertEquals("参数错误", Toasts.latest());
        Intent goods = jump(inapp("goods_detail", "{code:G1001}"));
        assertEquals(GoodsDetailActivity.class.getName(), target(goods));
        assertEquals("G1001", goods.getStringExtra("goodscode"));
    }

    @Test
    public void paymentNeedsLoginThenOpensTheServersPage() throws Exception {
        Intent login = jump(inapp("unionpay_payment", "{title:银联缴费}"));
        assertEquals(LoginNewActivity.class.getName(), target(login));
        LoginNewActivity page = Robolectric.buildActivity(LoginNewActivity.class, login).setup().get();
        page.loginnewTel.setText("13800007777");
        page.loginAgreementCheckbox.setChecked(true);
        page.loginnewNext.performClick();
        ServerRule.await(() -> page.loginnewCode.isShown());
        page.loginnewCode.setText(server.server().lastCode("13800007777"));
        page.loginnewNext.performClick();
        ServerRule.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(UnionPaymentH5Activity.class.getName(), target(pay));
        assertEquals("银联缴费", pay.getStringExtra("title"));
        assertTrue(pay.getStringExtra("url").contains("/shop/v1/pay/unionPage?ticket="));
    }

    @Test
    public void unknownTargetChecksForUpdates() throws Exception {
        jump(inapp("not_yet_supported", null));
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }
}
