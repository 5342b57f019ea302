// Stand-in for the portal's start and home page API: start count, preload, icon config, index info, system-info upload, home lists.
package stub.portal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths that the splash screen and the home page call. The listing search (houselist and
 * recommendList) lives here because the home lists page through it; the list screens share it.
 */
final class StartHandler {
    private StartHandler() {
    }

    // The list filters' price and area codes (index = code) as the app's popups send them: rent in
    // 元, sale in 萬 (1-5 the list's and the Google map's popup, 6-11 the Huawei map's), area in 呎.
    private static final double INF = Double.POSITIVE_INFINITY;
    private static final double[][] RENT_PRICES = {{0, INF}, {0, 5000}, {5000, 10000}, {10000, 15000}, {15000, 20000}, {20000, 40000}, {40000, INF}};
    private static final double[][] SALE_PRICES = {{0, INF}, {0, 200}, {200, 400}, {400, 800}, {800, 2000}, {2000, INF},
            {400, 500}, {500, 600}, {600, 800}, {800, 1000}, {1000, 1500}, {1500, INF}};
    private static final double[][] AREAS = {{0, INF}, {0, 300}, {300, 500}, {500, 800}, {800, 1000}, {1000, 2000}, {2000, INF}};
    // The English list's quick tags as it sends them (other): 1 VR, 2 Video, 3 MTR, 4 Pets allowed.
    private static final Map<String, String> OTHER_TAGS = Map.of("1", "VR睇樓", "2", "影片睇樓", "3", "近地鐵", "4", "可養寵物");

    static void register(PortalServer server, Store store) {
        server.route("/Api/app/appStartCount", req -> {
            String appId = req.get("appId");
            int n = store.count("start:" + appId);
            return Json.ok(new JSONObject().put("appId", appId).put("count", String.valueOf(n)));
        });

        server.route("/api/app/mobileSystemInfo", req -> {
            JSONObject info = new JSONObject(req.params).put("time", Store.now());
            store.insert("devices", info);
            // A real device passes; an emulator passes only when the seed's app settings allow it.
            String pass = "1".equals(req.get("simulator"))
                    ? Json.s(store.settings("app"), "emulator_pass") : "1";
            return Json.ok(new JSONObject().put("pass", pass.isEmpty() ? "0" : pass));
        });

        server.route("/Api/Public/preload", req -> {
            JSONArray talk = new JSONArray();
            for (JSONObject t : store.all("common_talk")) {
                talk.put(new JSONObject().put("id", Json.s(t, "id")).put("content", Json.s(t, "content")));
            }
            JSONObject data = new JSONObject().put("common_talk", talk);
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user != null) {
                data.put("user_coin", Json.s(user, "coin")).put("user_money", Json.s(user, "coin"));
                // The listing opening screen's prices, vouchers and first-buy offer.
                JSONObject prices = store.settings("plan_prices");
                for (String k : prices.keySet()) data.put(k, Json.s(prices, k));
                for (String kind : new String[]{"stand", "general", "vippost"}) {
                    int left = 0;
                    for (JSONObject p : store.all("user_plans")) {
                        if (Json.s(p, "user").equals(Json.s(user, "id")) && kind.equals(Json.s(p, "kind"))) {
                            left += (int) Json.num(Json.s(p, "left"));
                        }
                    }
                    data.put("user_plan_" + kind, String.valueOf(left));
                }
                // The bulk plan's entries: the user's ad slots (the id comes back as showCaseID), each
                // with the listing it shows.
                JSONArray items = new JSONArray();
                List<JSONObject> slots = HomeHandler.slots(store, Json.s(user, "id"));
                for (int i = 0; i < slots.size(); i++) {
                    JSONObject h = slots.get(i).getJSONObject("house");
                    items.put(new JSONObject().put("id", Json.s(slots.get(i), "id")).put("title", "廣告位 " + (i + 1))
                            .put("desc", h.isEmpty() ? "空置" : Json.s(h, "title")).put("isvip", Json.s(h, "isvip")));
                }
                data.put("items", items);
            }
            return Json.ok(data);
        });

