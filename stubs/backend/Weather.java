// Part of the back-end replacement (see BusServer): stands in for the weather service apicloud.mob.com.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static backend.BusServer.map;

/**
 * Weather (v1/weather/query) and air quality (environment/query) by city, worked out from the climate
 * normals of data/climate.json: each day's weather is a fixed function of the city and the date
 * (Asia/Shanghai), each hour's PM2.5 of the city, date and hour. An unknown city gets no "result".
 */
final class Weather {

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /** PM2.5 breakpoints (ug/m3) and their index values (HJ 633). */
    private static final int[] PM = {0, 35, 75, 115, 150, 250, 350, 500};
    private static final int[] AQI = {0, 50, 100, 150, 200, 300, 400, 500};
    private static final String[] LEVEL = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染", "严重污染"};

    private final JsonObject climate;
    private final JsonObject cities;

    Weather(BusServer server) throws IOException {
        climate = JsonParser.parseString(Files.readString(server.dataDir.resolve("climate.json"))).getAsJsonObject();
        cities = climate.getAsJsonObject("cities");
    }

    /** One day of a city: high, low, weather words, wind, rain. */
    private static final class Day {
        int hi, lo;
        String weather, wind;
        boolean rain;
    }

    Object query(BusServer.Call call) {
        String name = name(call);
        if (name == null) {
            return unknown();
        }
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        LocalDate today = now.toLocalDate();
        List<Object> future = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate date = today.plusDays(i);
            Day d = day(name, date);
            future.add(map("date", date.toString(), "week", WEEK[date.getDayOfWeek().ordinal()], "dayTime", d.weather,
                    "temperature", d.hi + "℃ / " + d.lo + "℃", "wind", d.wind));
        }
        JsonObject city = cities.getAsJsonObject(name);
        Day d = day(name, today);
        int h = now.getHour();
        double f = h >= 5 && h <= 14 ? (h - 5) / 9.0 : 1 - ((h + 10) % 24) / 15.0; // coolest at 5, warmest at 14
        int m = today.getMonthValue() - 1;
        int humidity = climate.getAsJsonArray("humidity").get(m).getAsInt() + (city.get("coast").getAsBoolean() ? 8 : 0)
                + (d.rain ? 15 : 0) + new Random(seed(name, today, "h")).nextInt(11) - 5;
        return map("retCode", "200", "msg", "success", "result", Collections.singletonList(map(
                "city", call.param("city"), "date", today.toString(), "week", WEEK[today.getDayOfWeek().ordinal()],
                "weather", d.weather, "temperature", Math.round(d.lo + (d.hi - d.lo) * f) + "℃",
                "humidity", "湿度：" + Math.min(humidity, 98) + "%", "wind", d.wind, "future", future)));
    }

    Object environment(BusServer.Call call) {
        String name = name(call);
        if (name == null) {
            return unknown();
        }
        ZonedDateTime hour = ZonedDateTime.now(ZONE).withMinute(0).withSecond(0).withNano(0);
        List<Object> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) { // newest first
            ZonedDateTime t = hour.minusHours(i);
            hours.add(map("dateTime", t.toLocalDateTime().toString().replace('T', ' '), "aqi", aqi(pm25(name, t))));
        }
        int pm25 = pm25(name, hour);
        int aqi = aqi(pm25);
        return map("retCode", "200", "msg", "success", "result", Collections.singletonList(map(
                "city", call.param("city"), "aqi", aqi, "quality", LEVEL[level(aqi)], "pm25", pm25,
                "updateTime", hour.toLocalDateTime().toString().replace('T', ' '), "hourData", hours)));
    }

    /** The city asked for ("烟台" or "烟台市"), or null when it is not in the table. */
    private String name(BusServer.Call call) {
        String name = call.param("city");
        if (name != null && name.endsWith("市")) {
            name = name.substring(0, name.length() - 1);
        }
        return name != null && cities.has(name) ? name : null;
    }

    private static Object unknown() {
        return map("retCode", "20402", "msg", "城市不存在");
    }

    private Day day(String name, LocalDate date) {
        JsonObject city = cities.getAsJsonObject(name);
        Random r = new Random(seed(name, date, ""));
        int m = date.getMonthValue() - 1;
        Day d = new Day();
        d.hi = city.getAsJsonArray("hi").get(m).getAsInt() + r.nextInt(7) - 3;
        d.lo = Math.min(city.getAsJsonArray("lo").get(m).getAsInt() + r.nextInt(5) - 2, d.hi - 3);
        d.rain = r.nextDouble() < climate.getAsJsonArray("rainDays").get(m).getAsInt() / 30.0;
        double w = r.nextDouble();
        if (d.rain) {
            d.hi -= 2;
            d.weather = d.hi <= 2 ? "小雪" : d.lo <= 0 ? "雨夹雪" : m >= 5 && m <= 7 && w < 0.4 ? "雷阵雨" : w < 0.7 ? "小雨" : "中雨";
        } else {
            d.weather = w < 0.4 ? "晴" : w < 0.55 ? "多云转晴" : w < 0.85 ? "多云" : "阴";
        }
        String[] dirs = m >= 10 || m <= 2 ? new String[]{"北风", "西北风"} : m >= 4 && m <= 7
                ? new String[]{"南风", "东南风"} : new String[]{"东风", "西南风", "东北风", "西风"};
        int level = 1 + r.nextInt(3) + (city.get("coast").getAsBoolean() ? 1 : 0);
        d.wind = dirs[r.nextInt(dirs.length)] + " " + level + "级";
        return d;
    }

    private int pm25(String name, ZonedDateTime t) {
        LocalDate date = t.toLocalDate();
        JsonArray factor = climate.getAsJsonArray("pmFactor");
        double day = cities.getAsJsonObject(name).get("pm25").getAsDouble() * factor.get(date.getMonthValue() - 1).getAsDouble()
                * (0.5 + new Random(seed(name, date, "pm")).nextDouble()) * (day(name, date).rain ? 0.6 : 1);
        return (int) Math.round(day * (0.85 + 0.3 * new Random(seed(name, date, "pm" + t.getHour())).nextDouble()));
    }

    /** The PM2.5 index (IAQI) of a concentration, which here is the city's AQI. */
    static int aqi(int pm) {
        int i = level(pm, PM);
        if (i >= PM.length - 1) {
            return AQI[AQI.length - 1];
        }
        return (int) Math.ceil(AQI[i] + (AQI[i + 1] - AQI[i]) * (double) (pm - PM[i]) / (PM[i + 1] - PM[i]));
    }

    /** 0 for 优 (up to 50), 1 for 良 (up to 100), ... */
    private static int level(int aqi) {
        return aqi <= 50 ? 0 : level(aqi - 1, AQI);
    }

    private static int level(int value, int[] bounds) {
        int i = 0;
        while (i + 1 < bounds.length && value >= bounds[i + 1]) {
            i++;
        }
        return i;
    }

    private static long seed(String name, LocalDate date, String what) {
        return (name + date + what).hashCode() * 0x9E3779B97F4A7C15L; // spread: near seeds give near first draws
    }
}
