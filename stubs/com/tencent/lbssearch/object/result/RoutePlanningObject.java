// Stands in for Tencent LBS search's RoutePlanningObject: one instruction of a walk.
package com.tencent.lbssearch.object.result;

import java.util.List;

public class RoutePlanningObject {

    public static class Step {
        public String instruction;
        /** Indices into the polyline of the walk. */
        public List<Integer> polyline_idx;
    }
}
