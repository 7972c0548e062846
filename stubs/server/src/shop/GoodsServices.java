// Part of the shop server stand-in (see Server.java): search, categories, goods details, comments, favourites, cart adds, price-drop notices.
package shop;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Search, hot keywords and search history, categories, goods details, comments, favourites, cart adds and
 * price / arrival notices.
 * <p>
 * A goods id is the app's "entityName". Its skus are the combinations of its spec values: sku id
 * "g1-0-1" = goods g1 with value 0 of spec 0 and value 1 of spec 1 (a goods without specs has the one sku "g1");
 * a spec value's code is "[spec:value]", a sku's "propertys" its codes joined by ";".
 */
class GoodsServices {

    static final int PAGE_ROWS = 30;

    static void register(final Server s) {
        final long started = System.currentTimeMillis();
        JSONArray seedComments = s.seed.optJSONArray("goodsComments");
        for (int i = 0; seedComments != null && i < seedComments.length(); i++) {
            s.table("comments").put(seedComments.optJSONObject(i));
        }

        // 热门搜索: the seed's words ranked by how often they were searched
        s.add("getHotKeyword", p -> {
            List<JSONObject> words = list(s.seed.optJSONArray("hotKeywords"));
            words.sort(Comparator.comparingInt((JSONObject w) -> -w.optInt("count")));
            int size = Integer.parseInt(p.getOrDefault("size", "20"));
            JSONArray out = new JSONArray();
            for (int i = 0; i < words.size() && i < size; i++) {
                JSONObject w = words.get(i);
                out.put(new JSONObject().put("id", w.getString("id")).put("rownum", i + 1)
                        .put("type", p.getOrDefault("type", "1")).put("word", w.getString("word")));
            }
            return wrap(out);
        });

        // 搜索历史: op 1 lists, 2 adds searchDesc, 3 clears; every answer is the user's list afterwards
        s.add("getHistorySearch", p -> {
            JSONObject user = s.user(p);
            JSONArray history = user.optJSONArray("searchHistory");
            if (history == null) {
                user.put("searchHistory", history = new JSONArray());
            }
            String op = p.get("op");
            String word = p.getOrDefault("searchDesc", "").trim();
            if ("2".equals(op) && !word.isEmpty()) {
                for (int i = history.length() - 1; i >= 0; i--) {
                    if (word.equals(history.getJSONObject(i).getString("searchDesc"))) {
                        history.remove(i);
                    }
                }
                List<JSONObject> items = list(history);
                items.add(0, new JSONObject().put("searchDesc", word).put("type", p.get("type")).put("time", now()));
                user.put("searchHistory", history = new JSONArray(items));
                countHotWord(s, word);
            } else if ("3".equals(op)) {
                user.put("searchHistory", history = new JSONArray());
            }
            JSONArray out = new JSONArray();
            for (int i = 0; i < history.length(); i++) {
                if (history.getJSONObject(i).optString("type").equals(p.get("type"))) {
                    out.put(new JSONObject().put("searchDesc", history.getJSONObject(i).getString("searchDesc")));
                }
            }
            return wrap(out);
        });

        // 商品搜索: q matched against name, keywords, brand, category and shop; fq a JSON array of "field:value"
        s.add("getGoodsList", p -> {
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray fqs = new JSONArray(p.getOrDefault("fq", "[]").isEmpty() ? "[]" : p.get("fq"));
            JSONArray goods = s.seed.getJSONArray("goods");
            for (int i = 0; i < goods.length(); i++) {
                JSONObject g = goods.getJSONObject(i);
                if (matches(s, g, p.getOrDefault("q", "")) && filtered(s, g, fqs)) {
                    found.add(g);
                }
            }
            sort(found, p.getOrDefault("sort", ""));
            int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
            int rows = Integer.parseInt(p.getOrDefault("rows", String.valueOf(PAGE_ROWS)));
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * rows; i < found.size() && i < page * rows; i++) {
                list.put(listItem(s, found.get(i)));
            }
            JSONObject out = new JSONObject();
            out.put("results", new JSONObject().put("numFound", found.size()).put("list", list));
            out.put("facetFields", new JSONArray().put(facet(s, found, "品牌", "brandId", "brands", "brand"))
                    .put(facet(s, found, "类别", "categoryId", "categories", "category"))
                    .put(facet(s, found, "店铺", "storeId", "stores", "shpId")));
            JSONArray brandLogo = new JSONArray();
            for (int i = 0; i < fqs.length(); i++) {
                if (fqs.getString(i).startsWith("brand:")) {
                    JSONObject b = brand(s, fqs.getString(i).substring(6));
                    if (b != null) {
                        brandLogo.put(new JSONObject().put("logoUrl", b.optString("logoUrl"))
                                .put("brandDetail", b.optString("detail", b.optString("name"))));
                    }
                }
            }
            out.put("brandBackLogo", brandLogo);
            return out;
        });

