/*
 * Part of the stand-in for the app's backend server (see StubServer): the shop (categories, goods,
 * a cart per user, orders and their statuses, addresses with one default, regions by parent), the
 * news feed and payment (appPay's order string, queryOrder against the billing stand-in).
 */
package org.bridato.gyfc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static org.bridato.gyfc.stubserver.Store.ApiError;
import static org.bridato.gyfc.stubserver.Store.arr;
import static org.bridato.gyfc.stubserver.Store.b;
import static org.bridato.gyfc.stubserver.Store.d;
import static org.bridato.gyfc.stubserver.Store.filter;
import static org.bridato.gyfc.stubserver.Store.money;
import static org.bridato.gyfc.stubserver.Store.must;
import static org.bridato.gyfc.stubserver.Store.n;
import static org.bridato.gyfc.stubserver.Store.obj;
import static org.bridato.gyfc.stubserver.Store.s;

final class Shop {
    static final int UNPAID = 101, CANCELLED = 102, PAID = 201, SHIPPED = 301, DONE = 402;
    /** goodsType of goods that are not shipped (scores); an order of these alone needs no address */
    static final long VIRTUAL = 1;

    private final Store store;

    Shop(StubServer server) {
        store = server.store;
        server.on("app/category/searchList", c -> Store.page(store.seedList("categories"), c.body, true,
                top -> category(top, b(c.body, "needQueryGoods"), n(c.body, "goodsNum"))));
        server.on("app/goods/list", c -> {
            Set<Long> ids = new HashSet<>(Arrays.asList(n(c.body, "categoryId")));
            JsonObject top = store.seedItem("categories", n(c.body, "categoryId"));
            for (JsonElement e : top == null ? new JsonArray() : arr(top, "children")) ids.add(n(e.getAsJsonObject(), "id"));
            return Store.page(filter(store.seedList("goods"), g -> ids.contains(n(g, "categoryId"))), c.body, true,
                    this::goods);
        });
        server.on("app/goods/getDetail", c -> detail(n(c.body, "goodsId")));
        server.on("app/goods/getRecommendGoods", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject r : store.seedList("recommendGoods")) {
                JsonObject v = r.deepCopy();
                v.add("goods", goods(store.seedItem("goods", n(r, "goodsId"))));
                out.add(v);
            }
            return out;
        });

        server.on("app/cart/my", c -> cart(c.userId()));
        server.on("app/cart/add", c -> {
            addToCart(c.userId(), n(c.body, "productId"), n(c.body, "goodsId"), n(c.body, "number"));
            return new JsonPrimitive(n(cart(c.userId()).getAsJsonObject("cartTotal"), "goodsCount"));
        });
        server.on("app/cart/update", c -> {
            JsonObject line = Store.find(filter(store.cart, l -> n(l, "userId") == c.userId()), n(c.body, "cartId"));
            must(line, "购物车商品不存在");
            long number = n(c.body, "number");
            if (number < 1) throw new ApiError(400, "数量有误");
            checkStock(product(n(line, "productId"))[1], number);
            line.addProperty("number", number);
            line.addProperty("updateTime", Store.now());
            return cart(c.userId());
        });
        server.on("app/cart/checked", c -> {
            List<Long> productIds = Store.ids(c.body, "productIds");
            for (JsonObject l : lines(c.userId())) {
                if (productIds.contains(n(l, "productId"))) l.addProperty("checked", b(c.body, "isChecked"));
            }
            return cart(c.userId());
        });
        server.on("app/cart/delete", c -> {
            List<Long> productIds = Store.ids(c.body, "productIds");
            store.cart.removeIf(l -> n(l, "userId") == c.userId() && productIds.contains(n(l, "productId")));
            return cart(c.userId());
        });
        server.on("app/cart/checkout", c -> checkout(c.userId(), n(c.body, "cartId")));

        server.on("app/address/getUserAddress", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : filter(store.addresses, a -> n(a, "userId") == c.userId())) out.add(address(a));
            return out;
        });
        server.on("app/address/saveOrUpdate", c -> saveAddress(c.userId(), c.body));
        server.on("app/address/delete", c -> {
            store.addresses.remove(myAddress(c.userId(), n(c.body, "id")));
            return new JsonPrimitive("删除成功");
        });
        server.on("app/region/list", c -> Store.array(filter(store.seedList("regions"), r -> n(r, "pid") == n(c.body, "pid"))));
        server.on("app/news/list", c -> {
            List<JsonObject> list = filter(store.seedList("news"), o -> s(o, "place").equals("list"));
            Collections.reverse(list);
            JsonObject out = Store.page(list, c.body, false, this::news);
            JsonArray banners = new JsonArray(), top = new JsonArray();
            for (JsonObject o : store.seedList("news")) {
                if (s(o, "place").equals("banner")) banners.add(news(o));
                if (s(o, "place").equals("top") && top.size() < 2) top.add(news(o));
            }
            out.add("bannerNewsList", banners);
            out.add("topNewsList", top);
            return out;
        });

        server.on("app/order/getOrderSn", c -> {
            String sn = newSn(store);
            store.reservedSn.put(sn, c.userId());
            return obj("orderSn", sn);
        });
        server.on("app/order/submit", c -> submit(c.userId(), c.body));
        server.on("app/order/list", c -> {
            List<Integer> statuses = statuses(n(c.body, "showType"));
            List<JsonObject> mine = filter(store.orders, o -> n(o, "userId") == c.userId()
                    && s(o, "kind").equals("goods") && (statuses == null || statuses.contains((int) n(o, "orderStatus"))));
            Collections.reverse(mine);
            return Store.page(mine, c.body, false, this::order);
        });
        server.on("app/order/detail", c -> order(myOrder(c.userId(), s(c.body, "orderSn"))));
        server.on("app/order/confirm", c -> {
            JsonObject o = myOrder(c.userId(), s(c.body, "orderSn"));
            if (n(o, "orderStatus") != SHIPPED) throw new ApiError(400, "订单不能确认收货");
            o.addProperty("orderStatus", DONE);
            o.addProperty("confirmTime", Store.now());
            return obj("orderSn", s(o, "orderSn"));
        });
        server.on("app/order/repurchase", c -> {
            JsonObject o = myOrder(c.userId(), s(c.body, "orderSn"));
            for (JsonElement e : arr(o, "lines")) {
                JsonObject line = e.getAsJsonObject();
                addToCart(c.userId(), n(line, "productId"), n(line, "goodsId"), n(line, "number"));
            }
            return obj("goodsCount", n(cart(c.userId()).getAsJsonObject("cartTotal"), "goodsCount"));
        });
        server.on("app/aipay/appPay", c -> new JsonPrimitive(orderInfo(c.userId(), s(c.body, "orderSn"))));
        server.on("app/order/alipay/queryOrder", c -> queryOrder(c.userId(), s(c.body, "orderSn"), s(c.body, "tradeNo")));
    }

    // ---- goods

    private JsonObject childCategory(long id) {
        for (JsonObject top : store.seedList("categories")) {
            for (JsonElement e : arr(top, "children")) {
                if (n(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String picture(JsonObject g) {
        return store.host + "/media/goods" + n(g, "id") + ".png";
    }

    JsonObject goods(JsonObject g) {
        JsonObject child = childCategory(n(g, "categoryId"));
        return obj("id", n(g, "id"), "goodsId", n(g, "id"), "name", s(g, "name"), "brief", s(g, "brief"),
                "categoryId", n(g, "categoryId"), "categoryName", child == null ? "" : s(child, "name"),
                "picUrl", picture(g), "price", d(g, "price"), "discountPrice", d(g, "discountPrice"),
                "unit", s(g, "unit"), "onSell", 1, "goodsType", n(g, "goodsType"), "sortCode", n(g, "id"));
    }

    private JsonObject category(JsonObject top, boolean withGoods, long goodsNum) {
        JsonArray children = new JsonArray();
        Set<Long> ids = new HashSet<>();
        for (JsonElement e : arr(top, "children")) {
            JsonObject child = e.getAsJsonObject();
            ids.add(n(child, "id"));
            children.add(obj("id", n(child, "id"), "name", s(child, "name"), "iconUrl", s(child, "iconUrl"),
                    "picUrl", s(child, "iconUrl"), "pid", n(top, "id"), "level", "L2", "isDisable", 0));
        }
        JsonObject v = obj("id", n(top, "id"), "name", s(top, "name"), "iconUrl", s(top, "iconUrl"),
                "picUrl", s(top, "iconUrl"), "pid", 0, "level", "L1", "isDisable", 0, "children", children);
        if (withGoods) {
            List<JsonObject> goods = filter(store.seedList("goods"), g -> ids.contains(n(g, "categoryId")));
            JsonArray list = new JsonArray();
            for (JsonObject g : goods.subList(0, (int) Math.min(goods.size(), goodsNum <= 0 ? goods.size() : goodsNum))) {
                list.add(goods(g));
            }
            v.add("goodsList", list);
        }
        return v;
    }

    JsonObject detail(long goodsId) {
        JsonObject g = must(store.seedItem("goods", goodsId), "商品不存在");
        JsonObject v = goods(g);
        v.add("gallery", Store.array(Arrays.asList(new JsonPrimitive(picture(g)),
                new JsonPrimitive(store.host + "/media/goods" + goodsId + "-2.png"))));
        v.addProperty("goodsSn", "G" + goodsId);
        v.addProperty("detail", "<p>" + s(g, "brief") + "</p>");
        JsonArray attributes = new JsonArray();
        for (JsonElement e : arr(g, "attributes")) {
            JsonObject a = e.getAsJsonObject();
            attributes.add(obj("id", goodsId * 10 + attributes.size() + 1, "goodsId", goodsId,
                    "attribute", s(a, "attribute"), "value", s(a, "value")));
        }
        JsonArray specifications = new JsonArray();
        JsonArray products = new JsonArray();
        for (JsonElement e : arr(g, "products")) {
            JsonObject p = e.getAsJsonObject();
            for (JsonElement spec : arr(p, "specifications")) {
                specifications.add(obj("id", n(p, "id"), "goodsId", goodsId, "specification", "规格", "value", spec));
            }
            products.add(obj("id", n(p, "id"), "productId", n(p, "id"), "goodsId", goodsId, "goodsName", s(g, "name"),
                    "specifications", p.get("specifications"), "price", d(p, "price"), "number", n(p, "stock"),
                    "url", picture(g), "picUrl", picture(g), "goodsType", n(g, "goodsType")));
        }
        JsonObject top = null;
        for (JsonObject t : store.seedList("categories")) {
            for (JsonElement c : arr(t, "children")) if (n(c.getAsJsonObject(), "id") == n(g, "categoryId")) top = t;
        }
        JsonArray categoryIds = new JsonArray();
        if (top != null) {
            categoryIds.add(n(top, "id"));
            categoryIds.add(n(g, "categoryId"));
        }
        return obj("categoryIds", categoryIds, "goods", v, "attributes", attributes,
                "specifications", specifications, "products", products);
    }

    /** {goods, product} of a product id, or null. */
    private JsonObject[] product(long productId) {
        for (JsonObject g : store.seedList("goods")) {
            for (JsonElement e : arr(g, "products")) {
                if (n(e.getAsJsonObject(), "id") == productId) return new JsonObject[]{g, e.getAsJsonObject()};
            }
        }
        return null;
    }

    private static void checkStock(JsonObject product, long number) {
        if (number > n(product, "stock")) throw new ApiError(400, "库存不足");
    }

    // ---- cart

    private List<JsonObject> lines(long userId) {
        return filter(store.cart, l -> n(l, "userId") == userId);
    }

    /** A product goes into the cart ticked; one already there gets the number added. */
    private void addToCart(long userId, long productId, long goodsId, long number) {
        JsonObject[] gp = product(productId);
        if (gp == null || (goodsId > 0 && n(gp[0], "id") != goodsId)) throw new ApiError(404, "商品不存在");
        if (number < 1) throw new ApiError(400, "数量有误");
        JsonObject line = null;
        for (JsonObject l : lines(userId)) if (n(l, "productId") == productId) line = l;
        long total = number + (line == null ? 0 : n(line, "number"));
        checkStock(gp[1], total);
        if (line == null) {
            line = obj("id", store.newId(), "userId", userId, "goodsId", n(gp[0], "id"), "productId", productId,
                    "addTime", Store.now());
            store.cart.add(line);
        }
        line.addProperty("number", total);
        line.addProperty("checked", true);
        line.addProperty("updateTime", Store.now());
    }

    private JsonObject line(JsonObject l) {
        JsonObject[] gp = product(n(l, "productId"));
        return obj("id", n(l, "id"), "userId", n(l, "userId"), "goodsId", n(gp[0], "id"), "goodsSn", "G" + n(gp[0], "id"),
                "goodsName", s(gp[0], "name"), "productId", n(l, "productId"), "price", d(gp[1], "price"),
                "number", n(l, "number"), "specifications", gp[1].get("specifications"), "checked", b(l, "checked"),
                "picUrl", picture(gp[0]), "addTime", n(l, "addTime"), "updateTime", n(l, "updateTime"),
                "deleted", false, "goodsType", n(gp[0], "goodsType"));
    }

    /** The cart with totals: all lines, and the ticked ones alone. */
    private JsonObject cart(long userId) {
        JsonArray list = new JsonArray();
        long count = 0, checkedCount = 0;
        double amount = 0, checkedAmount = 0;
        for (JsonObject l : lines(userId)) {
            JsonObject v = line(l);
            list.add(v);
            count += n(v, "number");
            amount += d(v, "price") * n(v, "number");
            if (b(v, "checked")) {
                checkedCount += n(v, "number");
                checkedAmount += d(v, "price") * n(v, "number");
            }
        }
        return obj("cartTotal", obj("goodsCount", count, "checkedGoodsCount", checkedCount,
                "goodsAmount", money(amount), "checkedGoodsAmount", money(checkedAmount)), "cartList", list);
    }

    /** The ticked lines (or the one line cartId) priced, with the default address (addressId 0: none). */
    private JsonObject checkout(long userId, long cartId) {
        JsonArray checked = new JsonArray();
        double total = 0;
        for (JsonObject l : lines(userId)) {
            if (cartId == 0 ? b(l, "checked") : n(l, "id") == cartId) {
                JsonObject v = line(l);
                checked.add(v);
                total += d(v, "price") * n(v, "number");
            }
        }
        JsonObject address = null;
        for (JsonObject a : filter(store.addresses, a -> n(a, "userId") == userId)) if (b(a, "isDefault")) address = a;
        return obj("checkedGoodsList", checked, "goodsTotalPrice", money(total), "freightPrice", 0, "couponPrice", 0,
                "couponId", 0, "availableCouponLength", 0, "orderTotalPrice", money(total), "actualPrice", money(total),
                "addressId", address == null ? 0 : n(address, "id"), "checkedAddress", address == null ? null : address(address));
    }

    // ---- addresses

    private JsonObject region(long id, long pid, long type) {
        JsonObject r = store.seedItem("regions", id);
        if (r == null || n(r, "pid") != pid || n(r, "type") != type) throw new ApiError(400, "所在地区有误");
        return r;
    }

    private JsonObject address(JsonObject a) {
        JsonObject v = a.deepCopy();
        String province = s(store.seedItem("regions", n(a, "provinceId")), "name");
        String city = s(store.seedItem("regions", n(a, "cityId")), "name");
        String area = s(store.seedItem("regions", n(a, "areaId")), "name");
        v.addProperty("provinceName", province);
        v.addProperty("cityName", city);
        v.addProperty("areaName", area);
        v.addProperty("detailedAddress", province + city + area + s(a, "address"));
        return v;
    }

    private JsonObject myAddress(long userId, long id) {
        JsonObject a = Store.find(store.addresses, id);
        if (a == null || n(a, "userId") != userId) throw new ApiError(404, "地址不存在");
        return a;
    }

    /** Stores an address (a new one, or the user's address id); a default one makes the others not default. */
    private JsonPrimitive saveAddress(long userId, JsonObject req) {
        String[][] required = {{"name", "请填写收货人"}, {"mobile", "请填写手机号"}, {"address", "请填写详细地址"}};
        for (String[] field : required) if (s(req, field[0]).trim().isEmpty()) throw new ApiError(400, field[1]);
        long provinceId = n(region(n(req, "provinceId"), 0, 1), "id");
        long cityId = n(region(n(req, "cityId"), provinceId, 2), "id");
        long areaId = n(region(n(req, "areaId"), cityId, 3), "id");
        JsonObject a = n(req, "id") > 0 ? myAddress(userId, n(req, "id")) : obj("id", store.newId(), "userId", userId);
        if (n(req, "id") <= 0) store.addresses.add(a);
        boolean isDefault = b(req, "isDefault");
        if (isDefault) for (JsonObject other : filter(store.addresses, o -> n(o, "userId") == userId)) other.addProperty("isDefault", false);
        a.addProperty("name", s(req, "name"));
        a.addProperty("mobile", s(req, "mobile"));
        a.addProperty("provinceId", provinceId);
        a.addProperty("cityId", cityId);
        a.addProperty("areaId", areaId);
        a.addProperty("address", s(req, "address"));
        a.addProperty("isDefault", isDefault);
        return new JsonPrimitive("保存成功");
    }

    private JsonElement news(JsonObject o) {
        return obj("id", n(o, "id"), "title", s(o, "title"), "content", s(o, "content"), "coverImg", s(o, "coverImg"),
                "type", s(o, "type"), "indexNo", String.valueOf(n(o, "id")), "videoUrl", s(o, "videoUrl"));
    }

    // ---- orders

    static String newSn(Store store) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + String.format("%06d", store.newId());
    }

    static boolean paid(JsonObject order) {
        long status = n(order, "orderStatus");
        return status == PAID || status == SHIPPED || status == 401 || status == DONE;
    }

    /** Ids of the goods the user paid for. */
    static Set<Long> paidGoods(Store store, long userId) {
        Set<Long> ids = new HashSet<>();
        for (JsonObject o : store.orders) {
            if (n(o, "userId") != userId || !s(o, "kind").equals("goods") || !paid(o)) continue;
            for (JsonElement e : arr(o, "lines")) ids.add(n(e.getAsJsonObject(), "goodsId"));
        }
        return ids;
    }

    private JsonObject myOrder(long userId, String orderSn) {
        for (JsonObject o : store.orders) {
            if (s(o, "orderSn").equals(orderSn) && n(o, "userId") == userId) return o;
        }
        throw new ApiError(404, "订单不存在");
    }

    /**
     * An order under a number from getOrderSn: one product (productId, payNumber) or the ticked
     * cart lines, which leave the cart. Goods that are shipped need one of the user's addresses.
     */
    private JsonObject submit(long userId, JsonObject req) {
        String sn = s(req, "orderSn");
        Long owner = store.reservedSn.get(sn);
        if (owner == null || owner != userId) throw new ApiError(400, "订单号无效");
        JsonArray lines = new JsonArray();
        List<JsonObject> fromCart = new ArrayList<>();
        if (req.has("productId")) {
            JsonObject[] gp = product(n(req, "productId"));
            if (gp == null || (n(req, "goodsId") > 0 && n(gp[0], "id") != n(req, "goodsId"))) throw new ApiError(404, "商品不存在");
            double number = d(req, "payNumber");
            if (number < 1 || number != Math.floor(number)) throw new ApiError(400, "购买数量有误");
            checkStock(gp[1], (long) number);
            lines.add(obj("id", store.newId(), "goodsId", n(gp[0], "id"), "productId", n(gp[1], "id"),
                    "goodsName", s(gp[0], "name"), "number", (long) number, "price", d(gp[1], "price"),
                    "picUrl", picture(gp[0]), "goodsType", n(gp[0], "goodsType")));
        } else {
            for (JsonObject l : lines(userId)) {
                if (!b(l, "checked")) continue;
                fromCart.add(l);
                JsonObject v = line(l);
                lines.add(obj("id", store.newId(), "goodsId", n(v, "goodsId"), "productId", n(v, "productId"),
                        "goodsName", s(v, "goodsName"), "number", n(v, "number"), "price", d(v, "price"),
                        "picUrl", s(v, "picUrl"), "goodsType", n(v, "goodsType")));
            }
            if (lines.size() == 0) throw new ApiError(400, "请先选择商品");
        }
        double total = 0;
        boolean shipped = false;
        for (JsonElement e : lines) {
            total += d(e.getAsJsonObject(), "price") * n(e.getAsJsonObject(), "number");
            shipped |= n(e.getAsJsonObject(), "goodsType") != VIRTUAL;
        }
        JsonObject address = null;
        if (shipped) {
            address = Store.find(filter(store.addresses, a -> n(a, "userId") == userId), n(req, "addressId"));
            if (address == null) throw new ApiError(400, "请先选择收货地址");
            address = address(address);
        }
        store.orders.add(obj("id", store.newId(), "orderSn", sn, "kind", "goods", "userId", userId,
                "orderStatus", UNPAID, "lines", lines, "message", s(req, "message"),
                "consignee", address == null ? "" : s(address, "name"), "mobile", address == null ? "" : s(address, "mobile"),
                "address", address == null ? "" : s(address, "detailedAddress"), "goodsPrice", money(total),
                "actualPrice", money(total), "addTime", Store.now(), "payTime", 0));
        store.reservedSn.remove(sn);
        store.cart.removeAll(fromCart);
        return obj("orderSn", sn);
    }

    private static List<Integer> statuses(long showType) {
        switch ((int) showType) {
            case 0: return null;
            case 1: return Arrays.asList(UNPAID);
            case 2: return Arrays.asList(PAID);
            case 3: return Arrays.asList(SHIPPED);
            case 5: return Arrays.asList(CANCELLED, 103);
            case 6: return Arrays.asList(401, DONE);
            default: throw new ApiError(400, "showType有误");
        }
    }

    private static String statusText(long status) {
        switch ((int) status) {
            case UNPAID: return "未付款";
            case CANCELLED: return "已取消";
            case PAID: return "已付款";
            case SHIPPED: return "已发货";
            default: return "已收货";
        }
    }

    private JsonElement order(JsonObject o) {
        long status = n(o, "orderStatus");
        JsonArray goods = new JsonArray();
        for (JsonElement e : arr(o, "lines")) {
            JsonObject l = e.getAsJsonObject();
            goods.add(obj("id", n(l, "id"), "goodsName", s(l, "goodsName"), "number", n(l, "number"), "picUrl", s(l, "picUrl")));
        }
        return obj("id", n(o, "id"), "orderSn", s(o, "orderSn"), "orderStatus", status, "orderStatusText", statusText(status),
                "goodsList", goods, "consignee", s(o, "consignee"), "mobile", s(o, "mobile"), "address", s(o, "address"),
                "message", s(o, "message"), "goodsPrice", d(o, "goodsPrice"), "freightPrice", 0, "couponPrice", 0,
                "integralPrice", 0, "grouponPrice", 0, "orderPrice", d(o, "actualPrice"), "actualPrice", d(o, "actualPrice"),
                "addTime", n(o, "addTime"), "payTime", n(o, "payTime"),
                "handleOption", obj("cancel", status == UNPAID, "pay", status == UNPAID, "confirm", status == SHIPPED,
                        "rebuy", status == DONE || status == CANCELLED, "delete", status == DONE || status == CANCELLED,
                        "refund", status == PAID, "comment", false));
    }

    /** The back office moves an order on (shipping, cancelling). */
    void move(String orderSn, long from, long to) {
        for (JsonObject o : store.orders) {
            if (s(o, "orderSn").equals(orderSn) && n(o, "orderStatus") == from) {
                o.addProperty("orderStatus", to);
                return;
            }
        }
        throw new IllegalArgumentException("no order " + orderSn + " in status " + from);
    }

    // ---- payment

    /** The order string for the billing SDK, naming the order as out_trade_no in biz_content. */
    private String orderInfo(long userId, String orderSn) {
        JsonObject o = myOrder(userId, orderSn);
        if (n(o, "orderStatus") != UNPAID) throw new ApiError(400, "订单不能支付");
        String subject = s(o, "kind").equals("member") ? s(o, "subject")
                : s(arr(o, "lines").get(0).getAsJsonObject(), "goodsName") + (arr(o, "lines").size() > 1 ? "等" : "");
        JsonObject biz = obj("out_trade_no", orderSn, "total_amount", String.format(Locale.ROOT, "%.2f", d(o, "actualPrice")),
                "subject", subject, "product_code", "QUICK_MSECURITY_PAY");
        try {
            // This order string carries no sign, sign_type or timestamp parameter, which Alipay
            // requires in a real app-payment order string; only app_id, method, charset, version
            // and the URL-encoded biz_content are given.
            return "app_id=stub-gyfc&method=alipay.trade.app.pay&charset=utf-8&version=1.0&biz_content="
                    + URLEncoder.encode(biz.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Marks the order paid when the billing service confirms tradeNo for it: shop goods wait for
     * shipping (scores alone are done at once), a membership runs its months from now or from its
     * current end.
     */
    private JsonObject queryOrder(long userId, String orderSn, String tradeNo) {
        JsonObject o = myOrder(userId, orderSn);
        boolean done = n(o, "payTime") != 0;
        if (done ? !s(o, "tradeNo").equals(tradeNo) : !BillingLedger.confirms(orderSn, tradeNo)) {
            throw new ApiError(400, "未查询到支付信息");
        }
        if (!done) {
            if (n(o, "orderStatus") != UNPAID) throw new ApiError(400, "订单不能支付");
            o.addProperty("payTime", Store.now());
            o.addProperty("tradeNo", tradeNo);
            if (s(o, "kind").equals("member")) {
                JsonObject user = store.user(userId);
                long from = Math.max(Store.now(), n(user, "memberUntil"));
                user.addProperty("memberUntil", java.time.Instant.ofEpochMilli(from).atZone(java.time.ZoneId.systemDefault())
                        .plusMonths(n(o, "months")).toInstant().toEpochMilli());
                o.addProperty("orderStatus", DONE);
            } else {
                boolean shipped = false;
                for (JsonElement e : arr(o, "lines")) shipped |= n(e.getAsJsonObject(), "goodsType") != VIRTUAL;
                o.addProperty("orderStatus", shipped ? PAID : DONE);
            }
        }
        return obj("orderSn", orderSn, "tradeNo", tradeNo, "tradeStatus", "TRADE_SUCCESS");
    }
}
