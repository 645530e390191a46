// Part of the back-end replacement of the app's servers (see BusServer).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BusServer.fail;
import static backend.BusServer.map;
import static backend.BusServer.ok;

/**
 * Stores, goods (coupons) and the user's orders and cards (data/shop.json). An order waits PAY_TTL for
 * payment, then counts as cancelled; a paid order gives one card per piece, valid CARD_TTL.
 */
final class Shop {

    static final long PAY_TTL = 30 * 60_000L;
    static final long CARD_TTL = 30 * 24 * 3600_000L;
    private static final String ANY = "-9999";

    private static final class Order {
        String orderNo;
        Accounts.User user;
        JsonObject goods;
        int quantity;
        BigDecimal total;
        long createAt;
        boolean paid;
    }

    private static final class Card {
        String cardNo;
        Order order;
        long expireAt;
    }

    private final Accounts accounts;
    private final JsonObject data;
    private final Map<String, JsonObject> goods = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Card> cards = new ArrayList<>();
    private final Map<String, Accounts.User> tickets = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String secret = Long.toHexString(random.nextLong());
    private int sequence;

    Shop(BusServer server) throws IOException {
        accounts = server.accounts;
        data = JsonParser.parseString(Files.readString(server.dataDir.resolve("shop.json"))).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("goods")) {
            goods.put(e.getAsJsonObject().get("code").getAsString(), e.getAsJsonObject());
        }
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static <T> List<T> page(List<T> items, BusServer.Call call) {
        int size = call.intParam("size", 20);
        int from = Math.max(0, (call.intParam("page", 1) - 1) * size);
        return new ArrayList<>(items.subList(Math.min(from, items.size()), Math.min(from + size, items.size())));
    }

