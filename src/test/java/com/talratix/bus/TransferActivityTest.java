/*
 * Robolectric tests that drive the transfer search screen from start to finish. Start and end
 * points are set by faking the result the point picker would return. The search runs against the
 * backend in ServerRule, and result rows are read once the asynchronous search has filled the
 * list. The helpers pick, row, forgetHistoryDb and history are static so the fragment and map
 * tests can reuse them. History is compared as a before and after count, because the database may
 * already hold rows.
 */
package com.talratix.bus;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talratix.bus.db.GreenDBUtil;
import com.talratix.bus.entity.TransferEntity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** Taps a start/end field and answers the picker it opens as TransferPointActivity would. */
    static void pick(Activity host, View field, String name, double lat, double lon) {
        // The click must start the picker. getNextStartedActivity removes that intent from the
        // queue, so each later pick sees only its own.
        field.performClick();
        Intent picker = shadowOf(host).getNextStartedActivity();
        assertEquals(TransferPointActivity.class.getName(), picker.getComponent().getClassName());
        // The result is delivered for the exact intent that was started, so it reaches the request
        // that opened it. Its keys name, address, lat_point and lon_point are the ones the picker
        // itself returns. The address is just the name plus "附近".
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("name", name)
                .putExtra("address", name + "附近").putExtra("lat_point", lat).putExtra("lon_point", lon));
    }

    /** Waits for the search to fill the list and returns the text of a row's view. */
    static String row(View screen, int position, int id) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.transfer_recycler);
        // The list fills asynchronously and findViewHolderForAdapterPosition gives null until the
        // row is bound, so the helper polls until both the holder and the wanted view exist.
        ServerRule.await(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder != null && holder.itemView.findViewById(id) != null;
        });
        // The holder is looked up again after the wait, because the one seen inside the lambda is
        // not kept.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** GreenDBUtil outlives each test's application: drop it so later tests open their own database. */
    @After
    public void after() throws ReflectiveOperationException {
        forgetHistoryDb();
    }

    static void forgetHistoryDb() throws ReflectiveOperationException {
        // Setting the private static field db to null through reflection makes the next
        // getInstance call open a database for the current test's application.
        Field db = GreenDBUtil.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
    }

    /**
     * This is a count of saved transfer history rows. Callers only use the difference across one
     * search.
     */
    static int history() {
        return GreenDBUtil.getInstance().queryAllTransferHistory().size();
    }

    @Test
    public void searchSavesHistoryThatReplaysAndResets() throws Exception {
        TransferActivity a = Robolectric.buildActivity(TransferActivity.class).setup().get();
        View search = a.findViewById(R.id.transfer_search_btn);
        // With no start point chosen, search only shows a toast. The start is checked before the
        // end, so the end message appears only once a start is set.
        search.performClick();
        assertEquals("请选择起点", ShadowToast.getTextOfLatestToast());
        // The start is set through the edit field. The end is set through transfer_end_loc here
        // and through transfer_end_edt in other tests, so both views must open the picker.
        pick(a, a.findViewById(R.id.transfer_start_edt), "汽车东站", 37.4698, 121.4100);
        search.performClick();
        assertEquals("请选择终点", ShadowToast.getTextOfLatestToast());
        pick(a, a.findViewById(R.id.transfer_end_loc), "烟台大学", 37.4699, 121.4775);
        // Choosing walk-first is saved as policy 1 (checked below). Time-first is saved as 2 in
        // the fragment test.
        a.findViewById(R.id.transfer_walk_first).performClick();
        int saved = history();
        search.performClick();
        assertEquals("10路", row(a.getWindow().getDecorView(), 0, R.id.transfer_list_item_busname_tv));
        // The detail must read "共9站 / 约X.Y公里 / 耗时N分钟". The kilometre figure has a nonzero leading
        // digit and one decimal, for example 约5.3公里.
        assertTrue(row(a.getWindow().getDecorView(), 0, R.id.transfer_list_item_detail_tv)
                .matches("共9站 / 约[1-9]\\d*\\.\\d公里 / 耗时\\d+分钟"));
        // The row number is zero-padded to two digits, so the first row shows "01".
        assertEquals("01", row(a.getWindow().getDecorView(), 0, R.id.transfer_list_item_pos_tv));
        TransferEntity record = GreenDBUtil.getInstance().queryAllTransferHistory().get(0);
        assertEquals(saved + 1, history());
        assertEquals("汽车东站", record.getStartName());
        assertEquals(1, record.getPolicy());

        // Reset clears the start field and returns the policy to transfer_transfer_first. The list
        // then shows history rows titled "start→end" instead of results.
        a.findViewById(R.id.transfer_reset).performClick();
        RadioGroup policy = a.findViewById(R.id.transfer_radiogroup);
        assertEquals("", ((TextView) a.findViewById(R.id.transfer_start_edt)).getText().toString());
        assertEquals(R.id.transfer_transfer_first, policy.getCheckedRadioButtonId());
        assertEquals("汽车东站→烟台大学", row(a.getWindow().getDecorView(), 0, R.id.transfer_history_title));

        // 点历史记录：起终点与策略还原并重新查询，不再存一条
        ((RecyclerView) a.findViewById(R.id.transfer_recycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Replay restores the saved policy walk-first and searches again. The count stays at saved
        // + 1, so a replayed search adds no history row.
        assertEquals(R.id.transfer_walk_first, policy.getCheckedRadioButtonId());
        assertEquals("10路", row(a.getWindow().getDecorView(), 0, R.id.transfer_list_item_busname_tv));
        assertEquals(saved + 1, history());
    }

    @Test
    public void shortTripWalksAndUnreachablePlaceFails() throws Exception {
        TransferActivity a = Robolectric.buildActivity(TransferActivity.class).setup().get();
        // These two points are close enough that the only plan is walking: 0 stops and, per the
        // regex, under one kilometre.
        pick(a, a.findViewById(R.id.transfer_start_edt), "市民广场", 37.4698, 121.4544);
        pick(a, a.findViewById(R.id.transfer_end_edt), "莱山区政府", 37.4712, 121.4500);
        a.findViewById(R.id.transfer_search_btn).performClick();
        assertEquals("步行方案", row(a.getWindow().getDecorView(), 0, R.id.transfer_list_item_busname_tv));
        assertTrue(row(a.getWindow().getDecorView(), 0, R.id.transfer_list_item_detail_tv)
                .matches("共0站 / 约0\\.\\d公里 / 耗时\\d+分钟"));

        int saved = history();
        // No route reaches this end point. The test waits for the "not found" toast, and the
        // history count must stay unchanged.
        pick(a, a.findViewById(R.id.transfer_end_edt), "养马岛", 37.4570, 121.6250);
        a.findViewById(R.id.transfer_search_btn).performClick();
        ServerRule.await(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, history());
    }

    @Test
    public void recreationKeepsPointsAndPolicy() {
        // recreate() rebuilds the activity as after a configuration change. The chosen start and
        // the checked policy must survive without any search.
        ActivityController<TransferActivity> c = Robolectric.buildActivity(TransferActivity.class).setup();
        pick(c.get(), c.get().findViewById(R.id.transfer_start_edt), "汽车东站", 37.4698, 121.4100);
        c.get().findViewById(R.id.transfer_time_first).performClick();
        TransferActivity a = c.recreate().get();
        assertEquals("汽车东站", ((TextView) a.findViewById(R.id.transfer_start_edt)).getText().toString());
        assertEquals(R.id.transfer_time_first, ((RadioGroup) a.findViewById(R.id.transfer_radiogroup)).getCheckedRadioButtonId());
        // 再选起点时把已选的点交给选点页
        a.findViewById(R.id.transfer_start_loc).performClick();
        // After recreation, opening the picker again passes the stored point as the lat and name
        // extras. The default of 0 would fail the check if the extra were missing.
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(37.4698, picker.getDoubleExtra("lat", 0), 1e-9);
        assertEquals("汽车东站", picker.getStringExtra("name"));
    }
}
