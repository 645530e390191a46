/*
 * Opens ShopMainActivity on its home (0), orders (1) and cards (2) tabs against the ServerRule
 * shop server, logging in and placing orders through the Shop helpers. Each test starts logged out
 * and ends by idling the main looper and clearing the stored current location, which the home list
 * uses to rank stores. Lists inside view pagers are found by page(), which picks the page in view
 * and lays it out so its rows can be read and clicked. From these lists the tests reach paging,
 * token refresh, re-login and the payment and QR screens.
 */
package com.talratix.bus.shop;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talratix.bus.BusApplication;
import com.talratix.bus.LoginNewActivity;
import com.talratix.bus.R;
import com.talratix.bus.ServerRule;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.shop.entity.StoreEntity;
import com.talratix.bus.shop.http.TokenUtils;
import com.talratix.bus.shop.ui.card.QRCodeActivity;
import com.talratix.bus.shop.ui.goods.StoreDetailActivity;
import com.talratix.bus.shop.ui.home.GoodsGridAdapter;
import com.talratix.bus.shop.ui.main.ShopMainActivity;
import com.talratix.bus.shop.ui.pay.PayChannelsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ShopMainActivity as MineFragment and JumpUtils open it, with extra "tab". */
@RunWith(RobolectricTestRunner.class)
public class ShopMainActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void logOut() {
        // Clears any token left by another test, so each test sets its own login state.
        TokenUtils.logout();
    }

    @After
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Resets the location that the home test sets on the shared application object, so it does
        // not carry into later tests.
        BusApplication.getInstance().setCurrentLatlng(null);
    }

    private static ShopMainActivity open(int tab) {
        return Robolectric.buildActivity(ShopMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopMainActivity.class).putExtra("tab", tab)).setup().get();
    }

    /** The list of the pager's current page. */
    private static RecyclerView page(ShopMainActivity a, int pager) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager viewPager = a.findViewById(pager);
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            // ViewPager places page i at left i × width, so the child whose left matches
            // currentItem × width is the page in view; any other children are neighbouring pages.
            if (viewPager.getChildAt(i).getLeft() == viewPager.getCurrentItem() * viewPager.getWidth()) {
                RecyclerView list = viewPager.getChildAt(i).findViewById(R.id.page_recycler);
                list.measure(0, 0);
                // A fixed 1080 by 30000 box is tall enough for every row of these lists to get a
                // child view, so getChildAt(n) maps to row n.
                list.layout(0, 0, 1080, 30000);
                return list;
            }
        }
        throw new AssertionError("no current page");
    }

    @Test
    public void homeListsStoresNearestFirstInListOrGridAndOpensOne() throws Exception {
        // Set at the 银河广场书店 store, which is why that store shows 0m and comes first.
        BusApplication.getInstance().setCurrentLatlng(new MapCoordinate(37.4712, 121.4702));
        ShopMainActivity a = open(0);
        RecyclerView list = a.findViewById(R.id.page_recycler);
        // Five stores are expected from the server; the list is then measured and laid out by hand
        // so its rows exist as child views.
        ServerRule.await(() -> list.getAdapter().getItemCount() == 5);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 30000);
        assertEquals("  \u3000\u3000银河广场书店", ((TextView) list.getChildAt(0).findViewById(R.id.item_goods_title)).getText().toString());
        assertEquals("0m", ((TextView) list.getChildAt(0).findViewById(R.id.item_goods_distance)).getText().toString());
        // The switch swaps in GoodsGridAdapter, whose rows are new views, so the list is measured
        // and laid out again.
        a.findViewById(R.id.shop_home_switch).performClick();
        assertTrue(list.getAdapter() instanceof GoodsGridAdapter);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 30000);
        View first = list.getChildAt(0);
        // 网格里标签是等级名，标题按它的长度留空
        assertEquals("银牌", ((TextView) first.findViewById(R.id.item_goods_tag)).getText().toString());
        assertEquals("  \u3000\u3000银河广场书店", ((TextView) first.findViewById(R.id.item_goods_title)).getText().toString());
        first.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The store with id 3 is passed as a Serializable extra named store.
        assertEquals(3, ((StoreEntity) intent.getSerializableExtra("store")).getId());
        // 没有分类的门店只写区域
        ((GoodsGridAdapter) list.getAdapter()).setNewData(Collections.singletonList(new Gson().fromJson(
                "{'storeLevel':{},'merchantEntity':{},'regionEntity':{'name':'莱山区'}}", StoreEntity.class)));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 30000);
        // Gson reads the single-quoted JSON, giving a store with an empty level and merchant and
        // only a region name. The area text keeps its two-space separator even though nothing
        // follows the region.
        assertEquals("莱山区  ", ((TextView) list.getChildAt(0).findViewById(R.id.item_goods_area)).getText().toString());
    }

    @Test
    public void ordersByStateRefreshTokenAndLoadMore() throws Exception {
        Shop.logIn(server, null, "13800003001");
        // 21 orders are one more than the page size of 20, so a second page is needed.
        for (int i = 0; i < 21; i++) {
            Shop.order("G1002", 1);
        }
        String authorize = TokenUtils.getAuthorize();
        // An authorize expiry of 1 ms after the epoch makes the stored token look expired, so
        // opening the orders tab must refresh it first.
        SPUtils.getInstance("token").put("authorize_expire", 1L);
        ShopMainActivity a = open(1);
        // The first page holds 20 of the 21 orders, and the changed token afterwards shows that
        // the refresh ran.
        ServerRule.await(() -> page(a, R.id.shop_order_viewpager).getAdapter().getItemCount() == 20);
        assertNotEquals(authorize, TokenUtils.getAuthorize());
        View row = page(a, R.id.shop_order_viewpager).getChildAt(0);
        assertEquals("待支付", ((TextView) row.findViewById(R.id.item_order_state)).getText().toString());
        ((SmartRefreshLayout) a.findViewById(R.id.page_refresh)).autoLoadMore();
        // Loading more fetches the second page, which holds the last order.
        ServerRule.await(() -> page(a, R.id.shop_order_viewpager).getAdapter().getItemCount() == 21);
        row.performClick();
        // An unpaid order row opens PayChannelsActivity.
        assertEquals(PayChannelsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // 待支付页签：只列状态 2 的订单
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.shop_order_tablayout)).getChildAt(0)).getChildAt(1).performClick();
        // Child 0 of the tab layout is its strip of tab views, and child 1 of that strip is the
        // second tab; the 20 expected are the first page of the 21 unpaid orders.
        ServerRule.await(() -> page(a, R.id.shop_order_viewpager).getAdapter().getItemCount() == 20);
    }

    @Test
    public void expiredLoginAsksToLogInAndOrdersLoadAfterwards() throws Exception {
        Shop.logIn(server, null, "13800003002");
        Shop.order("G2001", 1);
        // Logging out after ordering leaves an order on the server that the app can only fetch
        // after a new login.
        TokenUtils.logout();
        ShopMainActivity a = open(1);
        // The dialog is awaited because it only appears once the unauthorised request has
        // returned.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的登录信息已过期，请重新登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button starts LoginNewActivity. Shop.next builds it from the started
        // intent, and the test logs in on it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shop.logIn(server, Shop.next(LoginNewActivity.class), "13800003002");
        // The orders list reloads after login without the activity being reopened, and shows the
        // one order.
        ServerRule.await(() -> page(a, R.id.shop_order_viewpager).getAdapter().getItemCount() == 1);
        // 订单页的视图重建后，各页随之回到页签里
        Fragment orders = a.getSupportFragmentManager().findFragmentById(R.id.shop_main_container);
        // Detaching and attaching the fragment with commitNow destroys and rebuilds its view at
        // once, and the page must still show the loaded order.
        a.getSupportFragmentManager().beginTransaction().detach(orders).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(orders).commitNow();
        assertEquals(1, page(a, R.id.shop_order_viewpager).getAdapter().getItemCount());
    }

    @Test
    public void cardsByStateOpenTheirQrCode() throws Exception {
        Shop.logIn(server, null, "13800003003");
        // Quantity 2 is expected to give two cards for this one order once it is paid.
        String orderNo = Shop.order("G1001", 2);
        // Paying through the server directly skips the payment screens.
        server.server().payOrder(orderNo);
        ShopMainActivity a = open(2);
        ServerRule.await(() -> page(a, R.id.shop_card_viewpager).getAdapter().getItemCount() == 2);
        // Row 1 is the second card, whose expected card number is the order number followed by 02.
        View row = page(a, R.id.shop_card_viewpager).getChildAt(1);
        assertEquals("可使用", ((TextView) row.findViewById(R.id.item_order_state)).getText().toString());
        row.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(orderNo + "02", intent.getStringExtra("cardno"));
    }
}