    private JsonObject storeById(String id) {
        for (JsonElement e : data.getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A store with its goods in goodsEntities. */
    private JsonObject storeEntity(JsonObject store) {
        JsonObject copy = store.deepCopy();
        JsonArray list = new JsonArray();
        for (JsonElement code : copy.remove("goods").getAsJsonArray()) {
            list.add(goods.get(code.getAsString()));
        }
        copy.add("goodsEntities", list);
        return copy;
    }

    private static boolean matches(JsonObject store, String member, String id) {
        return id == null || id.equals(ANY) || store.getAsJsonObject(member).get("id").getAsString().equals(id);
    }

    /** store/list: page, size, lat, lng (BD-09), radius (m), regionId, cateId, levelId (-9999 = any), keyword. */
    Object stores(BusServer.Call call) {
        double lat = call.doubleParam("lat", 0);
        double lng = call.doubleParam("lng", 0);
        double radius = call.doubleParam("radius", 0);
        String keyword = call.param("keyword");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("stores")) {
            JsonObject store = storeEntity(e.getAsJsonObject());
            if (lat != 0 && lng != 0) {
                double d = MapService.distance(lat, lng, store.get("gpsLat").getAsDouble(), store.get("gpsLng").getAsDouble());
                if (radius > 0 && d > radius) {
                    continue;
                }
                store.addProperty("distance", Math.round(d));
            }
            if (matches(store, "regionEntity", call.param("regionId")) && matches(store, "cateEntity", call.param("cateId"))
                    && matches(store, "storeLevel", call.param("levelId"))
                    && (keyword == null || store.get("shopname").getAsString().contains(keyword))) {
                found.add(store);
            }
        }
        found.sort(Comparator.comparingLong(s -> s.has("distance") ? s.get("distance").getAsLong() : 0));
        return ok(page(found, call));
    }

    /** store/detail: id. */
    Object store(BusServer.Call call) {
        JsonObject store = storeById(call.param("id"));
        return store == null ? fail(0, "门店不存在") : ok(storeEntity(store));
    }

    private JsonObject goodsEntity(JsonObject g) {
        JsonObject copy = g.deepCopy();
        copy.addProperty("shopname", storeById(g.get("storeId").getAsString()).get("shopname").getAsString());
        return copy;
    }

    /** goods/detail: code. */
    Object goods(BusServer.Call call) {
        JsonObject g = call.param("code") == null ? null : goods.get(call.param("code"));
        return g == null ? fail(0, "商品不存在") : ok(goodsEntity(g));
    }

    /** goods/sale: activeId, page, size. */
    Object saleGoods(BusServer.Call call) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : goods.values()) {
            if (g.has("activeId") && g.get("activeId").getAsString().equals(call.param("activeId"))) {
                list.add(goodsEntity(g));
            }
        }
        return ok(page(list, call));
    }

    private int status(Order o) {
        return o.paid ? 5 : System.currentTimeMillis() - o.createAt > PAY_TTL ? 0 : 2;
    }

    private Map<String, Object> orderEntity(Order o) {
        JsonObject item = o.goods.getAsJsonArray("goodsItems").get(0).getAsJsonObject();
        return map("status", status(o), "orderNo", o.orderNo, "goodsCode", o.goods.get("code").getAsString(),
                "storeId", o.goods.get("storeId").getAsInt(),
                "item", map("goodsCover", o.goods.get("cover").getAsString(), "goodsName", o.goods.get("name").getAsString(),
                        "goodsQuantity", o.quantity, "goodsSelling", item.get("selling").getAsString(),
                        "totalSelling", o.total.toPlainString(), "createAt", time(o.createAt)));
    }

    /** order/list (token): page, size, state (-1 all, 2 waiting for payment, 5 done, 0 cancelled); newest first. */
    synchronized Object orders(BusServer.Call call) {
        Accounts.User user = accounts.user(call);
        if (user == null) {
            return Accounts.unauthorized();
        }
        int state = call.intParam("state", -1);
        List<Object> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.user == user && (state == -1 || state == status(o))) {
                list.add(0, orderEntity(o));
            }
        }
        return ok(page(list, call));
    }

    /** order/create (token): code, quantity (default 1). */
    synchronized Object createOrder(BusServer.Call call) {
        Accounts.User user = accounts.user(call);
        if (user == null) {
            return Accounts.unauthorized();
        }
        JsonObject g = call.param("code") == null ? null : goods.get(call.param("code"));
        int quantity = call.intParam("quantity", 1);
        if (g == null) {
            return fail(0, "商品不存在");
        }
        if (quantity < 1 || quantity > g.get("stock").getAsInt()) {
            return fail(0, "库存不足");
        }
        g.addProperty("stock", g.get("stock").getAsInt() - quantity);
        Order o = new Order();
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++sequence);
        o.user = user;
        o.goods = g;
        o.quantity = quantity;
        o.total = new BigDecimal(g.getAsJsonArray("goodsItems").get(0).getAsJsonObject().get("selling").getAsString())
                .multiply(BigDecimal.valueOf(quantity));
        o.createAt = System.currentTimeMillis();
        orders.put(o.orderNo, o);
        return ok(orderEntity(o));
    }

    /** order/detail (token): orderNo. */
    synchronized Object order(BusServer.Call call) {
        Accounts.User user = accounts.user(call);
        Order o = call.param("orderNo") == null ? null : orders.get(call.param("orderNo"));
        if (user == null) {
            return Accounts.unauthorized();
        }
        return o == null || o.user != user ? fail(0, "订单不存在") : ok(orderEntity(o));
    }

    synchronized boolean pay(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null || status(o) != 2) {
            return false;
        }
        o.paid = true;
        for (int i = 0; i < o.quantity; i++) {
            Card card = new Card();
            card.cardNo = orderNo + String.format("%02d", i + 1);
            card.order = o;
            card.expireAt = System.currentTimeMillis() + CARD_TTL;
            cards.add(card);
        }
        return true;
    }

    /** card/list (token): state (-1 all, 0 valid, 1 expired), page, size. */
    synchronized Object cards(BusServer.Call call) {
        Accounts.User user = accounts.user(call);
        if (user == null) {
            return Accounts.unauthorized();
        }
        int state = call.intParam("state", -1);
        List<Object> list = new ArrayList<>();
        for (Card c : cards) {
            int s = c.expireAt < System.currentTimeMillis() ? 1 : 0;
            if (c.order.user == user && (state == -1 || state == s)) {
                list.add(map("cardNo", c.cardNo, "orderNo", c.order.orderNo, "state", s, "goodsName", c.order.goods.get("name").getAsString(),
                        "goodsCover", c.order.goods.get("cover").getAsString(),
                        "goodsSelling", c.order.goods.getAsJsonArray("goodsItems").get(0).getAsJsonObject().get("selling").getAsString(),
                        "expireAt", time(c.expireAt)));
            }
        }
        return ok(page(list, call));
    }

    /** card/qrcode (token): cardNo; the code to show, changing every minute. */
    synchronized Object cardCode(BusServer.Call call) throws NoSuchAlgorithmException {
        Accounts.User user = accounts.user(call);
        if (user == null) {
            return Accounts.unauthorized();
        }
        for (Card c : cards) {
            if (c.cardNo.equals(call.param("cardNo")) && c.order.user == user) {
                if (c.expireAt < System.currentTimeMillis()) {
                    return fail(0, "卡券已过期");
                }
                String window = Long.toString(System.currentTimeMillis() / 60_000);
                byte[] hash = MessageDigest.getInstance("SHA-256").digest((c.cardNo + window + secret).getBytes(StandardCharsets.UTF_8));
                return ok("YTCX|" + c.cardNo + "|" + window + "|" + String.format("%02x%02x%02x%02x", hash[0], hash[1], hash[2], hash[3]));
            }
        }
        return fail(0, "卡券不存在");
    }

    /** bank/list. */
    Object banks(BusServer.Call call) {
        JsonArray banks = data.getAsJsonArray("banks").deepCopy();
        for (JsonElement b : banks) {
            b.getAsJsonObject().addProperty("checked", false);
        }
        return ok(banks);
    }

    /** pay/unionPaymentUrl (token): the address of the user's UnionPay page. */
    synchronized Object unionPaymentUrl(BusServer.Call call) {
        Accounts.User user = accounts.user(call);
        if (user == null) {
            return Accounts.unauthorized();
        }
        String ticket = Long.toHexString(random.nextLong());
        tickets.put(ticket, user);
        return ok("{base}/shop/v1/pay/unionPage?ticket=" + ticket);
    }

    /** pay/unionPage: the orders waiting for payment (payment itself is not made here). */
    synchronized Object unionPage(BusServer.Call call) {
        Accounts.User user = call.param("ticket") == null ? null : tickets.get(call.param("ticket"));
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>银联支付</title></head><body><h3>银联支付</h3>");
        if (user == null) {
            html.append("<p>链接已失效</p>");
        } else {
            for (Order o : orders.values()) {
                if (o.user == user && status(o) == 2) {
                    html.append("<p>").append(o.orderNo).append(" ").append(o.goods.get("name").getAsString()).append(" x")
                            .append(o.quantity).append(" ¥").append(o.total.toPlainString()).append("</p>");
                }
            }
            html.append("<p>暂不支持在此完成支付</p>");
        }
        return BusServer.Reply.html(html.append("</body></html>").toString());
    }
}
