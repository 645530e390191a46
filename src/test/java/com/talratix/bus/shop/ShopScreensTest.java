/*
 * Robolectric tests that drive the shop screens against the back-end held by ServerRule. Each test
 * logs in through Shop or stays logged out, opens an activity with an Intent extra, and waits in
 * ServerRule.await for the asynchronous data to show. It then reads views and performs clicks, and
 * takes each screen the app starts through Shop.next. The before hook clears any saved login and
 * the after hook idles the main looper and sets PayClient back to unpaid. The helpers read a
 * TextView, lay out a RecyclerView so its rows exist, and start an activity with one string extra.
 */
package com.talratix.bus.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;
import com.talratix.bus.LoginNewActivity;
import com.talratix.bus.R;
import com.talratix.bus.ServerRule;
import com.talratix.bus.Toasts;
import com.talratix.bus.shop.entity.StoreEntity;
import com.talratix.bus.shop.http.ServiceApi;
import com.talratix.bus.shop.http.TokenUtils;
import com.talratix.bus.shop.ui.buy.BuyGoodsActivity;
import com.talratix.bus.shop.ui.card.QRCodeActivity;
import com.talratix.bus.shop.ui.goods.StoreDetailActivity;
import com.talratix.bus.shop.ui.goodsdetail.GoodsDetailActivity;
import com.talratix.bus.shop.ui.pay.PayChannelsActivity;
import com.talratix.bus.shop.ui.pay.PayResultDialog;
import com.talratix.bus.shop.ui.sale.SaleGoodsListActivity;
import com.talratix.bus.widget.SmoothCheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pay.PayClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {

    /**
     * Gives each test the back-end that the app's requests reach, and server.server() exposes it
     * for direct steps such as marking an order paid.
     */
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void logOut() {
        // Clears any saved login so each test starts logged out; the goods-detail test depends on
        // this, since its buy click must open the login screen.
        TokenUtils.logout();
    }

    @After
    public void idle() {
        // Runs ButterKnife's posted re-enable of clicks, a static flag otherwise left off.
        shadowOf(Looper.getMainLooper()).idle();
        // Sets the payment answer back to unpaid, because one test switches it to paid and a later
        // test would otherwise see its payments succeed.
        PayClient.setAnswer(false);
    }

    private static String text(View root, int id) {
        // Throws a ClassCastException if the id names a view that is not a TextView, and a
        // NullPointerException if no view has that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // Zero measure specs mean UNSPECIFIED, and the fixed 1080 by 5000 layout gives the list a
        // size so it binds rows as child views; without this, getChildAt gives null and
        // getChildCount gives 0.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    private static <T extends android.app.Activity> T open(Class<T> type, String key, String value) {
        // setup() takes the activity through create, start, post-create, resume and visible, so it
        // is on screen when returned.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value)).setup().get();
    }

    @Test
    public void storeDetailShowsStoreAndBuysAGoodThroughPayment() throws Exception {
        Shop.logIn(server, null, "13800002001");
        // The screen takes the whole store entity as its "store" extra, so the test fetches it
        // through the API first instead of passing an id.
        StoreEntity store = Shop.call(ServiceApi.with(null).storeDetail(1));
        StoreDetailActivity a = Robolectric.buildActivity(StoreDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class).putExtra("store", store)).setup().get();
        // The other-goods list reaching 3 items is the sign that the store's goods have loaded;
        // the title, tag and coupon checks below read the screen after that.
        ServerRule.await(() -> list(a.getWindow().getDecorView(), R.id.goods_detail_others_recycler).getAdapter().getItemCount() == 3);
        View root = a.getWindow().getDecorView();
        assertEquals("佳世客便利店", text(root, R.id.goods_detail_title));
        assertEquals("营业时间：周一至周日    08:00至22:00", text(root, R.id.goods_detail_runtime));
        assertEquals("", text(root, R.id.goods_detail_distance));
        assertEquals(3, list(root, R.id.goods_detail_tag_recycler).getAdapter().getItemCount());
        RecyclerView goods = list(root, R.id.goods_detail_quan_recycler);
        View row = goods.getChildAt(0);
        assertEquals("¥9.00元", text(row, R.id.item_youhuiquan_price));
        // Buying the first coupon opens the purchase screen with a count of 1 at ¥9.00; one press
        // of up makes it 2, so the total is 2 × 9.00 = ¥18.00.
        row.findViewById(R.id.item_youhuiquan_buy).performClick();

        BuyGoodsActivity buy = Shop.next(BuyGoodsActivity.class);
        View b = buy.getWindow().getDecorView();
        assertEquals("公交10次乘车券", text(b, R.id.buygoods_title));
        assertEquals("适用门店：佳世客便利店", text(b, R.id.buygoods_richtext));
        b.findViewById(R.id.buygoods_up).performClick();
        assertEquals("合计：¥18.00", text(b, R.id.buygoods_total_price));
        // Runs the posted re-enable of clicks left by the up press; without it the buy click that
        // follows would be ignored.
        shadowOf(Looper.getMainLooper()).idle();
        b.findViewById(R.id.goodsdetail_buy).performClick();
        // The order is created over the network before the payment screen starts, so the test
        // waits for a started activity before taking it.
        ServerRule.await(() -> shadowOf(buy).peekNextStartedActivity() != null);
        PayChannelsActivity pay = Shop.next(PayChannelsActivity.class);
        // The payment screen loads the order itself; an empty total means that load has not
        // finished.
        ServerRule.await(() -> !text(pay.getWindow().getDecorView(), R.id.pay_goodstotal).isEmpty());
        assertEquals("合计：¥18.00", text(pay.getWindow().getDecorView(), R.id.pay_goodstotal));
        assertEquals("x2", text(pay.getWindow().getDecorView(), R.id.pay_goodscount));
    }

    @Test
    public void goodsDetailCountsWithinStockAndLogsInToBuy() throws Exception {
        GoodsDetailActivity a = open(GoodsDetailActivity.class, "goodscode", "G4001");
        View root = a.getWindow().getDecorView();
        // The stock text filling in marks the goods' data as loaded, and the count and price
        // checks depend on it.
        ServerRule.await(() -> !text(root, R.id.buygoods_stock).isEmpty());
        assertEquals("库存：30", text(root, R.id.buygoods_stock));
        assertEquals("周末两小时单人自行车租赁。", text(root, R.id.buygoods_discription));
        // Pressing down at the starting count of 1 leaves it at 1.
        root.findViewById(R.id.buygoods_down).performClick();
        assertEquals("1", text(root, R.id.buygoods_count));
        // Forty up presses, each followed by an idle so the next press is not swallowed, stop at
        // the stock of 30; the total is then 30 × ¥10.00 = ¥300.00.
        for (int i = 0; i < 40; i++) {
            root.findViewById(R.id.buygoods_up).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("30", text(root, R.id.buygoods_count));
        assertEquals("合计：¥300.00", text(root, R.id.buygoods_total_price));
        // No one is logged in, so buying opens the login screen, and logging in through that
        // screen then leads on to payment.
        root.findViewById(R.id.goodsdetail_buy).performClick();
        Shop.logIn(server, Shop.next(LoginNewActivity.class), "13800002002");
        // The payment screen starts asynchronously after login; its count of x30 shows that the
        // chosen count is carried through the login.
        ServerRule.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        PayChannelsActivity pay = Shop.next(PayChannelsActivity.class);
        ServerRule.await(() -> text(pay.getWindow().getDecorView(), R.id.pay_goodscount).equals("x30"));
    }

    @Test
    public void unknownGoodsAndOrdersShowTheServerMessage() throws Exception {
        // An unknown goods code shows the server's error text as a toast.
        open(GoodsDetailActivity.class, "goodscode", "G9999");
        ServerRule.await(() -> "商品不存在".equals(Toasts.latest()));
        Shop.logIn(server, null, "13800002003");
        // A made-up order id: pressing confirm brings back the server's error, and no pay result
        // dialog may appear for it.
        open(PayChannelsActivity.class, "orderid", "20240101000000").findViewById(R.id.pay_confirm).performClick();
        ServerRule.await(() -> "订单不存在".equals(Toasts.latest()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayResultDialog);
    }

    @Test
    public void payChannelsOneAtATimeAndPayingAnswersUnpaid() throws Exception {
        Shop.logIn(server, null, "13800002004");
        // Shop.order places an order of one G2001 and returns its id; its price shows later as
        // ¥12.00 on the bank sheet.
        PayChannelsActivity a = open(PayChannelsActivity.class, "orderid", Shop.order("G2001", 1));
        View root = a.getWindow().getDecorView();
        ServerRule.await(() -> !text(root, R.id.pay_orderid).isEmpty());
        assertEquals("美式咖啡兑换券", text(root, R.id.pay_goodstitle));
        // The weixin option starts checked, and a click on the zhifubao row moves the check there.
        assertTrue(((RadioButton) root.findViewById(R.id.weixin_checkbox)).isChecked());
        root.findViewById(R.id.zhifubao_layout).performClick();
        assertTrue(((RadioButton) root.findViewById(R.id.zhifubao_checkbox)).isChecked());
        assertFalse(((RadioButton) root.findViewById(R.id.weixin_checkbox)).isChecked());
        shadowOf(Looper.getMainLooper()).idle();
        // With PayClient answering unpaid, confirm shows the failure dialog at once; closing it
        // leaves the payment screen open for another try.
        root.findViewById(R.id.pay_confirm).performClick();
        android.app.Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("支付失败，请重试", text(result.getWindow().getDecorView(), R.id.pay_result_text));
        result.findViewById(R.id.pay_result_ok).performClick();
        assertFalse(a.isFinishing());

        // 云闪付：先选银行，一次只选一家
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing yunshanfu clears the zhifubao check, and its confirm opens a bank-choice sheet
        // instead of paying straight away.
        root.findViewById(R.id.yunshanfu_layout).performClick();
        assertFalse(((RadioButton) root.findViewById(R.id.zhifubao_checkbox)).isChecked());
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.pay_confirm).performClick();
        // The sheet is added by a fragment transaction that runs on the main looper, so
        // findFragmentByTag finds it only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = a.getSupportFragmentManager().findFragmentByTag("banks").getView();
        assertEquals("¥12.00", text(sheet, R.id.banks_price));
        // The bank list loads from the server, and its four rows become children once the sheet's
        // list is laid out.
        ServerRule.await(() -> list(sheet, R.id.banks_recycler).getChildCount() == 4);
        RecyclerView banks = list(sheet, R.id.banks_recycler);
        // Checking bank 0 and then bank 2 must leave only bank 2 checked; the list is laid out
        // again so the rows show their rebound state.
        banks.getChildAt(0).findViewById(R.id.item_bank_checkbox).performClick();
        banks.getChildAt(2).findViewById(R.id.item_bank_checkbox).performClick();
        banks = list(sheet, R.id.banks_recycler);
        assertFalse(((SmoothCheckBox) banks.getChildAt(0).findViewById(R.id.item_bank_checkbox)).isChecked());
        assertTrue(((SmoothCheckBox) banks.getChildAt(2).findViewById(R.id.item_bank_checkbox)).isChecked());
        // From here PayClient answers paid, so the sheet's OK pays through the chosen bank and
        // shows success, and closing the dialog finishes the screen.
        PayClient.setAnswer(true);
        sheet.findViewById(R.id.banks_ok).performClick();
        result = ShadowDialog.getLatestDialog();
        assertEquals("支付成功", text(result.getWindow().getDecorView(), R.id.pay_result_text));
        result.findViewById(R.id.pay_result_ok).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void banksSheetRecreatedBySystemClosesForANewOne() throws Exception {
        Shop.logIn(server, null, "13800002006");
        ActivityController<PayChannelsActivity> c = Robolectric.buildActivity(PayChannelsActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), PayChannelsActivity.class).putExtra("orderid", Shop.order("G2001", 1))).setup();
        ServerRule.await(() -> !text(c.get().getWindow().getDecorView(), R.id.pay_orderid).isEmpty());
        c.get().findViewById(R.id.yunshanfu_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        c.get().findViewById(R.id.pay_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys and rebuilds the activity as on a configuration change, which
        // restores the open bank sheet; after idling, no fragment tagged banks may remain.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("banks"));
    }

    @Test
    public void saleListShowsTheSaleGoodsAndOpensOne() throws Exception {
        SaleGoodsListActivity a = open(SaleGoodsListActivity.class, "active_id", "1");
        // Waits until both sale rows are children of the laid-out list; the second row is the
        // coffee coupon, and tapping it opens goods detail with its code G2001.
        ServerRule.await(() -> list(a.getWindow().getDecorView(), R.id.sale_recycler).getChildCount() == 2);
        View row = list(a.getWindow().getDecorView(), R.id.sale_recycler).getChildAt(1);
        assertEquals("美式咖啡兑换券（市民广场咖啡）", text(row, R.id.item_youhuiquan_title));
        row.performClick();
        assertEquals("G2001", Shop.next(GoodsDetailActivity.class).getIntent().getStringExtra("goodscode"));
    }

    @Test
    public void qrCodePagesHoldDecodableCodesOfTheOrderCards() throws Exception {
        Shop.logIn(server, null, "13800002005");
        // Places an order of two G1001 and marks it paid directly on the back-end, so the QR
        // screen has its cards without going through payment.
        String orderNo = Shop.order("G1001", 2);
        server.server().payOrder(orderNo);
        QRCodeActivity a = Robolectric.buildActivity(QRCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                QRCodeActivity.class).putExtra("orderid", orderNo).putExtra("cardno", orderNo + "02")).setup().get();
        ViewPager pager = a.findViewById(R.id.qrcode_viewpager);
        // Two pages and a filled order number mark the order as loaded; with the card ending in 02
        // passed as cardno, the pager opens at index 1.
        ServerRule.await(() -> pager.getAdapter().getCount() == 2 && !text(a.getWindow().getDecorView(), R.id.pay_orderid).isEmpty());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("订单号：" + orderNo, text(a.getWindow().getDecorView(), R.id.pay_orderid));
        // The pager needs a size before it creates its page views as children, and pagerPage
        // searches those children.
        pager.measure(0, 0);
        pager.layout(0, 0, 1080, 1500);
        // The QR bitmap is set after the page appears, so the test waits for a drawable on the
        // page of that card.
        ServerRule.await(() -> ((ImageView) pagerPage(pager, orderNo + "02").findViewById(R.id.qrcode_image)).getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) pagerPage(pager, orderNo + "02").findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
        // Reads the bitmap's ARGB pixels row by row as the luminance source that ZXing binarizes
        // and decodes.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                // The image holds the code alone; without this hint a few contents fail to decode.
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // Only the prefix and the card number up to the second separator are checked; the decoded
        // text serves as the failure message.
        assertTrue(code, code.startsWith("YTCX|" + orderNo + "02|"));
    }

    /**
     * Finds a page by its card-number text rather than by child index, which need not match page
     * position; a missing page fails the test and names the card.
     */
    private static View pagerPage(ViewPager pager, String cardNo) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.qrcode_text).equals("券号：" + cardNo)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page of " + cardNo);
    }
}
