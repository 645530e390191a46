// Part of the back-end replacement of the app's servers (see BusServer).
package backend;

import org.sqlite.JDBC;
import org.sqlite.SQLiteConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.BusServer.map;
import static backend.BusServer.ok;

/**
 * Lines and stations of the app's ytcx.db (read once with sqlite-jdbc), and the buses on them: each
 * sub-line sends a bus every HEADWAY seconds from rtime1 to rtime2, which runs at SPEED m/s and stops
 * DWELL seconds at every station.
 */
final class LineData {

    static final int HEADWAY = 480;
    static final double SPEED = 6.0;
    static final int DWELL = 30;
    /** Buses wait at the first station this long before they leave. */
    static final int LAYOVER = 120;

    static final class Stop {
        String id, name, side, district;
        double lat, lng; // BD-09
    }

    static final class SubLine {
        int lineid, sub, updown;
        String name, start, end, district, firstTime, lastTime;
        final List<Stop> stops = new ArrayList<>();
    }

    static final class Bus {
        int inorder, nowstate;
        double lat, lng;
        String busno;
    }

    private final String dbPath;
    final Map<String, Stop> stops = new LinkedHashMap<>();
    final List<SubLine> subLines = new ArrayList<>();

    LineData(String dbPath) throws IOException {
        this.dbPath = dbPath;
        SQLiteConfig config = new SQLiteConfig();
        config.setReadOnly(true);
        try (Connection db = new JDBC().connect("jdbc:sqlite:" + dbPath, config.toProperties());
             Statement st = db.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT id, station_name, side, jingdu, weidu, district_id FROM ytcx_station");
            while (rs.next()) {
                Stop s = new Stop();
                s.id = rs.getString(1);
                s.name = rs.getString(2);
                s.side = rs.getString(3);
                s.lng = rs.getDouble(4);
                s.lat = rs.getDouble(5);
                s.district = rs.getString(6);
                stops.put(s.id, s);
            }
            Map<Integer, SubLine> bySub = new LinkedHashMap<>();
            rs = st.executeQuery("SELECT lineid, sub_lineid, upordown, linename, startsite, endsite, district_id, rtime1, rtime2"
                    + " FROM ytcx_line ORDER BY lineid, upordown");
            while (rs.next()) {
                SubLine l = new SubLine();
                l.lineid = rs.getInt(1);
                l.sub = rs.getInt(2);
                l.updown = rs.getInt(3);
                l.name = rs.getString(4);
                l.start = rs.getString(5);
                l.end = rs.getString(6);
                l.district = rs.getString(7);
                l.firstTime = rs.getString(8);
                l.lastTime = rs.getString(9);
                bySub.put(l.sub, l);
                subLines.add(l);
            }
            rs = st.executeQuery("SELECT sub_lineid, station_id FROM ytcx_line_station ORDER BY sub_lineid, CAST(inorder AS INT)");
            while (rs.next()) {
                SubLine l = bySub.get(rs.getInt(1));
                Stop s = stops.get(rs.getString(2));
                if (l != null && s != null) {
                    l.stops.add(s);
                }
            }
        } catch (SQLException e) {
            throw new IOException("ytcx.db: " + dbPath, e);
        }
    }

    /** The database file zipped, for getDbConfig's dbPath. */
    byte[] zip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("ytcx.db"));
            zip.write(Files.readAllBytes(Paths.get(dbPath)));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    SubLine find(String name, int updown, String district) {
        for (SubLine l : subLines) {
            if (l.name.equals(name) && l.updown == updown && (district == null || district.equals(l.district))) {
                return l;
            }
        }
        return null;
    }

    SubLine find(int lineid, int updown) {
        for (SubLine l : subLines) {
            if (l.lineid == lineid && l.updown == updown) {
                return l;
            }
        }
        return null;
    }

    /** The buses on a sub-line at a second of the day. */
    List<Bus> buses(SubLine line, int now) {
        List<Bus> buses = new ArrayList<>();
        int first = seconds(line.firstTime);
        int last = seconds(line.lastTime);
        double[] arrive = new double[line.stops.size()];
        for (int i = 1; i < arrive.length; i++) {
            arrive[i] = arrive[i - 1] + (i > 1 ? DWELL : 0) + MapService.distance(line.stops.get(i - 1), line.stops.get(i)) / SPEED;
        }
        for (int k = 0, start = first; start <= last; k++, start += HEADWAY) {
            double t = now - start;
            if (t < -LAYOVER || t >= arrive[arrive.length - 1]) {
                continue;
            }
            Bus bus = new Bus();
            bus.busno = String.format("鲁F%05d", (line.lineid * 131 + line.updown * 17 + k % 9) % 100000);
            if (t < 0) {
                bus.inorder = 1;
                bus.nowstate = 4;
                place(bus, line.stops.get(0), line.stops.get(0), 0);
            } else {
                int i = 0;
                while (t >= arrive[i + 1]) {
                    i++;
                }
                // Station i (0-based) left or being served; a stop of DWELL seconds after each arrival.
                double left = arrive[i] + (i > 0 ? DWELL : 0);
                bus.inorder = i + 1;
                if (t < left) {
                    bus.nowstate = 2;
                    place(bus, line.stops.get(i), line.stops.get(i), 0);
                } else {
                    bus.nowstate = 1;
                    place(bus, line.stops.get(i), line.stops.get(i + 1), (t - left) / (arrive[i + 1] - left));
                }
            }
            buses.add(bus);
        }
        return buses;
    }

    private static void place(Bus bus, Stop a, Stop b, double f) {
        bus.lat = a.lat + (b.lat - a.lat) * f;
        bus.lng = a.lng + (b.lng - a.lng) * f;
    }

    static int seconds(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0].trim()) * 3600 + Integer.parseInt(p[1].trim()) * 60;
    }

    static int now() {
        LocalTime clock = BusServer.clock;
        return (clock != null ? clock : LocalTime.now(ZoneId.of("Asia/Shanghai"))).toSecondOfDay();
    }

    /** bus/getOnlineBus: linename ("10" or "10路"), upordown, district_id. */
    Object onlineBus(BusServer.Call call) {
        String name = call.param("linename") == null ? "" : call.param("linename").replaceAll("路$", "");
        SubLine line = find(name, call.intParam("upordown", 0), call.param("district_id"));
        List<Object> data = new ArrayList<>();
        if (line != null) {
            for (Bus bus : buses(line, now())) {
                data.add(map("inorder", bus.inorder, "nowstate", bus.nowstate, "weidu", bus.lat, "jingdu", bus.lng, "busno", bus.busno));
            }
        }
        return ok(data);
    }

    /** GetRunBusTime (line server): xl = lineid, sxx = upordown; text "first---last". */
    Object runTime(BusServer.Call call) {
        SubLine line = find(call.intParam("xl", -1), call.intParam("sxx", -1));
        return line == null ? "" : line.firstTime + "---" + line.lastTime;
    }

    /**
     * Root path of the line server: lineCode = lineid, sxx; [{passStation: 0-based station index, cph}]. Stations are
     * counted from direction 0's first, in both directions.
     */
    Object linePositions(BusServer.Call call) {
        SubLine line = find(call.intParam("lineCode", -1), call.intParam("sxx", -1));
        List<Object> data = new ArrayList<>();
        if (line != null) {
            for (Bus bus : buses(line, now())) {
                if (bus.nowstate != 4) {
                    data.add(map("passStation", line.updown == 0 ? bus.inorder - 1 : line.stops.size() - bus.inorder, "cph", bus.busno));
                }
            }
        }
        return data;
    }
}
