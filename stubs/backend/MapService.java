// Part of the back-end replacement of the app's servers (see BusServer).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BusServer.map;

/**
 * The map web service the com.tencent.lbssearch stand-in asks (ws/place, ws/geocoder, ws/direction):
 * place search over the stations of ytcx.db and data/places.json, nearest places, walking legs along
 * the street grid, and bus plans with no change or one. Coordinates in and out are GCJ-02 (the data
 * is BD-09); status 0 is success.
 */
final class MapService {

    static final double WALK_SPEED = 1.2;
    /** Farthest walk to or from a station, in metres. */
    static final double WALK_MAX = 1000;
    static final double NEAR = 1000;

    /** A place or a station (all stop records of one name). */
    private static final class Place {
        String id, title, address, district;
        double lat, lng; // BD-09
        boolean station;
    }

    private final LineData lines;
    private final List<Place> places = new ArrayList<>();
    private final Map<String, String> districts = new LinkedHashMap<>();

    MapService(BusServer server) throws IOException {
        lines = server.lines;
        JsonObject data = JsonParser.parseString(Files.readString(server.dataDir.resolve("places.json"))).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("districts").entrySet()) {
            districts.put(e.getKey(), e.getValue().getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject o = e.getAsJsonObject();
            Place p = new Place();
            p.id = o.get("id").getAsString();
            p.title = o.get("title").getAsString();
            p.address = o.get("address").getAsString();
            p.lat = o.get("lat").getAsDouble();
            p.lng = o.get("lng").getAsDouble();
            places.add(p);
        }
        Map<String, List<LineData.Stop>> byName = new LinkedHashMap<>();
        for (LineData.Stop s : lines.stops.values()) {
            byName.computeIfAbsent(s.district + "|" + s.name, k -> new ArrayList<>()).add(s);
        }
        for (List<LineData.Stop> group : byName.values()) {
            Place p = new Place();
            p.id = "S" + group.get(0).id;
            p.title = group.get(0).name;
            p.district = group.get(0).district;
            p.station = true;
            for (LineData.Stop s : group) {
                p.lat += s.lat / group.size();
                p.lng += s.lng / group.size();
            }
            StringBuilder names = new StringBuilder();
            for (LineData.SubLine l : lines.subLines) {
                if (l.updown == 0 && l.stops.stream().anyMatch(group::contains)) {
                    names.append(names.length() == 0 ? "" : ";").append(l.name).append("路");
                }
            }
            p.address = names.toString();
            places.add(p);
        }
        for (Place p : places) {
            if (p.district == null) {
                p.district = nearestStop(p.lat, p.lng).district;
            }
        }
    }

    // ---- geometry ----

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static double distance(LineData.Stop a, LineData.Stop b) {
        return distance(a.lat, a.lng, b.lat, b.lng);
    }

