// Part of the back-end replacement of the app's servers (see BusServer).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.BusServer.fail;
import static backend.BusServer.map;
import static backend.BusServer.ok;

/** Adverts, notices, news with their comments, and the start-up configuration (data/content.json). */
final class Content {

    private final JsonObject data;
    private final Map<Integer, List<Map<String, Object>>> comments = new HashMap<>();
    private int nextCommentId = 1;

    Content(BusServer server) throws IOException {
        data = JsonParser.parseString(Files.readString(server.dataDir.resolve("content.json"))).getAsJsonObject();
    }

    String apkName() {
        return "ytcx-" + data.getAsJsonObject("app").get("version").getAsString() + ".apk";
    }

    /** An APK-shaped zip that names its version. */
    byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nVersion-Name: " + data.getAsJsonObject("app").get("version").getAsString()
                    + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) {
            items.add(e.getAsJsonObject());
        }
        return items;
    }

    private List<JsonObject> adsOf(int column) {
        List<JsonObject> ads = new ArrayList<>();
        for (JsonObject ad : list("ads")) {
            if (ad.get("column").getAsInt() == column) {
                ads.add(ad);
            }
        }
        return ads;
    }

    private static <T> List<T> page(List<T> items, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return new ArrayList<>(items.subList(Math.min(from, items.size()), Math.min(from + size, items.size())));
    }

    Object ads(BusServer.Call call) {
        return ok(adsOf(call.intParam("column_id", -1)));
    }

    Object openScreenAd(BusServer.Call call) {
        return ok(adsOf(1));
    }

    Object sysConfig(BusServer.Call call) {
        return ok(data.get("sysConfig"));
    }

    Object dbConfig(BusServer.Call call) {
        return ok(map("version", data.get("dbVersion").getAsLong(), "dbPath", "{base}/files/ytcx-db.zip"));
    }

    Object namingData(BusServer.Call call) {
        return ok(map("list", data.get("aliases")));
    }

    Object navigation(BusServer.Call call) {
        return ok(data.get("nav"));
    }

    Object appVersion(BusServer.Call call) throws IOException {
        JsonObject app = data.getAsJsonObject("app");
        return ok(map("version", app.get("version").getAsString(), "versionCode", app.get("versionCode").getAsInt(),
                "description", app.get("description").getAsString(), "filename", "{base}/files/" + apkName(),
                "filesize", (long) apk().length));
    }

    /** annc/getAnncData: page (from 1), page_size; newest first. */
    Object notices(BusServer.Call call) {
        return ok(page(list("notices"), call.intParam("page", 1), call.intParam("page_size", 10)));
    }

    Object notice(BusServer.Call call) {
        for (JsonObject n : list("notices")) {
            if (n.get("id").getAsString().equals(call.param("id"))) {
                return ok(n);
            }
        }
        return fail(0, "公告不存在");
    }

    private JsonObject article(String id) {
        for (JsonObject a : list("articles")) {
            if (a.get("id").getAsString().equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** Data/getArticles: channelid, atype (only that type) or natype (all but that type), p (from 1), pageSize. */
    Object articles(BusServer.Call call) {
        List<Object> items = new ArrayList<>();
        for (JsonObject a : list("articles")) {
            String type = a.get("atype").getAsString();
            if ((call.param("channelid") == null || call.param("channelid").equals(a.get("channelid").getAsString()))
                    && (call.param("atype") == null || call.param("atype").equals(type))
                    && (call.param("natype") == null || !call.param("natype").equals(type))) {
                JsonObject item = a.deepCopy();
                item.remove("content");
                item.addProperty("modifytime", item.get("pubtime").getAsString());
                items.add(item);
            }
        }
        return ok(page(items, call.intParam("p", 1), call.intParam("pageSize", 10)));
    }

    /** Data/getArticleDetail: aid. */
    synchronized Object article(BusServer.Call call) {
        JsonObject a = article(call.param("aid"));
        if (a == null) {
            return fail(0, "文章不存在");
        }
        return ok(map("id", a.get("id").getAsInt(), "title", a.get("title").getAsString(), "pubtime", a.get("pubtime").getAsString(),
                "content", a.get("content").getAsString(),
                "commentCount", String.valueOf(comments.getOrDefault(a.get("id").getAsInt(), new ArrayList<>()).size())));
    }

    /** Data/viewComment: aid, p, pageSize; newest first. */
    synchronized Object comments(BusServer.Call call) {
        List<Map<String, Object>> all = new ArrayList<>(comments.getOrDefault(call.intParam("aid", -1), new ArrayList<>()));
        java.util.Collections.reverse(all);
        return ok(page(all, call.intParam("p", 1), call.intParam("pageSize", 10)));
    }

    /** Data/commitComment: aid, content, nickName. status "1" saved, "2" same text already posted, "0" refused. */
    synchronized Object commitComment(BusServer.Call call) {
        String content = call.param("content");
        if (content == null || content.trim().isEmpty() || article(call.param("aid")) == null) {
            return map("status", "0", "info", "提交失败");
        }
        List<Map<String, Object>> list = comments.computeIfAbsent(call.intParam("aid", -1), k -> new ArrayList<>());
        for (Map<String, Object> c : list) {
            if (c.get("content").equals(content.trim())) {
                return map("status", "2", "info", "发表内容重复");
            }
        }
        String nick = call.param("nickName");
        list.add(map("id", nextCommentId++, "nickName", nick == null ? "" : nick, "content", content.trim(),
                "pubtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "audit", "Y"));
        return map("status", "1", "info", "提交成功");
    }

    /** News/getNewsInfo (push): newsid; the page of the article. */
    Object newsInfo(BusServer.Call call) {
        if (article(call.param("newsid")) == null) {
            return fail(0, "文章不存在");
        }
        return ok(map("linkUrl", "{base}/newstop/V10/News/view?newsid=" + call.param("newsid")));
    }

    Object newsPage(BusServer.Call call) {
        JsonObject a = article(call.param("newsid"));
        if (a == null) {
            return new BusServer.Reply(404, "text/plain", new byte[0]);
        }
        return BusServer.Reply.html(("<html><head><meta charset=\"utf-8\"><title>" + a.get("title").getAsString() + "</title></head><body><h3>"
                + a.get("title").getAsString() + "</h3><p>" + a.get("pubtime").getAsString() + "</p>" + a.get("content").getAsString()
                + "</body></html>").replace("{base}", call.base));
    }

    /** Index/getXlAdv (line page advert): index picks one of the line adverts (column 20). */
    Object lineAdv(BusServer.Call call) {
        List<JsonObject> ads = adsOf(20);
        int index = call.intParam("index", 0);
        if (index < 0 || index >= ads.size()) {
            return map("status", "forbbiden");
        }
        JsonObject ad = ads.get(index);
        JsonObject link = ad.getAsJsonObject("actionEntity").getAsJsonObject("linkConfig");
        return map("status", "success", "data", map("id", ad.get("id").getAsString(), "picUrl", ad.get("fileUrl").getAsString(),
                "url", link == null ? "" : link.get("linkUrl").getAsString()));
    }
}
