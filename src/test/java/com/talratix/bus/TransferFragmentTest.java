/*
 * The transfer search runs here as a fragment, added under the tag "换乘" to a bare
 * FragmentActivity, and reuses the helpers of TransferActivityTest. In this tab the back button is
 * hidden. A time-first search is saved as policy 2, and the chosen end point and policy survive
 * recreation of the host.
 */
package com.talratix.bus;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talratix.bus.db.GreenDBUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TransferFragmentTest {

    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void after() throws ReflectiveOperationException {
        TransferActivityTest.forgetHistoryDb();
    }

    // MainActivity（换乘 tab）尚不能编译；先以同样方式（按标签 "换乘" 加入）放进一个空的宿主
    @Test
    public void tabPicksSearchesSavesAndSurvivesRecreation() throws Exception {
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow adds the fragment synchronously, so its view exists when it is looked up by
        // tag on the next line.
        c.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TransferFragment.newInstance(), "换乘").commitNow();
        View tab = c.get().getSupportFragmentManager().findFragmentByTag("换乘").getView();
        assertEquals(View.GONE, tab.findViewById(R.id.back_btn).getVisibility());
        tab.findViewById(R.id.transfer_search_btn).performClick();
        assertEquals("请选择起点", ShadowToast.getTextOfLatestToast());
        // The fragment's picker is started through the host activity, so the helper reads and
        // answers the started intent on the host.
        TransferActivityTest.pick(c.get(), tab.findViewById(R.id.transfer_start_loc), "汽车东站", 37.4698, 121.4100);
        TransferActivityTest.pick(c.get(), tab.findViewById(R.id.transfer_end_edt), "烟台大学", 37.4699, 121.4775);
        tab.findViewById(R.id.transfer_time_first).performClick();
        int saved = TransferActivityTest.history();
        tab.findViewById(R.id.transfer_search_btn).performClick();
        assertEquals("10路", TransferActivityTest.row(tab, 0, R.id.transfer_list_item_busname_tv));
        assertEquals(saved + 1, TransferActivityTest.history());
        // Choosing time-first is stored as policy 2, compared with 1 for walk-first in
        // TransferActivityTest.
        assertEquals(2, GreenDBUtil.getInstance().queryAllTransferHistory().get(0).getPolicy());

        // After recreation the fragment is found again by the same tag, and its restored view must
        // still show the end point and policy.
        Fragment again = c.recreate().get().getSupportFragmentManager().findFragmentByTag("换乘");
        assertEquals("烟台大学", ((TextView) again.getView().findViewById(R.id.transfer_end_edt)).getText().toString());
        assertEquals(R.id.transfer_time_first, ((RadioGroup) again.getView().findViewById(R.id.transfer_radiogroup)).getCheckedRadioButtonId());
    }
}
