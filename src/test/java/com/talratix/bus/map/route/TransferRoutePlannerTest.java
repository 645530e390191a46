/*
 * Drives TransferRoutePlanner against the server that ServerRule provides, with start and end
 * given as names or as coordinates. Results arrive asynchronously through the Callback, which
 * stores them in the routes and failure fields. Each test waits with ServerRule.await until the
 * field it needs is set. JUnit makes a new instance per test, so both fields start null in each.
 */
package com.talratix.bus.map.route;

import org.robolectric.RuntimeEnvironment;

import com.talratix.bus.BusApplication;
import com.talratix.bus.ServerRule;
import com.talratix.bus.map.MapCoordinate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = BusApplication.class)
public class TransferRoutePlannerTest {

    @Rule
    public ServerRule server = new ServerRule();

    private List<TransferRoute> routes;
    private String failure;

    private final TransferRoutePlanner planner = new TransferRoutePlanner(RuntimeEnvironment.getApplication(),
            new TransferRoutePlanner.Callback() {
                @Override
                public void onRouteResult(List<TransferRoute> result, MapCoordinate start, MapCoordinate end) {
                    routes = result;
                }

                @Override
                public void onRouteFailure(String message) {
                    failure = message;
                }
            });

    /**
     * Keeps only transit steps, so steps of other types between rides do not change the expected
     * list of lines.
     */
    private static List<String> lines(TransferRoute route) {
        List<String> titles = new ArrayList<>();
        for (TransferRoute.Step step : route.getSteps()) {
            if (step.getType() == TransferRoute.StepType.TRANSIT) {
                titles.add(step.getLineTitle());
            }
        }
        return titles;
    }

    @Test
    public void namesOnOneLineGiveDirectBus() throws Exception {
        // Null coordinates leave the planner to resolve both station names itself.
        planner.search("汽车东站", null, "烟台大学", null, TransferRoutePolicy.LEAST_TRANSFER);
        ServerRule.await(() -> routes != null || failure != null);
        assertEquals(Arrays.asList("10路"), lines(routes.get(0)));
        // Index 1 expects the bus ride to be the second step of the first route.
        TransferRoute.Step bus = routes.get(0).getSteps().get(1);
        assertEquals("在汽车东站乘坐10路，在烟台大学下车", bus.getInstructions());
        // Nine stations are counted from 汽车东站 to 烟台大学 on 10路.
        assertEquals(9, bus.getStationCount());
    }

    @Test
    public void coordinatesOnTwoLinesGiveOneChange() throws Exception {
        MapCoordinate busStation = new MapCoordinate(37.4698, 121.4100);
        MapCoordinate harbour = new MapCoordinate(37.5100, 121.4544);
        planner.search(null, busStation, null, harbour, TransferRoutePolicy.LEAST_TIME);
        ServerRule.await(() -> routes != null || failure != null);
        assertEquals(Arrays.asList("10路", "17路"), lines(routes.get(0)));
        // The start handed back equals the coordinate passed in, so it is returned as given.
        assertEquals(busStation, routes.get(0).getStart());
    }

    @Test
    public void noLineNearReportsNotFound() throws Exception {
        planner.search("养马岛", null, "烟台大学", null, TransferRoutePolicy.LEAST_TIME);
        // For 养马岛 only the failure callback is expected, with the planner's not-found message.
        ServerRule.await(() -> failure != null);
        assertEquals("抱歉，未找到结果", failure);
    }
}