        // 一级分类
        s.add("getClassify", p -> {
            JSONArray out = new JSONArray();
            JSONArray cats = s.seed.getJSONArray("categories");
            for (int i = 0; i < cats.length(); i++) {
                JSONObject c = cats.getJSONObject(i);
                if (c.optString("parentId").isEmpty()) {
                    out.put(new JSONObject().put("id", c.getString("id")).put("label", c.getString("name")));
                }
            }
            return wrap(out);
        });

        // 子分类: each with a picture (its first goods') and the search query that opens its goods
        s.add("getClassifyInfo", p -> {
            JSONArray out = new JSONArray();
            JSONArray cats = s.seed.getJSONArray("categories");
            for (int i = 0; i < cats.length(); i++) {
                JSONObject c = cats.getJSONObject(i);
                if (c.optString("parentId").equals(p.get("id"))) {
                    String pic = "";
                    JSONArray goods = s.seed.getJSONArray("goods");
                    for (int j = 0; j < goods.length() && pic.isEmpty(); j++) {
                        if (c.getString("id").equals(goods.getJSONObject(j).optString("categoryId"))) {
                            pic = goods.getJSONObject(j).optString("picUrl");
                        }
                    }
                    out.put(new JSONObject().put("id", c.getString("id")).put("label", c.getString("name"))
                            .put("imageUrl", pic)
                            .put("query", new JSONObject().put("q", "fq=category:" + c.getString("id")).toString()));
                }
            }
            return wrap(out);
        });

        // 商品详情 (with applyId: the limit-sale price and times); a logged-in user's visit is kept as a footprint
        s.add("getGoodDetails", p -> {
            JSONObject g = s.find(s.seed.getJSONArray("goods"), p.get("entityName"));
            if (g == null) {
                throw new Server.Refused("商品不存在");
            }
            JSONObject user = s.users.get(p.get("userId"));
            if (user != null) {
                footprint(user, g.getString("id"));
            }
            JSONObject sale = limitSale(s, started, p.get("applyId"), g.getString("id"));
            JSONObject store = s.find(s.seed.getJSONArray("stores"), g.optString("storeId"));
            JSONObject out = new JSONObject();

            JSONArray pics = g.optJSONArray("pics") != null ? g.getJSONArray("pics") : new JSONArray().put(g.optString("picUrl"));
            JSONArray skus = new JSONArray();
            JSONArray skuAll = new JSONArray();
            for (String[] sku : skus(g)) {
                skus.put(new JSONObject().put("id", sku[0]).put("skuNum", sku[0]).put("pics", pics));
                JSONObject item = new JSONObject().put("sku", sku[0]).put("picUrl", g.optString("picUrl"))
                        .put("inventory", String.valueOf(g.optInt("stock"))).put("oversold", "false").put("presell", "false")
                        .put("listPrice", String.valueOf(g.optDouble("marketPrice", g.getDouble("price"))))
                        .put("offerPrice", String.valueOf(g.getDouble("price"))).put("spePrice", "")
                        .put("propertys", sku[1] == null ? JSONObject.NULL : sku[1])
                        .put("onlineTime", g.optString("publishDate"))
                        .put("flashSalePrice", sale == null ? "" : sale.optString("price"));
                skuAll.put(item);
            }
            JSONArray params = new JSONArray();
            JSONArray attrs = g.optJSONArray("params");
            for (int i = 0; attrs != null && i < attrs.length(); i++) {
                params.put(new JSONObject().put("value", attrs.getJSONObject(i).optString("value")).put("definition",
                        new JSONObject().put("translations",
                                new JSONObject().put("displayName_zh", attrs.getJSONObject(i).optString("name")))));
            }
            out.put("ocpInfo", new JSONObject().put("name", g.getString("name")).put("subName", g.optString("subName"))
                    .put("skus", skus).put("descAttrs", params)
                    .put("pcontent", g.optString("detail", "<p>" + g.getString("name") + "</p>")));
            out.put("skuAll", new JSONArray().put(skuAll));
            out.put("salesVolume", String.valueOf(g.optInt("sales")));
            out.put("partNumber", g.getString("id"));
            out.put("shpInfo", new JSONArray().put(new JSONObject().put("shpId", store == null ? "" : store.getString("id"))
                    .put("shpName", store == null ? "" : store.optString("name"))
                    .put("shpLogo", store == null ? "" : store.optString("logoUrl"))
                    .put("districtLabel", store == null ? "" : store.optString("address"))));
            out.put("shpCore", new JSONArray().put(new JSONObject()
                    .put("service", store == null ? "null" : store.optString("service"))
                    .put("delivery", store == null ? "null" : store.optString("delivery"))
                    .put("describes", store == null ? "null" : store.optString("describes"))));
            if (s.seed.has("promises")) {
                out.put("promiseList", s.seed.getJSONArray("promises"));
            }
            out.put("favInfo", new JSONObject().put("success", user != null && favorite(user, g.getString("id")) >= 0 ? "1" : "0"));
            JSONArray specName = new JSONArray();
            JSONArray specValue = new JSONArray();
            JSONArray specs = g.optJSONArray("specs");
            for (int i = 0; specs != null && i < specs.length(); i++) {
                specName.put(new JSONObject().put("label", specs.getJSONObject(i).getString("name")).put("fId", String.valueOf(i)));
                JSONArray values = specs.getJSONObject(i).getJSONArray("values");
                for (int j = 0; j < values.length(); j++) {
                    specValue.put(new JSONObject().put("label", values.getString(j)).put("code", "[" + i + ":" + j + "]")
                            .put("fieldId", String.valueOf(i)));
                }
            }
            out.put("specName", specName);
            out.put("specVale", specValue);
            if (sale != null) {
                out.put("limitTime", new JSONArray().put(new JSONArray().put(new JSONObject()
                        .put("startTime", sale.optString("startTime")).put("endTime", sale.optString("endTime")))));
            }
            return out;
        });

