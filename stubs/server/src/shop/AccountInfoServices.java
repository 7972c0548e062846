// Part of the shop server stand-in (see Server.java): account info, phone binding, addresses, invoices and regions.
package shop;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Account info, bound phone, addresses (account "addresses"), invoices (account "invoices") and the
 * region tree (seed "regions": provinces → cities → districts).
 */
class AccountInfoServices {

    static void register(final Server s) {

        // ---- account info ----
        s.add("getUserInfo", p -> {
            JSONObject u = s.user(p);
            JSONObject info = new JSONObject()
                    .put("name", u.optString("name"))
                    .put("nickName", u.optString("nickName"))
                    .put("gender", u.optString("gender"))
                    .put("birthday", u.optString("birthday"))
                    .put("firstName", u.optString("firstName"));
            return list(new JSONArray().put(info));
        });
        s.add("saveAccountInfo", p -> {
            JSONObject u = s.user(p);
            u.put("nickName", p.get("nickName")).put("gender", p.get("gender"))
                    .put("firstName", p.get("firstName")).put("birthday", p.get("birthday"));
            return ok();
        });
        s.add("uploadPhoto", p -> {
            JSONObject u = s.user(p);
            u.put("imagePath", p.get("icon"));
            return ok();
        });

        // ---- bound phone ----
        s.add("getMobile", p -> {
            JSONObject u = s.user(p);
            return new JSONObject().put("userName", u.optString("name")).put("userMobile", u.optString("mobile"));
        });
        s.add("saveMobile", p -> {
            JSONObject u = s.user(p);
            String mobile = p.get("mobile");
            synchronized (s.users) {
                for (JSONObject other : s.users.values()) {
                    if (other != u && mobile.equals(other.optString("mobile"))) {
                        return new JSONObject().put("success", 0);
                    }
                }
            }
            u.put("mobile", mobile);
            return ok();
        });

        // ---- regions ----
        s.add("getProvince", p -> list(names(s.seed.getJSONArray("regions"))));
        s.add("getCity", p -> {
            JSONObject province = s.find(s.seed.getJSONArray("regions"), p.get("provinceId"));
            if (province == null) {
                throw new Server.Refused("没有这个省份");
            }
            return list(names(province.getJSONArray("cities")));
        });
        s.add("getTown", p -> {
            JSONObject city = city(s, p.get("cityId"));
            if (city == null) {
                throw new Server.Refused("没有这个城市");
            }
            return list(names(city.getJSONArray("districts")));
        });

        // ---- addresses ----
        s.add("getAdressList", p -> list(addresses(s.user(p))));
        s.add("addAddress", p -> {
            JSONArray addresses = addresses(s.user(p));
            JSONObject a = new JSONObject().put("id", s.nextId()).put("email", s.user(p).optString("email"))
                    .put("defaultAddress", addresses.length() == 0);
            fillAddress(s, a, p);
            addresses.put(a);
            return ok();
        });
        s.add("editAdress", p -> {
            fillAddress(s, address(s, p), p);
            return ok();
        });
        s.add("deleteAdress", p -> {
            JSONArray addresses = addresses(s.user(p));
            addresses.remove(indexOf(addresses, address(s, p)));
            return ok();
        });
        s.add("setAddressDefault", p -> {
            JSONObject chosen = address(s, p);
            JSONArray addresses = addresses(s.user(p));
            for (int i = 0; i < addresses.length(); i++) {
                addresses.getJSONObject(i).put("defaultAddress", addresses.getJSONObject(i) == chosen);
            }
            return ok();
        });
        s.add("modifyOrderAdd", p -> {
            JSONObject a = address(s, p);
            JSONObject order = s.find(s.table("orders"), p.get("orderId"));
            if (order == null || !order.optString("userId").equals(p.get("userId"))) {
                throw new Server.Refused("订单不存在");
            }
            order.put("address", new JSONObject(a.toString()));
            JSONObject shown = new JSONObject().put("firstName", a.getString("firstName"))
                    .put("mobile", a.getString("mobile"))
                    .put("districtLabel", a.getString("districtLabel") + " " + a.getString("street"));
            return list(new JSONArray().put(shown)).put("object", ok().put("success", "1"));
        });

        // ---- invoices ----
        s.add("getBillList", p -> {
            JSONArray invoices = invoices(s.user(p));
            int page = Integer.parseInt(p.get("page"));
            int size = Integer.parseInt(p.get("pageSize"));
            JSONArray rows = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(invoices.length(), page * size); i++) {
                rows.put(new JSONObject(invoices.getJSONObject(i).toString()).put("rownum", i + 1));
            }
            return list(rows);
        });
        s.add("addBill", p -> {
            JSONArray invoices = invoices(s.user(p));
            JSONObject b = new JSONObject().put("id", s.nextId()).put("isDefault", "0")
                    .put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            fillInvoice(b, p);
            invoices.put(b);
            return ok();
        });
        s.add("editBill", p -> {
            JSONObject b = invoice(s, p);
            fillInvoice(b, p);
            if ("1".equals(p.get("isDefault"))) {
                makeDefault(invoices(s.user(p)), b);
            }
            return ok();
        });
        s.add("deleteBuill", p -> {
            JSONArray invoices = invoices(s.user(p));
            invoices.remove(indexOf(invoices, invoice(s, p)));
            return ok();
        });
        s.add("setDefaultItem", p -> {
            makeDefault(invoices(s.user(p)), invoice(s, p));
            return ok();
        });
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("success", 1);
    }

    /** The app's list shape: {"list":[[…]]} */
    private static JSONObject list(JSONArray rows) throws Exception {
        return new JSONObject().put("list", new JSONArray().put(rows));
    }

    private static JSONArray names(JSONArray regions) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < regions.length(); i++) {
            JSONObject r = regions.getJSONObject(i);
            out.put(new JSONObject().put("id", r.getString("id")).put("name", r.getString("name")));
        }
        return out;
    }

    private static JSONObject city(Server s, String cityId) throws Exception {
        JSONArray provinces = s.seed.getJSONArray("regions");
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject city = s.find(provinces.getJSONObject(i).getJSONArray("cities"), cityId);
            if (city != null) {
                return city;
            }
        }
        return null;
    }

    /** "省 市 区" of a district id, or null when there is no such district. */
    private static String districtLabel(Server s, String districtId) throws Exception {
        JSONArray provinces = s.seed.getJSONArray("regions");
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject province = provinces.getJSONObject(i);
            JSONArray cities = province.getJSONArray("cities");
            for (int j = 0; j < cities.length(); j++) {
                JSONObject district = s.find(cities.getJSONObject(j).getJSONArray("districts"), districtId);
                if (district != null) {
                    return province.getString("name") + " " + cities.getJSONObject(j).getString("name") + " "
                            + district.getString("name");
                }
            }
        }
        return null;
    }

    private static JSONArray addresses(JSONObject user) throws Exception {
        if (!user.has("addresses")) {
            user.put("addresses", new JSONArray());
        }
        return user.getJSONArray("addresses");
    }

    private static JSONObject address(Server s, Map<String, String> p) throws Exception {
        JSONObject a = s.find(addresses(s.user(p)), p.get("addressId"));
        if (a == null) {
            throw new Server.Refused("收货地址不存在");
        }
        return a;
    }

    private static void fillAddress(Server s, JSONObject a, Map<String, String> p) throws Exception {
        String label = districtLabel(s, p.get("districtId"));
        if (label == null) {
            throw new Server.Refused("请选择所在地区");
        }
        a.put("firstName", p.get("firstName")).put("mobile", p.get("mobile")).put("street", p.get("street"))
                .put("districtId", p.get("districtId")).put("districtLabel", label);
    }

    private static JSONArray invoices(JSONObject user) throws Exception {
        if (!user.has("invoices")) {
            user.put("invoices", new JSONArray());
        }
        return user.getJSONArray("invoices");
    }

    private static JSONObject invoice(Server s, Map<String, String> p) throws Exception {
        JSONObject b = s.find(invoices(s.user(p)), p.get("invoiceId"));
        if (b == null) {
            throw new Server.Refused("发票不存在");
        }
        return b;
    }

    private static void fillInvoice(JSONObject b, Map<String, String> p) throws Exception {
        b.put("title", p.get("title")).put("invoiceType", "0".equals(p.get("invoiceType")) ? 0 : 1);
    }

    private static void makeDefault(JSONArray invoices, JSONObject chosen) throws Exception {
        for (int i = 0; i < invoices.length(); i++) {
            invoices.getJSONObject(i).put("isDefault", invoices.getJSONObject(i) == chosen ? "1" : "0");
        }
    }

    private static int indexOf(JSONArray array, JSONObject item) {
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) == item) {
                return i;
            }
        }
        return -1;
    }
}