    /** Walking distance along the street grid: north-south first, then east-west. */
    static double walk(double[] a, double[] b) {
        return distance(a[0], a[1], b[0], a[1]) + distance(b[0], a[1], b[0], b[1]);
    }

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    static double[] gcjToBd(double[] g) {
        double z = Math.sqrt(g[1] * g[1] + g[0] * g[0]) + 0.00002 * Math.sin(g[0] * X_PI);
        double theta = Math.atan2(g[0], g[1]) + 0.000003 * Math.cos(g[1] * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    static double[] bdToGcj(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    private static Map<String, Object> location(double lat, double lng) {
        double[] g = bdToGcj(lat, lng);
        return map("lat", round(g[0]), "lng", round(g[1]));
    }

    private static double round(double v) {
        return Math.round(v * 1e6) / 1e6;
    }

    /** "lat,lng" in GCJ-02 → BD-09, or null. */
    private static double[] point(String text) {
        try {
            String[] p = text.split(",");
            return gcjToBd(new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())});
        } catch (RuntimeException e) {
            return null;
        }
    }

    private LineData.Stop nearestStop(double lat, double lng) {
        LineData.Stop best = null;
        for (LineData.Stop s : lines.stops.values()) {
            if (best == null || distance(lat, lng, s.lat, s.lng) < distance(lat, lng, best.lat, best.lng)) {
                best = s;
            }
        }
        return best;
    }

    private static Map<String, Object> error(String message) {
        return map("status", 310, "message", message);
    }

    private static Map<String, Object> poi(Place p) {
        return map("id", p.id, "title", p.title, "address", p.address, "category", p.station ? "交通设施:公交车站" : "地名地址",
                "location", location(p.lat, p.lng));
    }

    // ---- ws/place/v1/search ----

    /** keyword, boundary = region(city,0|1), page_size, page_index. Exact titles first, then prefixes, then the rest. */
    Object search(BusServer.Call call) {
        String keyword = call.param("keyword");
        if (keyword == null || keyword.trim().isEmpty()) {
            return error("请求参数信息有误");
        }
        keyword = keyword.trim();
        String boundary = call.param("boundary");
        List<Place> found = new ArrayList<>();
        boolean inCity = boundary == null || !boundary.matches("region\\(.+,0\\)")
                || "山东省烟台市".contains(boundary.substring(7, boundary.indexOf(',')).replace("市", ""));
        for (int rank = 0; rank < 3 && inCity; rank++) {
            for (Place p : places) {
                if (rank == 0 ? p.title.equals(keyword)
                        : rank == 1 ? p.title.startsWith(keyword) && !p.title.equals(keyword)
                        : p.title.contains(keyword) && !p.title.startsWith(keyword)) {
                    found.add(p);
                }
            }
        }
        int size = call.intParam("page_size", 10);
        int from = Math.max(0, (call.intParam("page_index", 1) - 1) * size);
        List<Object> data = new ArrayList<>();
        for (Place p : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
            data.add(poi(p));
        }
        return map("status", 0, "message", "query ok", "count", found.size(), "data", data);
    }

    // ---- ws/geocoder/v1 ----

    /** location = lat,lng; get_poi = 1 adds the places within NEAR metres, nearest first. */
    Object geocoder(BusServer.Call call) {
        double[] at = call.param("location") == null ? null : point(call.param("location"));
        if (at == null) {
            return error("请求参数信息有误");
        }
        List<Place> near = new ArrayList<>();
        for (Place p : places) {
            if (distance(at[0], at[1], p.lat, p.lng) <= NEAR) {
                near.add(p);
            }
        }
        near.sort(Comparator.comparingDouble(p -> distance(at[0], at[1], p.lat, p.lng)));
        String district = districts.getOrDefault(nearestStop(at[0], at[1]).district, "山东省烟台市");
        List<Object> pois = new ArrayList<>();
        for (Place p : near.subList(0, Math.min(10, near.size()))) {
            Map<String, Object> poi = poi(p);
            poi.put("_distance", Math.round(distance(at[0], at[1], p.lat, p.lng)));
            pois.add(poi);
        }
        Map<String, Object> result = map("location", location(at[0], at[1]),
                "address", near.isEmpty() ? district : district + near.get(0).title + "附近");
        if ("1".equals(call.param("get_poi"))) {
            result.put("pois", pois);
        }
        return map("status", 0, "message", "query ok", "result", result);
    }

    // ---- ws/direction/v1/walking and transit ----

    /** A walking segment along the grid from a to b (BD-09), or null when they meet. */
    private static Map<String, Object> walking(double[] a, double[] b, String arrive) {
        double[] corner = {b[0], a[1]};
        double north = distance(a[0], a[1], corner[0], corner[1]);
        double east = distance(corner[0], corner[1], b[0], b[1]);
        if (north + east < 1) {
            return null;
        }
        List<Object> polyline = new ArrayList<>();
        List<Object> steps = new ArrayList<>();
        double[][] points = north >= 1 && east >= 1 ? new double[][]{a, corner, b} : new double[][]{a, b};
        for (int i = 0; i < points.length; i++) {
            double[] g = bdToGcj(points[i][0], points[i][1]);
            polyline.add(round(g[0]));
            polyline.add(round(g[1]));
            if (i > 0) {
                boolean ns = Math.abs(points[i][0] - points[i - 1][0]) > Math.abs(points[i][1] - points[i - 1][1]);
                String way = ns ? (points[i][0] > points[i - 1][0] ? "北" : "南") : (points[i][1] > points[i - 1][1] ? "东" : "西");
                long metres = Math.round(ns ? north : east);
                steps.add(map("instruction", "向" + way + "步行" + metres + "米" + (i == points.length - 1 ? "，" + arrive : ""),
                        "polyline_idx", List.of(i - 1, i)));
            }
        }
        return map("mode", "WALKING", "distance", Math.round(north + east), "duration", Math.round((north + east) / WALK_SPEED),
                "polyline", polyline, "steps", steps);
    }

    /** from, to = lat,lng. */
    Object walking(BusServer.Call call) {
        double[] from = call.param("from") == null ? null : point(call.param("from"));
        double[] to = call.param("to") == null ? null : point(call.param("to"));
        if (from == null || to == null) {
            return error("请求参数信息有误");
        }
        List<Object> routes = new ArrayList<>();
        // This stub returns at most one walking route, an L-shaped path made of straight-line
        // north-south and east-west distances. The Tencent walking direction service it imitates
        // routes along the real road network instead.
        Map<String, Object> route = walking(from, to, "到达终点");
        if (route != null) {
            routes.add(route);
        }
        return map("status", 0, "message", "query ok", "result", map("routes", routes));
    }

    private static final class Leg {
        final LineData.SubLine line;
        final int on, off;

        Leg(LineData.SubLine line, int on, int off) {
            this.line = line;
            this.on = on;
            this.off = off;
        }

        double[] at(int i) {
            return new double[]{line.stops.get(i).lat, line.stops.get(i).lng};
        }

        double distance() {
            double d = 0;
            for (int i = on; i < off; i++) {
                d += MapService.distance(line.stops.get(i), line.stops.get(i + 1));
            }
            return d;
        }

        double time() {
            return LineData.HEADWAY / 2.0 + distance() / LineData.SPEED + LineData.DWELL * (off - on - 1);
        }
    }

    private static final class Plan {
        final List<Leg> legs = new ArrayList<>();
        double walk, time, distance;
    }

    private static Plan plan(double[] from, double[] to, Leg... legs) {
        Plan plan = new Plan();
        double[] at = from;
        for (Leg leg : legs) {
            plan.walk += walk(at, leg.at(leg.on));
            plan.time += leg.time();
            plan.distance += leg.distance();
            plan.legs.add(leg);
            at = leg.at(leg.off);
        }
        plan.walk += walk(at, to);
        plan.time += plan.walk / WALK_SPEED;
        plan.distance += plan.walk;
        return plan;
    }

    private static void keep(Map<String, Plan> best, String key, Plan plan) {
        if (!best.containsKey(key) || best.get(key).time > plan.time) {
            best.put(key, plan);
        }
    }

    /** from, to = lat,lng; policy LEAST_TIME (default), LEAST_TRANSFER or LEAST_WALKING. At most 5 plans, none when no line fits. */
    Object transit(BusServer.Call call) {
        double[] from = call.param("from") == null ? null : point(call.param("from"));
        double[] to = call.param("to") == null ? null : point(call.param("to"));
        if (from == null || to == null) {
            return error("请求参数信息有误");
        }
        Map<String, Plan> direct = new LinkedHashMap<>();
        Map<String, Plan> changed = new LinkedHashMap<>();
        for (LineData.SubLine a : lines.subLines) {
            for (int i = 0; i < a.stops.size(); i++) {
                Leg first = new Leg(a, i, i);
                if (walk(from, first.at(i)) > WALK_MAX) {
                    continue;
                }
                for (int k = i + 1; k < a.stops.size(); k++) {
                    Leg ride = new Leg(a, i, k);
                    if (walk(ride.at(k), to) <= WALK_MAX) {
                        keep(direct, a.name, plan(from, to, ride));
                    }
                    for (LineData.SubLine b : lines.subLines) {
                        if (b.lineid == a.lineid) {
                            continue;
                        }
                        for (int l = 0; l < b.stops.size(); l++) {
                            LineData.Stop change = a.stops.get(k);
                            if (!b.stops.get(l).name.equals(change.name) || !b.stops.get(l).district.equals(change.district)) {
                                continue;
                            }
                            for (int m = l + 1; m < b.stops.size(); m++) {
                                Leg second = new Leg(b, l, m);
                                if (walk(second.at(m), to) <= WALK_MAX) {
                                    keep(changed, a.name + "|" + b.name, plan(from, to, ride, second));
                                }
                            }
                        }
                    }
                }
            }
        }
        List<Plan> plans = new ArrayList<>(direct.values());
        double fastest = plans.stream().mapToDouble(p -> p.time).min().orElse(Double.MAX_VALUE);
        for (Plan p : changed.values()) {
            if (p.time < fastest) {
                plans.add(p);
            }
        }
        if (walk(from, to) <= WALK_MAX) {
            // A ride slower than walking there is no plan.
            Plan walkOnly = plan(from, to);
            plans.removeIf(p -> p.time > walkOnly.time);
            plans.add(walkOnly);
        }
        String policy = call.param("policy") == null ? "LEAST_TIME" : call.param("policy");
        Comparator<Plan> order = Comparator.comparingDouble(p -> p.time);
        if (policy.equals("LEAST_TRANSFER")) {
            order = Comparator.<Plan>comparingInt(p -> p.legs.size()).thenComparingDouble(p -> p.time);
        } else if (policy.equals("LEAST_WALKING")) {
            order = Comparator.<Plan>comparingDouble(p -> p.walk).thenComparingDouble(p -> p.time);
        }
        plans.sort(order);
        List<Object> routes = new ArrayList<>();
        for (Plan p : plans.subList(0, Math.min(5, plans.size()))) {
            routes.add(route(p, from, to));
        }
        return map("status", 0, "message", "query ok", "result", map("routes", routes));
    }

    private static Map<String, Object> route(Plan plan, double[] from, double[] to) {
        List<Object> steps = new ArrayList<>();
        double[] at = from;
        for (Leg leg : plan.legs) {
            LineData.Stop on = leg.line.stops.get(leg.on);
            LineData.Stop off = leg.line.stops.get(leg.off);
            Map<String, Object> walk = walking(at, leg.at(leg.on), "到达" + on.name + "站");
            if (walk != null) {
                steps.add(walk);
            }
            List<Object> polyline = new ArrayList<>();
            for (int i = leg.on; i <= leg.off; i++) {
                double[] g = bdToGcj(leg.line.stops.get(i).lat, leg.line.stops.get(i).lng);
                polyline.add(round(g[0]));
                polyline.add(round(g[1]));
            }
            steps.add(map("mode", "TRANSIT", "lines", List.of(map("vehicle", "BUS", "id", String.valueOf(leg.line.sub),
                    "title", leg.line.name + "路", "destination", map("title", leg.line.end), "station_count", leg.off - leg.on,
                    "distance", Math.round(leg.distance()), "duration", Math.round(leg.time()), "polyline", polyline,
                    "geton", map("id", on.id, "title", on.name, "location", location(on.lat, on.lng)),
                    "getoff", map("id", off.id, "title", off.name, "location", location(off.lat, off.lng))))));
            at = leg.at(leg.off);
        }
        Map<String, Object> walk = walking(at, to, "到达终点");
        if (walk != null) {
            steps.add(walk);
        }
        return map("mode", "TRANSIT", "distance", Math.round(plan.distance), "duration", Math.round(plan.time), "steps", steps);
    }
}