        // 商品评论, newest first, page by page
        s.add("goodComment", p -> {
            List<JSONObject> mine = new ArrayList<JSONObject>();
            JSONArray all = s.table("comments");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optString("goodsId").equals(p.get("entityName"))) {
                    mine.add(all.getJSONObject(i));
                }
            }
            Collections.reverse(mine);
            int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
            int rows = Integer.parseInt(p.getOrDefault("pageSize", "20"));
            JSONArray out = new JSONArray();
            for (int i = (page - 1) * rows; i < mine.size() && i < page * rows; i++) {
                JSONObject c = mine.get(i);
                Object pics = c.opt("pics");
                String picText = pics instanceof JSONArray ? join((JSONArray) pics) : pics == null ? "" : String.valueOf(pics);
                out.put(new JSONObject().put("displayName", c.optString("userName")).put("updateTime", c.optString("time"))
                        .put("settings", c.optString("content")).put("pics", picText));
            }
            return new JSONObject().put("commentList", new JSONArray().put(out));
        });

        // 收藏 / 取消收藏 a goods (the user's favourites of type "goods")
        s.add("goodCollection", p -> {
            JSONObject user = s.user(p);
            String goodsId = p.get("commodityName");
            if (s.find(s.seed.getJSONArray("goods"), goodsId) == null) {
                throw new Server.Refused("商品不存在");
            }
            JSONArray favorites = user.optJSONArray("favorites");
            if (favorites == null) {
                user.put("favorites", favorites = new JSONArray());
            }
            int at = favorite(user, goodsId);
            if (at >= 0) {
                favorites.remove(at);
                return new JSONObject().put("success", "3").put("info", "已取消收藏");
            }
            favorites.put(new JSONObject().put("type", "goods").put("id", goodsId));
            return new JSONObject().put("success", "1").put("info", "收藏成功");
        });

        // 加入购物车 (type 9000), or 立即购买 / 预约 (9001, 9002): a cart line of its own that the order screen opens;
        // with a running sale's applyId the line keeps the sale's price
        s.add("addCart", p -> {
            JSONObject user = s.user(p);
            String sku = p.get("sku");
            JSONObject g = s.find(s.seed.getJSONArray("goods"), sku == null ? null : sku.split("-")[0]);
            String spec = g == null ? null : specText(g, sku);
            if (spec == null) {
                throw new Server.Refused("请选择商品信息");
            }
            int count = Integer.parseInt(p.getOrDefault("count", "1"));
            if (count > g.optInt("stock")) {
                return new JSONObject().put("object", new JSONObject().put("success", "0").put("info", "库存不足"));
            }
            JSONArray cart = user.optJSONArray("cart");
            if (cart == null) {
                user.put("cart", cart = new JSONArray());
            }
            JSONObject sale = limitSale(s, started, p.get("applyId"), g.getString("id"));
            Double price = sale != null && sale.getBoolean("running") ? sale.getDouble("price") : null;
            JSONObject line = null;
            boolean buyNow = !"9000".equals(p.get("type"));
            for (int i = 0; !buyNow && i < cart.length(); i++) {
                JSONObject c = cart.getJSONObject(i);
                if (c.getString("goodsId").equals(g.getString("id")) && c.getString("spec").equals(spec)
                        && String.valueOf(c.opt("price")).equals(String.valueOf(price))) {
                    line = c.put("count", c.getInt("count") + count);
                }
            }
            if (line == null) {
                line = new JSONObject().put("id", s.nextId()).put("goodsId", g.getString("id")).put("spec", spec)
                        .put("count", count).put("selected", true).put("price", price);
                cart.put(line);
            }
            return new JSONObject().put("object", new JSONObject().put("success", "1").put("info", "添加成功"))
                    .put("list", new JSONArray().put(new JSONArray().put(new JSONObject().put("ordItemId", line.getString("id")))));
        });

        // 用户的手机与邮箱 (offered for notices)
        s.add("getPhone", p -> {
            JSONObject user = s.user(p);
            return wrap(new JSONArray().put(new JSONObject().put("mobile", user.opt("mobile") == null ? JSONObject.NULL : user.get("mobile"))
                    .put("email", user.opt("email") == null ? JSONObject.NULL : user.get("email"))));
        });

        // 降价通知 (type 1, with the expected price) / 到货通知 (type 2): kept in the "notices" table
        s.add("sendNotice", p -> {
            s.user(p);
            String phone = p.getOrDefault("phone", "").trim();
            if (!phone.matches("1\\d{10}")) {
                throw new Server.Refused("请输入正确的手机号码");
            }
            JSONObject notice = new JSONObject().put("id", s.nextId()).put("type", p.get("type")).put("sku", p.get("productId"))
                    .put("phone", phone).put("email", p.get("email")).put("price", p.get("price"))
                    .put("userId", p.get("userId")).put("time", now());
            s.table("notices").put(notice);
            s.log("notice " + notice);
            return new JSONObject().put("object", new JSONObject().put("success", "1"));
        });
    }

    /** {"list":[[…]]}, the shape the list screens read. */
    static JSONObject wrap(JSONArray inner) throws Exception {
        return new JSONObject().put("list", new JSONArray().put(inner));
    }

    static String now() throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    static String join(JSONArray array) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            b.append(i == 0 ? "" : ",").append(array.getString(i));
        }
        return b.toString();
    }

    static void countHotWord(Server s, String word) throws Exception {
        JSONArray words = s.seed.optJSONArray("hotKeywords");
        if (words == null) {
            s.seed.put("hotKeywords", words = new JSONArray());
        }
        for (int i = 0; i < words.length(); i++) {
            if (words.getJSONObject(i).getString("word").equals(word)) {
                words.getJSONObject(i).put("count", words.getJSONObject(i).optInt("count") + 1);
                return;
            }
        }
        words.put(new JSONObject().put("id", s.nextId()).put("word", word).put("count", 1));
    }

    static void footprint(JSONObject user, String goodsId) throws Exception {
        JSONArray old = user.optJSONArray("footprints");
        JSONArray now = new JSONArray().put(new JSONObject().put("goodsId", goodsId).put("time", now()));
        for (int i = 0; old != null && i < old.length(); i++) {
            if (!old.getJSONObject(i).optString("goodsId").equals(goodsId)) {
                now.put(old.getJSONObject(i));
            }
        }
        user.put("footprints", now);
    }

    /** Index of the goods in the user's favourites, or -1. */
    static int favorite(JSONObject user, String goodsId) throws Exception {
        JSONArray favorites = user.optJSONArray("favorites");
        for (int i = 0; favorites != null && i < favorites.length(); i++) {
            JSONObject f = favorites.getJSONObject(i);
            if ("goods".equals(f.optString("type")) && goodsId.equals(f.optString("id"))) {
                return i;
            }
        }
        return -1;
    }

    static JSONObject brand(Server s, String idOrName) throws Exception {
        JSONArray brands = s.seed.getJSONArray("brands");
        for (int i = 0; i < brands.length(); i++) {
            JSONObject b = brands.getJSONObject(i);
            if (b.getString("id").equals(idOrName) || b.optString("name").equals(idOrName)) {
                return b;
            }
        }
        return null;
    }

    /**
     * The limit sale of this apply id holding the goods, or null: its price (the goods' price times the sale's
     * discount), its times (the seed's start / end minutes counted from the server's start) and whether it runs now.
     */
    static JSONObject limitSale(Server s, long started, String applyId, String goodsId) throws Exception {
        JSONArray sales = s.seed.optJSONArray("limitSales");
        JSONObject sale = applyId == null || sales == null ? null : s.find(sales, applyId);
        JSONArray goods = sale == null ? null : sale.optJSONArray("goods");
        for (int i = 0; goods != null && i < goods.length(); i++) {
            if (goodsId.equals(goods.optString(i))) {
                JSONObject g = s.find(s.seed.getJSONArray("goods"), goodsId);
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                double price = Math.round(g.getDouble("price") * sale.optDouble("discount", 1) * 100) / 100.0;
                return new JSONObject().put("price", String.valueOf(price))
                        .put("startTime", format.format(new Date(started + sale.optLong("startMinutes") * 60000L)))
                        .put("endTime", format.format(new Date(started + sale.optLong("endMinutes") * 60000L)))
                        .put("running", HomeServices.start(started, sale) <= System.currentTimeMillis()
                                && System.currentTimeMillis() < HomeServices.end(started, sale));
            }
        }
        return null;
    }

    /** Every sku of the goods: {sku id, propertys (null without specs), spec text}. */
    static List<String[]> skus(JSONObject g) throws Exception {
        List<String[]> out = new ArrayList<String[]>();
        JSONArray specs = g.optJSONArray("specs");
        if (specs == null || specs.length() == 0) {
            out.add(new String[] {g.getString("id"), null, ""});
            return out;
        }
        out.add(new String[] {g.getString("id"), "", ""});
        for (int i = 0; i < specs.length(); i++) {
            JSONObject spec = specs.getJSONObject(i);
            JSONArray values = spec.getJSONArray("values");
            List<String[]> next = new ArrayList<String[]>();
            for (String[] sku : out) {
                for (int j = 0; j < values.length(); j++) {
                    next.add(new String[] {sku[0] + "-" + j, (i == 0 ? "" : sku[1] + ";") + "[" + i + ":" + j + "]",
                            (i == 0 ? "" : sku[2] + " ") + spec.getString("name") + ":" + values.getString(j)});
                }
            }
            out = next;
        }
        return out;
    }

    /** The spec text of a sku id ("颜色:红 尺码:S"), or null for a sku the goods doesn't have. */
    static String specText(JSONObject g, String sku) throws Exception {
        for (String[] one : skus(g)) {
            if (one[0].equals(sku)) {
                return one[2];
            }
        }
        return null;
    }

    static boolean matches(Server s, JSONObject g, String q) throws Exception {
        JSONObject brand = s.find(s.seed.getJSONArray("brands"), g.optString("brandId"));
        JSONObject cat = s.find(s.seed.getJSONArray("categories"), g.optString("categoryId"));
        JSONObject store = s.find(s.seed.getJSONArray("stores"), g.optString("storeId"));
        String text = (g.optString("name") + " " + g.optString("keywords") + " " + (brand == null ? "" : brand.optString("name"))
                + " " + (cat == null ? "" : cat.optString("name")) + " " + (store == null ? "" : store.optString("name")))
                .toLowerCase();
        for (String word : q.trim().toLowerCase().split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** Every "field:value" filter holds: brand (id or name), category (with its sub-categories), shpId, shpName, mallId, floorId. */
    static boolean filtered(Server s, JSONObject g, JSONArray fqs) throws Exception {
        for (int i = 0; i < fqs.length(); i++) {
            String fq = fqs.getString(i);
            int colon = fq.indexOf(':');
            String field = colon < 0 ? fq : fq.substring(0, colon);
            String value = colon < 0 ? "" : fq.substring(colon + 1);
            boolean ok;
            if (field.equals("brand")) {
                JSONObject b = brand(s, value);
                ok = b != null && b.getString("id").equals(g.optString("brandId"));
            } else if (field.equals("category")) {
                JSONObject c = s.find(s.seed.getJSONArray("categories"), g.optString("categoryId"));
                ok = value.equals(g.optString("categoryId")) || (c != null && value.equals(c.optString("parentId")));
            } else if (field.equals("shpId")) {
                ok = value.equals(g.optString("storeId"));
            } else if (field.equals("shpName")) {
                JSONObject store = s.find(s.seed.getJSONArray("stores"), g.optString("storeId"));
                ok = store != null && value.equals(store.optString("name"));
            } else if (field.equals("mallId") || field.equals("floorId")) {
                ok = value.equals(g.optString(field));
            } else {
                ok = true;
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** "publishDate|minOfferPrice|salesVolume|favoriteNum asc|desc"; other orders keep the seed's. */
    static void sort(List<JSONObject> goods, String sort) throws Exception {
        String[] parts = sort.trim().split("\\s+");
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("publishDate", "publishDate");
        fields.put("minOfferPrice", "price");
        fields.put("salesVolume", "sales");
        fields.put("favoriteNum", "favorites");
        final String field = fields.get(parts[0]);
        if (field == null) {
            return;
        }
        Comparator<JSONObject> order = field.equals("publishDate")
                ? Comparator.comparing((JSONObject g) -> g.optString(field))
                : Comparator.comparingDouble((JSONObject g) -> g.optDouble(field, 0));
        goods.sort(parts.length > 1 && parts[1].equals("asc") ? order : order.reversed());
    }

    static JSONObject listItem(Server s, JSONObject g) throws Exception {
        JSONObject brand = s.find(s.seed.getJSONArray("brands"), g.optString("brandId"));
        JSONObject cat = s.find(s.seed.getJSONArray("categories"), g.optString("categoryId"));
        JSONObject store = s.find(s.seed.getJSONArray("stores"), g.optString("storeId"));
        JSONArray ids = new JSONArray();
        JSONArray pics = new JSONArray();
        JSONArray listPrices = new JSONArray();
        JSONArray offerPrices = new JSONArray();
        JSONArray spePrices = new JSONArray();
        for (String[] sku : skus(g)) {
            ids.put(sku[0]);
            pics.put(g.optString("picUrl"));
            listPrices.put(String.valueOf(g.optDouble("marketPrice", g.getDouble("price"))));
            offerPrices.put(String.valueOf(g.getDouble("price")));
            spePrices.put("");
        }
        int comments = 0;
        JSONArray all = s.table("comments");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("goodsId").equals(g.getString("id"))) {
                comments++;
            }
        }
        return new JSONObject().put("id", g.getString("id")).put("title", g.getString("name")).put("symbol", g.getString("id"))
                .put("category", cat == null ? "" : cat.optString("name")).put("brand", brand == null ? "" : brand.optString("name"))
                .put("skuPics", pics).put("skuListPrices", listPrices).put("sku", ids).put("skuOfferPrices", offerPrices)
                .put("skuSpePrices", spePrices).put("shpId", g.optString("storeId"))
                .put("entityName", g.getString("id")).put("shpName", store == null ? "" : store.optString("name"))
                .put("salesVolume", g.optInt("sales")).put("favoriteNum", g.optInt("favorites")).put("commentsNum", comments)
                .put("mothSalesVolume", g.optInt("sales"));
    }

    static JSONObject facet(Server s, List<JSONObject> goods, String name, String key, String table, String field) throws Exception {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (JSONObject g : goods) {
            JSONObject e = s.find(s.seed.getJSONArray(table), g.optString(key));
            if (e != null) {
                values.put(e.getString("id"), e.optString("name"));
            }
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, String> e : values.entrySet()) {
            out.put(new JSONObject().put("name", e.getValue()).put("asFilterQuery", field + ":" + e.getKey()));
        }
        return new JSONObject().put("name", name).put("valueCount", String.valueOf(values.size())).put("values", out);
    }
}
