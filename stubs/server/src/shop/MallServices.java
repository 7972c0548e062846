// Part of the shop server stand-in (see Server.java): malls, floors, stores, brand street and time sales.
package shop;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MallServices {

    static final int PAGE_SIZE = 10;

    static void register(final Server s) {
        // 商场列表：按与客户端坐标的距离排序
        s.add("getMallList", p -> {
            double x = num(p.get("xAxis")), y = num(p.get("yAxis"));
            List<JSONObject> list = new ArrayList<JSONObject>();
            JSONArray malls = s.seed.getJSONArray("malls");
            for (int i = 0; i < malls.length(); i++) {
                JSONObject m = mallInfo(malls.getJSONObject(i));
                m.put("distance", String.format(java.util.Locale.ROOT, "%.2f", distance(y, x, m.getDouble("yAxis"), m.getDouble("xAxis"))));
                list.add(m);
            }
            list.sort(Comparator.comparingDouble(m -> Double.parseDouble(m.optString("distance"))));
            return new JSONObject().put("list", new JSONArray(list));
        });

        // 商场详情：简介、楼层、店铺
        s.add("getMallInfo", p -> {
            JSONObject mall = mall(s, p.get("mallId"));
            JSONArray floors = new JSONArray();
            JSONArray mf = mall.getJSONArray("floors");
            for (int i = 0; i < mf.length(); i++) {
                JSONObject f = mf.getJSONObject(i);
                floors.put(new JSONObject().put("id", f.getString("id")).put("floorName", f.getString("floorName"))
                        .put("floorAliasName", f.getString("floorAliasName")).put("floorImg", f.optString("floorImg"))
                        .put("floorPlan", f.optString("floorPlan")).put("floorCategory", f.optString("floorCategory")));
            }
            JSONArray shops = new JSONArray();
            for (JSONObject st : stores(s)) {
                if (mall.getString("id").equals(st.getString("mallId"))) {
                    shops.put(new JSONObject().put("id", st.getString("id")).put("floorId", st.getString("floorId"))
                            .put("shpLogo", st.getString("logoUrl")).put("shpName", st.getString("name")));
                }
            }
            return new JSONObject().put("mallInfo", new JSONArray().put(mallInfo(mall))).put("mallfloorInfo", floors)
                    .put("shopInfo", shops);
        });

        // 商场广告：轮播、好店、热销商品（商品字段取自商品本身）
        s.add("mallAdvertisement", p -> {
            String mallId = mall(s, p.get("mallId")).getString("id");
            JSONArray list = new JSONArray();
            JSONArray ads = s.seed.getJSONArray("mallAds");
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                if (mallId.equals(ad.optString("mallId")) && ad.has("pageType")) {
                    list.put(expandAd(s, ad));
                }
            }
            return new JSONObject().put("list", list);
        });

        // 商场内的店铺：关键字、排序、分页、筛选（mallId / floorId / category）
        s.add("getDianPuList", p -> {
            List<String> fq = new ArrayList<String>();
            JSONArray fqs = new JSONArray(p.getOrDefault("fq", "[]").isEmpty() ? "[]" : p.get("fq"));
            for (int i = 0; i < fqs.length(); i++) {
                fq.add(fqs.getString(i));
            }
            String q = p.getOrDefault("q", "");
            // 类别选项取自未按类别筛选的结果
            List<JSONObject> beforeCategory = new ArrayList<JSONObject>();
            for (JSONObject st : stores(s)) {
                if (matches(s, st, q) && filtered(s, st, fq, false)) {
                    beforeCategory.add(st);
                }
            }
            Map<String, String> categories = new LinkedHashMap<String, String>();
            List<JSONObject> hits = new ArrayList<JSONObject>();
            for (JSONObject st : beforeCategory) {
                for (JSONObject c : storeCategories(s, st)) {
                    categories.put(c.getString("id"), c.getString("name"));
                }
                if (filtered(s, st, fq, true)) {
                    hits.add(st);
                }
            }
            sort(s, hits, p.get("sort"));
            JSONArray values = new JSONArray();
            for (Map.Entry<String, String> c : categories.entrySet()) {
                values.put(new JSONObject().put("name", c.getValue()).put("asFilterQuery", "category:" + c.getKey()));
            }
            JSONArray list = new JSONArray();
            for (JSONObject st : page(hits, p.get("page"))) {
                list.put(shopSummary(s, st));
            }
            JSONObject response = new JSONObject()
                    .put("facetFields", new JSONArray().put(new JSONObject().put("name", "category").put("values", values)))
                    .put("results", new JSONObject().put("numFound", hits.size()).put("list", list));
            return new JSONObject().put("response", response);
        });

        // 店铺首页：店铺信息与商品
        s.add("mjshop", p -> {
            JSONObject st = store(s, p.get("shopId"));
            JSONObject mall = s.find(s.seed.getJSONArray("malls"), st.getString("mallId"));
            JSONObject info = new JSONObject().put("id", st.getString("id")).put("shpName", st.getString("name"))
                    .put("shpLogo", st.getString("logoUrl")).put("shpAddress", st.getString("address"))
                    .put("scope", scope(s, st)).put("shpHours", st.optString("hours"))
                    .put("xAxis", st.has("lng") ? st.get("lng") : mall.get("lng"))
                    .put("yAxis", st.has("lat") ? st.get("lat") : mall.get("lat"));
            JSONArray skus = new JSONArray();
            for (JSONObject g : storeGoods(s, st)) {
                skus.put(new JSONObject().put("name", g.getString("id")).put("sku", sku(g)).put("picUrl", g.getString("picUrl"))
                        .put("mothSalesVolume", String.valueOf(g.optInt("sales"))).put("fullTitle", g.getString("name"))
                        .put("offerPrice", String.valueOf(g.getDouble("marketPrice"))).put("spePrice", String.valueOf(g.getDouble("price"))));
            }
            return new JSONObject().put("shopInfo", new JSONArray().put(info)).put("skuList", skus);
        });

        // 店铺广告（顶部一张、下方四张）
        s.add("shopAdvertisement", p -> {
            String shopId = store(s, p.get("shopId")).getString("id");
            JSONArray list = new JSONArray();
            JSONArray ads = s.seed.getJSONArray("mallAds");
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                if (shopId.equals(ad.optString("shopId"))) {
                    list.put(expandAd(s, ad));
                }
            }
            return new JSONObject().put("list", list);
        });

        // 店铺列表：关键字（店名或经营类别）、按销量 / 收藏排序、分页
        s.add("getShopList", p -> {
            String q = p.getOrDefault("q", "");
            List<JSONObject> hits = new ArrayList<JSONObject>();
            for (JSONObject st : stores(s)) {
                if ("为您推荐".equals(q) || matches(s, st, q)) {
                    hits.add(st);
                }
            }
            sort(s, hits, p.get("sort"));
            JSONArray list = new JSONArray();
            for (JSONObject st : page(hits, p.get("page"))) {
                JSONObject mall = s.find(s.seed.getJSONArray("malls"), st.getString("mallId"));
                list.put(shopSummary(s, st).put("districtLabel", mall.optString("districtLabel")).put("street", st.getString("address")));
            }
            JSONArray response = new JSONArray().put(new JSONObject().put("name", "numFound").put("value", hits.size()))
                    .put(new JSONObject().put("name", "list").put("value", list));
            return new JSONObject().put("response", new JSONObject().put("response", response));
        });

        // 品牌街：每个品牌一行（标志、横幅、三件商品）
        s.add("brandStreet", p -> {
            JSONObject result = new JSONObject();
            JSONArray street = s.seed.getJSONArray("brandStreet");
            for (int i = 0; i < street.length(); i++) {
                JSONObject b = street.getJSONObject(i);
                JSONObject brand = s.find(s.seed.getJSONArray("brands"), b.getString("brandId"));
                JSONObject shop = null;
                for (JSONObject st : stores(s)) {
                    if (brand.getString("id").equals(st.getString("brandId"))) {
                        shop = st;
                        break;
                    }
                }
                JSONArray list = new JSONArray();
                // 标志与横幅进该品牌的店铺
                JSONObject title = new JSONObject().put("index", "0").put("picUrl", brand.getString("logoUrl")).put("title", brand.getString("name"));
                JSONObject banner = new JSONObject().put("index", "1").put("picUrl", b.getString("bannerUrl"));
                if (shop != null) {
                    title.put("adType", 2).put("shpId", shop.getString("id"));
                    banner.put("adType", 2).put("shpId", shop.getString("id"));
                }
                list.put(title).put(banner);
                List<JSONObject> goods = new ArrayList<JSONObject>();
                JSONArray all = s.seed.getJSONArray("goods");
                for (int j = 0; j < all.length(); j++) {
                    if (brand.getString("id").equals(all.getJSONObject(j).optString("brandId"))) {
                        goods.add(all.getJSONObject(j));
                    }
                }
                goods.sort(Comparator.comparingInt((JSONObject g) -> g.optInt("sales")).reversed());
                for (int j = 0; j < goods.size() && j < 3; j++) {
                    list.put(goodsAd(goods.get(j)).put("index", String.valueOf(j + 2)).put("adType", 3));
                }
                result.put("appBrandStreetShop" + i, new JSONObject().put("list", list));
            }
            return result;
        });

        // 一场限时特卖的商品：list[0] 为活动，list[1] 为商品（特卖价 = 价格 × 折扣）
        final long started = System.currentTimeMillis();
        s.add("limitSaleList", p -> {
            JSONObject sale = limitSale(s, p.get("prmApplyId"));
            JSONObject head = HomeServices.sale(started, sale);
            double discount = Double.parseDouble(sale.getString("discount"));
            JSONArray items = new JSONArray();
            JSONArray goods = sale.getJSONArray("goods");
            for (int i = 0; i < goods.length(); i++) {
                JSONObject g = s.find(s.seed.getJSONArray("goods"), goods.getString(i));
                String prmPrice = String.format(java.util.Locale.ROOT, "%.2f", g.getDouble("price") * discount);
                items.put(new JSONObject().put("startTime", head.get("startTime")).put("endTime", head.get("endTime"))
                        .put("shpId", g.getString("storeId")).put("skuId", sku(g)).put("originalPrice", g.getDouble("price"))
                        .put("prmPrice", prmPrice).put("limitedName", sale.getString("limitedName"))
                        .put("commodityName", g.getString("id")).put("skuTitle", g.getString("name")).put("skuNum", sku(g))
                        .put("skuPic", g.getString("picUrl")).put("skuListPrice", g.getDouble("marketPrice"))
                        .put("skuFlashSalePrice", prmPrice));
            }
            return new JSONObject().put("list", new JSONArray().put(head).put(items));
        });
    }

    /** The sale of the given id among the seed's limit sales. */
    static JSONObject limitSale(Server s, String id) throws Exception {
        JSONObject sale = s.find(s.seed.getJSONArray("limitSales"), id);
        if (sale == null) {
            throw new Server.Refused("活动不存在");
        }
        return sale;
    }

    /** A mall as the screens read it. */
    static JSONObject mallInfo(JSONObject m) throws Exception {
        return new JSONObject().put("id", m.getString("id")).put("malName", m.getString("name")).put("phone", m.getString("tel"))
                .put("scope", m.optString("scope")).put("logo", m.getString("picUrl")).put("backImg", m.optString("backImg"))
                .put("street", m.getString("address")).put("districtLabel", m.optString("districtLabel"))
                .put("bussinesstime", m.optString("bussinesstime")).put("createTimes", m.optString("createTimes"))
                .put("xAxis", m.getDouble("lng")).put("yAxis", m.getDouble("lat"));
    }

    /** A shop with its goods, as the shop lists read it. */
    static JSONObject shopSummary(Server s, JSONObject st) throws Exception {
        JSONArray pics = new JSONArray(), titles = new JSONArray(), listPrices = new JSONArray(), offerPrices = new JSONArray(),
                names = new JSONArray(), skus = new JSONArray();
        for (JSONObject g : storeGoods(s, st)) {
            pics.put(g.getString("picUrl"));
            titles.put(g.getString("name"));
            listPrices.put(g.getDouble("marketPrice"));
            offerPrices.put(String.valueOf(g.getDouble("price")));
            names.put(g.getString("id"));
            skus.put(sku(g));
        }
        return new JSONObject().put("id", st.getString("id")).put("shpName", st.getString("name")).put("shpLogo", st.getString("logoUrl"))
                .put("shopBackPic", st.optString("backPic")).put("describes", st.optString("describes"))
                .put("service", st.optString("service")).put("delivery", st.optString("delivery"))
                .put("salesVolume", st.optInt("sales")).put("favNum", favNum(s, st))
                .put("skuPics", pics).put("skuTitles", titles).put("skuListPrices", listPrices).put("skuOfferPrices", offerPrices)
                .put("commodityNames", names).put("skus", skus);
    }

    /** An ad record with the goods it names filled in from the goods themselves. */
    static JSONObject expandAd(Server s, JSONObject ad) throws Exception {
        JSONObject out = new JSONObject(ad.toString());
        if (ad.has("goodsId")) {
            JSONObject g = s.find(s.seed.getJSONArray("goods"), ad.getString("goodsId"));
            JSONObject goods = goodsAd(g);
            for (String key : goods.keySet()) {
                if (!out.has(key)) {
                    out.put(key, goods.get(key));
                }
            }
        }
        return out;
    }

    static JSONObject goodsAd(JSONObject g) throws Exception {
        return new JSONObject().put("picUrl", g.getString("picUrl")).put("title", g.getString("name"))
                .put("offerPrice", String.valueOf(g.getDouble("price"))).put("salesVolume", String.valueOf(g.optInt("sales")))
                .put("commodity", g.getString("id")).put("sku", sku(g));
    }

    /** The goods' first sku (GoodsServices' sku ids), the one its screens open with. */
    static String sku(JSONObject g) throws Exception {
        return GoodsServices.skus(g).get(0)[0];
    }

    /** The seed's count plus the users who collect the shop now. */
    static int favNum(Server s, JSONObject st) {
        int n = st.optInt("favorites");
        synchronized (s.users) {
            for (JSONObject user : s.users.values()) {
                JSONArray favorites = user.optJSONArray("favorites");
                for (int i = 0; favorites != null && i < favorites.length(); i++) {
                    JSONObject f = favorites.optJSONObject(i);
                    if (f != null && "shop".equals(f.optString("type")) && st.optString("id").equals(f.optString("id"))) {
                        n++;
                    }
                }
            }
        }
        return n;
    }

    static JSONObject mall(Server s, String id) throws Exception {
        JSONObject m = s.find(s.seed.getJSONArray("malls"), id);
        if (m == null) {
            throw new Server.Refused("商场不存在");
        }
        return m;
    }

    static JSONObject store(Server s, String id) throws Exception {
        JSONObject st = s.find(s.seed.getJSONArray("stores"), id);
        if (st == null) {
            throw new Server.Refused("店铺不存在");
        }
        return st;
    }

    static List<JSONObject> stores(Server s) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = s.seed.getJSONArray("stores");
        for (int i = 0; i < all.length(); i++) {
            list.add(all.getJSONObject(i));
        }
        return list;
    }

    static List<JSONObject> storeGoods(Server s, JSONObject st) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray all = s.seed.getJSONArray("goods");
        for (int i = 0; i < all.length(); i++) {
            if (st.getString("id").equals(all.getJSONObject(i).optString("storeId"))) {
                list.add(all.getJSONObject(i));
            }
        }
        return list;
    }

    /** The top-level categories of a store's goods. */
    static List<JSONObject> storeCategories(Server s, JSONObject st) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray cats = s.seed.getJSONArray("categories");
        for (JSONObject g : storeGoods(s, st)) {
            JSONObject c = s.find(cats, g.optString("categoryId"));
            while (c != null && !c.optString("parentId").isEmpty()) {
                c = s.find(cats, c.getString("parentId"));
            }
            if (c != null && !list.contains(c)) {
                list.add(c);
            }
        }
        return list;
    }

    static String scope(Server s, JSONObject st) throws Exception {
        StringBuilder b = new StringBuilder();
        for (JSONObject c : storeCategories(s, st)) {
            b.append(b.length() == 0 ? "" : "、").append(c.getString("name"));
        }
        return b.toString();
    }

    /** A keyword matches the shop's name or one of its categories. */
    static boolean matches(Server s, JSONObject st, String q) throws Exception {
        if (q == null || q.trim().isEmpty()) {
            return true;
        }
        if (st.getString("name").contains(q.trim())) {
            return true;
        }
        for (JSONObject c : storeCategories(s, st)) {
            if (c.getString("name").equals(q.trim())) {
                return true;
            }
        }
        return false;
    }

    static boolean filtered(Server s, JSONObject st, List<String> fq, boolean withCategory) throws Exception {
        for (String f : fq) {
            int colon = f.indexOf(':');
            String key = colon < 0 ? f : f.substring(0, colon), value = colon < 0 ? "" : f.substring(colon + 1);
            if ("category".equals(key)) {
                if (!withCategory) {
                    continue;
                }
                boolean found = false;
                for (JSONObject c : storeCategories(s, st)) {
                    found |= c.getString("id").equals(value);
                }
                if (!found) {
                    return false;
                }
            } else if (!value.equals(st.optString(key))) {
                return false;
            }
        }
        return true;
    }

    /** "salesVolume desc", "favNum asc", … */
    static void sort(final Server s, List<JSONObject> list, String sort) throws Exception {
        if (sort == null || sort.trim().isEmpty()) {
            return;
        }
        String[] parts = sort.trim().split("\\s+");
        Comparator<JSONObject> c = parts[0].startsWith("fav") ? Comparator.comparingInt((JSONObject o) -> favNum(s, o))
                : Comparator.comparingInt((JSONObject o) -> o.optInt("sales"));
        list.sort(parts.length > 1 && "asc".equals(parts[1]) ? c : c.reversed());
    }

    static List<JSONObject> page(List<JSONObject> list, String page) throws Exception {
        int p = Math.max(1, (int) num(page));
        int from = Math.min(list.size(), (p - 1) * PAGE_SIZE);
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Great-circle distance in km. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.toRadians(lat2 - lat1), t = Math.toRadians(lng2 - lng1);
        double a = Math.sin(r / 2) * Math.sin(r / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(t / 2) * Math.sin(t / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
