/*
 * Tests the route map screen. A route with one transfer is searched on the transfer screen, and
 * tapping its row yields an intent whose "route" extra holds a TransferRoute. That same intent
 * starts TransferMapActivity. Expected markers, line colours and step icons are derived from the
 * route's own steps, not hard-coded, so the test holds for any number of steps. The bottom sheet,
 * gesture hand-off and back button are then checked.
 */
package com.talratix.bus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.talratix.bus.map.route.TransferRoute;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransferMapActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @After
    public void after() throws ReflectiveOperationException {
        TransferActivityTest.forgetHistoryDb();
    }

    /**
     * RecyclerView only binds rows near the visible area, so the row is scrolled into view and the
     * main looper idled before reading. The value returned is the resource id the row's drawable
     * was created from.
     */
    static int icon(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView img = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.transfer_map_item_img);
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends a single ACTION_DOWN at (10, 10) and reports whether the MapView consumed it. The test
     * uses this to tell whether the map currently takes gestures.
     */
    static boolean mapTakesTouch(MapView map) {
        long t = SystemClock.uptimeMillis();
        return map.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void routeRowOpensMapWithMarkersLinesAndSteps() throws Exception {
        // 换乘页查一条换乘一次的路线，点第一行打开地图页
        TransferActivity t = Robolectric.buildActivity(TransferActivity.class).setup().get();
        TransferActivityTest.pick(t, t.findViewById(R.id.transfer_start_edt), "汽车东站", 37.4698, 121.4100);
        TransferActivityTest.pick(t, t.findViewById(R.id.transfer_end_edt), "滨海公园", 37.5100, 121.4544);
        t.findViewById(R.id.transfer_time_first).performClick();
        t.findViewById(R.id.transfer_search_btn).performClick();
        assertEquals("10路—17路", TransferActivityTest.row(t.getWindow().getDecorView(), 0, R.id.transfer_list_item_busname_tv));
        ((RecyclerView) t.findViewById(R.id.transfer_recycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(t).getNextStartedActivity();
        TransferRoute route = (TransferRoute) intent.getSerializableExtra("route");

        TransferMapActivity a = Robolectric.buildActivity(TransferMapActivity.class, intent).setup().get();
        assertEquals("10路—17路", ((TextView) a.findViewById(R.id.transfermap_title)).getText().toString());
        // The MapView is the first child of the map layout container.
        MapView mapView = (MapView) ((ViewGroup) a.findViewById(R.id.transfermap_maplayout)).getChildAt(0);
        TencentMap map = mapView.getMap();
        // 起终点两个标记，每段一个标记；步行线绿、公交线蓝
        List<Integer> colors = new ArrayList<>();
        List<Integer> expected = new ArrayList<>();
        // Polylines are read in map order and must match one colour per step in step order: green
        // for walking, blue for anything else.
        for (PolylineOptions line : map.getPolylines()) {
            colors.add(line.getColor());
        }
        for (TransferRoute.Step step : route.getSteps()) {
            expected.add(step.getType() == TransferRoute.StepType.WALKING ? Color.GREEN : Color.BLUE);
        }
        // Markers are one each for start and end plus one per step. For example, 3 steps give 5
        // markers.
        assertEquals(2 + route.getSteps().size(), map.getMarkers().size());
        assertEquals(expected, colors);

        // 步骤列表：起点、各段（步行 / 首段公交 / 换乘）、终点
        RecyclerView list = a.findViewById(R.id.transfermap_list);
        // Row 0 is the start, rows 1 to n are the n steps and row n + 1 is the end, so last = n +
        // 1.
        int last = route.getSteps().size() + 1;
        List<Integer> icons = new ArrayList<>();
        List<Integer> want = new ArrayList<>();
        for (int i = 0; i <= last; i++) {
            icons.add(icon(list, i));
        }
        want.add(R.drawable.transfer_map_item_start);
        boolean bus = false;
        // A walking step gets the walk icon. Any other step gets the bus icon until a TRANSIT step
        // has been seen, and the change icon after that. For WALKING, TRANSIT, TRANSIT, WALKING
        // this gives start, walk, bus, change, walk, end.
        for (TransferRoute.Step step : route.getSteps()) {
            want.add(step.getType() == TransferRoute.StepType.WALKING ? R.drawable.transfer_map_item_walk
                    : bus ? R.drawable.transfer_map_item_change : R.drawable.transfer_map_item_bus);
            bus |= step.getType() == TransferRoute.StepType.TRANSIT;
        }
        want.add(R.drawable.transfer_map_item_end);
        assertEquals(want, icons);
        assertEquals("滨海公园", ((TextView) list.findViewHolderForAdapterPosition(last).itemView
                .findViewById(R.id.transfer_map_item_content)).getText().toString());
        // 只重绑首段公交那一行，图标仍是公交
        int firstBus = want.indexOf(R.drawable.transfer_map_item_bus);
        // Rebinding only this row means its icon must come from its own position, not from rows
        // bound before it.
        list.getAdapter().notifyItemChanged(firstBus);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.transfer_map_item_bus, icon(list, firstBus));

        // 底部面板：展开时箭头朝下、地图不接手势，收起时相反
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(a.findViewById(R.id.transfermap_bottom));
        ImageView arrow = a.findViewById(R.id.bottomsheet_arrow);
        // Idling lets the sheet's state callback run. When expanded, the arrow points down and the
        // map ignores touches. When collapsed, both are reversed.
        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.bottomsheet_arrow_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        assertFalse(mapTakesTouch(mapView));
        sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.bottomsheet_arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        assertTrue(mapTakesTouch(mapView));

        // The left button finishes the screen.
        a.findViewById(R.id.transfermap_left_button).performClick();
        assertTrue(a.isFinishing());
    }
}