        server.route("/Api/house/getNewIconPic", req -> {
            // Entries given as arrays are kept when their role list is empty or names the caller's role.
            String role = req.get("role");
            JSONObject icons = store.settings("icons");
            JSONObject data = new JSONObject();
            for (String key : icons.keySet()) {
                Object v = icons.get(key);
                if (v instanceof JSONArray arr && !role.isEmpty()) {
                    JSONArray kept = new JSONArray();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject e = arr.getJSONObject(i);
                        String roles = Json.s(e, "role");
                        if (roles.isEmpty() || Arrays.asList(roles.split(",")).contains(role)) kept.put(e);
                    }
                    v = kept;
                }
                data.put(key, v);
            }
            return Json.ok(data);
        });

        server.route("/Api/house/getNewIndexInfo", req -> {
            JSONObject data = new JSONObject()
                    .put("ad", new JSONArray(store.all("ads")))
                    .put("witness", new JSONArray(store.all("witness")))
                    .put("rent", newest(store, "1", 4))
                    .put("sale", newest(store, "2", 4))
                    .put("homeItem", store.settings("home").optJSONArray("homeItem"));
            List<JSONObject> estates = store.all("estates");
            estates.sort(Comparator.comparingDouble((JSONObject e) -> -Json.num(Json.s(e, "browsenum"))));
            JSONArray hot = new JSONArray();
            for (JSONObject e : estates.subList(0, Math.min(8, estates.size()))) {
                hot.put(new JSONObject().put("id", Json.s(e, "id")).put("name", Json.s(e, "name")));
            }
            data.put("hotCommuncity", hot);
            return Json.ok(data);
        });

        server.route("/api/news/newslists", req -> {
            List<JSONObject> news = store.all("news");
            news.sort(Comparator.comparing((JSONObject n) -> Json.s(n, "posttime")).reversed());
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject n : news) {
                items.add(new JSONObject()
                        .put("id", Json.s(n, "id"))
                        .put("title", Json.s(n, "title"))
                        .put("cover_img", Json.s(n, "cover_img"))
                        .put("posttime", Json.s(n, "posttime"))
                        .put("browsenum", Json.s(n, "browsenum"))
                        .put("detail_url", "https://news.xy.example/detail/" + Json.s(n, "id")));
            }
            return Json.ok(Json.page(items, req.getInt("page", 1), req.getInt("listRows", 5)));
        });

        server.route("/api/app/functionSwitches", req -> Json.ok(new JSONObject()
                .put("detailRecommend", Json.s(store.settings("app"), "detail_recommend"))));

        server.route("/api/app/newVersion", req -> {
            JSONObject app = store.settings("app");
            return Json.ok(new JSONObject()
                    .put("version", Json.s(app, "latest_version"))
                    .put("title", Json.s(app, "update_title"))
                    .put("message", Json.s(app, "update_message")));
        });

        server.route("/api/push/saveScanData", req -> {
            // Each uploaded view counts once towards the listing's browse number.
            int counted = 0;
            for (String[] kind : new String[][]{{"1", "rent_post_ids"}, {"2", "sale_post_ids"}}) {
                for (String id : csv(req.get(kind[1]))) {
                    for (JSONObject h : store.all("listings")) {
                        if (id.equals(Json.s(h, "id")) && kind[0].equals(Json.s(h, "type"))) {
                            synchronized (store) {
                                h.put("browsenum", String.valueOf((long) Json.num(Json.s(h, "browsenum")) + 1));
                            }
                            counted++;
                        }
                    }
                }
            }
            return Json.ok(new JSONObject().put("count", String.valueOf(counted)));
        });

        server.route("/api/fcmPush/addUserToken", req -> {
            store.insert("push_tokens", new JSONObject(req.params).put("time", Store.now()));
            return Json.ok(null);
        });

        server.route("/Api/House/houselist", req -> Json.ok(search(store, req, false)));
        server.route("/Api/house/recommendList", req -> Json.ok(search(store, req, true)));

        server.route("/api/newhouse/unitList", req -> {
            List<String> statuses = csv(req.get("status"));
            double[] price = range(req.get("price").isEmpty() ? req.get("practical_price") : req.get("price"));
            double[] area = range(req.get("area"));
            List<JSONObject> items = new ArrayList<>();
            int unitTotal = 0;
            for (JSONObject h : store.all("newhouses")) {
                if (!statuses.isEmpty() && !statuses.contains(Json.s(h, "status"))) continue;
                if (!matchPlace(h, req) || !matchKeyword(h, req.get("keywords"), "name", "address")) continue;
                JSONArray units = new JSONArray();
                JSONArray seedUnits = h.optJSONArray("units");
                for (int i = 0; seedUnits != null && i < seedUnits.length(); i++) {
                    JSONObject u = seedUnits.getJSONObject(i);
                    if (!inRange(Json.num(Json.s(u, "price")), price) || !inRange(Json.num(Json.s(u, "area")), area)) continue;
                    units.put(new JSONObject()
                            .put("unit", Json.s(u, "unit"))
                            .put("area", Json.s(u, "area") + "呎")
                            .put("short_price", Json.s(u, "price") + "萬")
                            .put("sub_price", String.format(Locale.ROOT, "@%,d", Math.round(
                                    Json.num(Json.s(u, "price")) * 10000 / Math.max(1, Json.num(Json.s(u, "area"))))))
                            .put("rent_return_rate", Json.s(u, "rent_return_rate"))
                            .put("link", "https://newhouse.xy.example/newhouse/detail/" + Json.s(h, "id") + "?unit=" + Json.s(u, "unit")));
                }
                if (units.isEmpty()) continue;
                unitTotal += units.length();
                String link = "https://newhouse.xy.example/newhouse/detail/" + Json.s(h, "id");
                items.add(new JSONObject()
                        .put("id", Json.s(h, "id"))
                        .put("name", Json.s(h, "name"))
                        .put("link", link)
                        .put("unit_link", link + "#units")
                        .put("address", Json.s(h, "address"))
                        .put("max_return_rate", Json.s(h, "max_return_rate"))
                        .put("aid_link", link)
                        .put("detail_content", Json.s(h, "detail_content"))
                        .put("unitData", units));
            }
            JSONObject page = Json.page(items, req.getInt("page", 1), req.getInt("listRows", 10));
            return Json.ok(page.put("unitTotal", String.valueOf(unitTotal)));
        });
    }

    /** The newest open listings of one type, in the short form the home page shows. */
    private static JSONArray newest(Store store, String type, int n) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject h : store.all("listings")) {
            if (type.equals(Json.s(h, "type")) && "1".equals(Json.s(h, "status"))) list.add(h);
        }
        list.sort(Comparator.comparing((JSONObject h) -> Json.s(h, "posttime")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject h : list.subList(0, Math.min(n, list.size()))) {
            out.put(new JSONObject()
                    .put("id", Json.s(h, "id"))
                    .put("type", type)
                    .put("title", Json.s(h, "title"))
                    .put("price", Json.s(h, "price"))
                    .put("money", String.format(Locale.ROOT, "%,d", Math.round(Json.num(Json.s(h, "price")))))
                    .put("area", Json.s(h, "area") + "呎")
                    .put("address", Json.s(h, "address"))
                    .put("cover_src", cover(h))
                    .put("isvip", Json.s(h, "isvip")));
        }
        return out;
    }

    /**
     * Filters open listings by type, region, section, price, area, rooms, purpose, kind, role,
     * quick tags and keywords (title, address or estate name), sorts by order/orderType (or the o
     * code) and pages by page/listRows. The recommend list holds the listings of the type that the
     * same search leaves out, VIP listings first, then the most viewed.
     */
    static JSONObject search(Store store, PortalServer.Request req, boolean recommend) {
        String type = req.get("type");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject h : store.all("listings")) {
            if (!"1".equals(Json.s(h, "status"))) continue;
            if (!type.isEmpty() && !type.equals(Json.s(h, "type"))) continue;
            if (matches(store, h, req) != recommend) hits.add(h);
        }
        String order = req.get("order");
        String dir = req.get("orderType");
        String o = req.get("o");
        if (order.isEmpty() && o.length() == 2) {
            order = switch (o.charAt(0)) {
                case '1' -> "price";
                case '2' -> "area";
                case '3' -> "time";
                default -> "";
            };
            dir = o.charAt(1) == '1' ? "asc" : "desc";
        }
        Comparator<JSONObject> cmp;
        if (recommend && order.isEmpty()) {
            cmp = Comparator.comparing((JSONObject h) -> Json.s(h, "isvip")).reversed()
                    .thenComparing(Comparator.comparingDouble((JSONObject h) -> Json.num(Json.s(h, "browsenum"))).reversed());
        } else {
            cmp = switch (order) {
                case "price" -> Comparator.comparingDouble(h -> Json.num(Json.s(h, "price")));
                case "area" -> Comparator.comparingDouble(h -> Json.num(Json.s(h, "area")));
                default -> Comparator.comparing(h -> Json.s(h, "posttime"));
            };
            // Without an order the newest come first.
            if (!"asc".equalsIgnoreCase(dir)) cmp = cmp.reversed();
        }
        hits.sort(cmp);
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject h : hits) items.add(listItem(store, h));
        return Json.page(items, req.getInt("page", 1), req.getInt("listRows", 20));
    }

    /** Whether the listing meets the request's filters (type and status aside); the map search filters the same way. */
    static boolean matches(Store store, JSONObject h, PortalServer.Request req) {
        // An estate page lists that estate's listings (cid is the estate id).
        if (!req.get("cid").isEmpty() && !req.get("cid").equals(Json.s(h, "estate"))) return false;
        JSONObject estate = store.find("estates", "id", Json.s(h, "estate"));
        if (!matchPlace(h, req) || !matchKeyword(h, req.get("keywords"), "title", "address")
                && !matchKeyword(estate, req.get("keywords"), "name")) return false;
        // The price comes as price, or as one of the custom ranges rentprice / saleprice ("min,max").
        String price = req.get("price").isEmpty() ? req.get("rentprice") + req.get("saleprice") : req.get("price");
        if (!inRange(Json.num(Json.s(h, "price")), priceRange(price, "2".equals(Json.s(h, "type"))))
                || !inRange(Json.num(Json.s(h, "area")), areaRange(req.get("area")))) return false;
        // A listing that names no purpose is residential (1), as the seed's are.
        String purpose = Json.s(h, "purpose").isEmpty() ? "1" : Json.s(h, "purpose");
        if (!any(req.get("purpose")) && !req.get("purpose").equals(purpose)) return false;
        if (!any(req.get("kind")) && !req.get("kind").equals(Json.s(h, "kind"))) return false;
        // Role 2 asks for owners' listings, 3 for agents' (the owner's user role 3, or 4 overseas).
        String role = Json.s(store.find("users", "id", Json.s(h, "owner")), "role");
        if (!any(req.get("role")) && !req.get("role").equals(role) && !("3".equals(req.get("role")) && "4".equals(role))) return false;
        // The English list's quick tags (other, comma-joined codes): each asks for the listing's tag of that code.
        JSONArray tags = h.optJSONArray("tags") == null ? new JSONArray() : h.getJSONArray("tags");
        for (String code : csv(req.get("other"))) {
            String tag = OTHER_TAGS.get(code);
            if (tag != null && !tags.toList().contains(tag)) return false;
        }
        return roomsMatch(Json.s(h, "room"), req.get("pattern"));
    }

    /** A filter code that takes all: none, or 0 (不限). */
    private static boolean any(String code) {
        return code.isEmpty() || "0".equals(code);
    }

    /** One listing in the list form that the list screens parse. */
    static JSONObject listItem(Store store, JSONObject h) {
        String type = Json.s(h, "type");
        String id = Json.s(h, "id");
        JSONObject section = store.find("sections", "id", Json.s(h, "section"));
        JSONObject region = store.find("regions", "id", Json.s(h, "region"));
        return new JSONObject()
                .put("id", id)
                .put("houseid", ("2".equals(type) ? "S" : "R") + id)
                .put("type", type)
                .put("title", Json.s(h, "title"))
                .put("price", Json.s(h, "price"))
                .put("price_unit", "2".equals(type) ? "萬" : "元/月")
                .put("area", Json.s(h, "area") + "呎")
                .put("room", Json.s(h, "room"))
                .put("address", Json.s(h, "address"))
                .put("region", Json.s(h, "region"))
                .put("region_name", Json.s(region, "name"))
                .put("section", Json.s(h, "section"))
                .put("section_name", Json.s(section, "name"))
                .put("isvip", Json.s(h, "isvip"))
                .put("ownerid", Json.s(h, "owner"))
                .put("cover_src", cover(h))
                .put("tagArr", h.optJSONArray("tags") == null ? new JSONArray() : h.getJSONArray("tags"))
                .put("posttime", Json.s(h, "posttime"))
                .put("browsenum", Json.s(h, "browsenum"))
                .put("detail_url", detailUrl(h));
    }

    /** A listing's web page, as the lists and the detail name it. */
    static String detailUrl(JSONObject h) {
        return "https://www.homes.example/" + ("2".equals(Json.s(h, "type")) ? "sale" : "rent") + "-detail-" + Json.s(h, "id") + ".html";
    }

    static String cover(JSONObject h) {
        JSONArray photos = h.optJSONArray("photos");
        return photos == null || photos.isEmpty() ? "" : photos.getString(0);
    }

    private static boolean matchPlace(JSONObject h, PortalServer.Request req) {
        String region = req.get("region");
        if (!region.isEmpty() && !"0".equals(region) && !region.equals(Json.s(h, "region"))) return false;
        // The map search's sheet lists the listings of one estate, its collect_id.
        String collect = req.get("collect_id");
        if (!collect.isEmpty() && !collect.equals(collect(h))) return false;
        List<String> sections = csv(req.get("section"));
        return sections.isEmpty() || sections.contains("0") || sections.contains(Json.s(h, "section"));
    }

    /** The map's estate-level group of a listing: its estate, or "s" and its section without one. */
    static String collect(JSONObject h) {
        return Json.s(h, "estate").isEmpty() ? "s" + Json.s(h, "section") : Json.s(h, "estate");
    }

    private static boolean matchKeyword(JSONObject h, String keyword, String... fields) {
        if (keyword.isEmpty()) return true;
        String k = keyword.toLowerCase(Locale.ROOT);
        for (String f : fields) {
            if (Json.s(h, f).toLowerCase(Locale.ROOT).contains(k)) return true;
        }
        return false;
    }

    static List<String> csv(String v) {
        List<String> out = new ArrayList<>();
        for (String s : v.split(",")) {
            if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    /** "min,max", "min_max" or "min-max", either end may be empty; null when no range is given. */
    static double[] range(String v) {
        if (v.isEmpty()) return null;
        String[] p = v.split("[,_-]", -1);
        double lo = p[0].isEmpty() ? Double.NEGATIVE_INFINITY : Json.num(p[0]);
        double hi = p.length < 2 || p[1].isEmpty() || Json.num(p[1]) == 0 ? Double.POSITIVE_INFINITY : Json.num(p[1]);
        return new double[]{lo, hi};
    }

    /** A price code or typed range of a rent (元) or sale (萬) filter; null takes all. */
    static double[] priceRange(String v, boolean sale) {
        return range(v, sale ? SALE_PRICES : RENT_PRICES);
    }

    static double[] areaRange(String v) {
        return range(v, AREAS);
    }

    /** A range as above, or one of the app's codes: the index into its table (0 and "" take all). */
    private static double[] range(String v, double[][] codes) {
        if (!v.matches("\\d+")) return range(v);
        int i = Integer.parseInt(v);
        // A code's range leaves out its top, which starts the next code's.
        return i > 0 && i < codes.length ? new double[]{codes[i][0], Math.nextDown(codes[i][1])} : null;
    }

    /** The pattern code: 1 to 4 rooms, 5 five or more; 0 and "" take all. */
    private static boolean roomsMatch(String room, String pattern) {
        int want = (int) Json.num(pattern);
        int n = room.matches("\\d+房.*") ? Integer.parseInt(room.substring(0, room.indexOf('房'))) : 0;
        return want <= 0 || (want >= 5 ? n >= 5 : n == want);
    }

    static boolean inRange(double x, double[] r) {
        return r == null || (x >= r[0] && x <= r[1]);
    }
}
