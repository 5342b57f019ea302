// Stand-in for the portal's subscription (mail paper) and feedback API.
package stub.portal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths of the subscription screens, the find page and the feedback form. A subscription ("mail
 * paper") is kept per device id (idcode) in the store's "mail_papers"; its houses are the seed
 * listings that match its conditions. Feedback is kept in "feedbacks".
 */
final class MiscHandler {
    private MiscHandler() {
    }

    // Labels of the condition codes, as the subscription screens show them (index = code).
    private static final String[] RENT_PRICE = {"不限", "5000以下", "5000-10000元", "10000-15000元", "15000-20000元", "20000-40000元", "40000元以上"};
    private static final String[] SELL_PRICE = {"不限", "200萬", "200-400萬", "400-800萬", "800-2000萬", "2000萬以上"};
    private static final String[] ROOM = {"不限", "1房", "2房", "3房", "4房", "5房以上", "開放式"};
    private static final String[] AREA = {"不限", "300呎以下", "300-500呎", "500-800呎", "800-1000呎", "1000-2000呎", "2000呎以上"};
    private static final String[] PUSH_RATE = {"不推送", "每週推送", "每日推送"};

    static void register(PortalServer server, Store store) {
        server.route("/Api/User/doFeedback", req -> {
            if (req.get("username").isEmpty() || req.get("content").isEmpty()) return Json.fail("請填寫聯絡方式和反饋內容");
            store.insert("feedbacks", new JSONObject().put("username", req.get("username"))
                    .put("content", req.get("content")).put("sysinfo", req.get("sysinfo")).put("time", Store.now()));
            return Json.ok(new JSONObject());
        });

        server.route("/api/mailPaper/postMailPaper", req -> {
            String idcode = req.get("idcode");
            if (idcode.isEmpty()) return Json.fail("缺少設備號");
            JSONObject paper = store.find("mail_papers", "idcode", idcode);
            if (paper == null) paper = store.insert("mail_papers", new JSONObject().put("idcode", idcode));
            for (String k : new String[] {"type", "area_id", "district_id", "price", "purpose", "room", "area",
                    "house_type", "push_rate", "email", "user_id", "registration_id", "device"}) {
                paper.put(k, req.get(k));
            }
            paper.put("time", Store.now());
            return Json.ok(new JSONObject().put("msg", "訂閱成功"));
        });

        // The app sends only registration_id here: every subscription under that id goes.
        server.route("/api/mailPaper/deleteMailPaper", req -> {
            int removed = 0;
            for (JSONObject p : store.all("mail_papers")) {
                if (Json.s(p, "registration_id").equals(req.get("registration_id")) && store.remove("mail_papers", p)) removed++;
            }
            if (removed == 0) return Json.fail("沒有訂閱");
            return Json.ok(new JSONObject().put("msg", "已刪除訂閱"));
        });

        server.route("/api/mailPaper/getRssList", req -> {
            JSONObject paper = store.find("mail_papers", "idcode", req.get("idcode"));
            if (paper == null) return Json.fail("沒有訂閱");
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject h : matches(store, paper)) items.add(StartHandler.listItem(store, h));
            JSONObject data = Json.page(items, req.getInt("page", 1), 10);
            String type = Json.s(paper, "type");
            data.put("list_url", "").put("type_name", "1".equals(type) ? "租屋" : "買樓")
                    .put("push_rule", rule(store, paper))
                    .put("push_rate", label(PUSH_RATE, Json.s(paper, "push_rate")))
                    .put("edit_area", new JSONObject().put("type", type).put("area_id", Json.s(paper, "area_id"))
                            .put("district_id", Json.s(paper, "district_id")).put("areaText", place(store, paper))
                            .put("price", Json.s(paper, "price")).put("purpose", Json.s(paper, "purpose"))
                            .put("room", Json.s(paper, "room")).put("area", Json.s(paper, "area"))
                            .put("house_type", Json.s(paper, "house_type")).put("push_rate", Json.s(paper, "push_rate"))
                            .put("email", Json.s(paper, "email")).put("user_id", Json.s(paper, "user_id"))
                            .put("idcode", Json.s(paper, "idcode")).put("registration_id", Json.s(paper, "registration_id"))
                            .put("device", Json.s(paper, "device")));
            return Json.ok(data);
        });

        // The find page: the device's subscription and its houses (the newest listings without one).
        server.route("/api/mailPaper/getPushList", req -> {
            JSONObject paper = store.find("mail_papers", "idcode", req.get("idcode"));
            List<JSONObject> houses = paper == null ? store.all("listings") : matches(store, paper);
            houses.sort((a, b) -> Json.s(b, "posttime").compareTo(Json.s(a, "posttime")));
            JSONArray items = new JSONArray();
            List<String> ids = new ArrayList<>();
            for (JSONObject h : houses) {
                JSONObject item = StartHandler.listItem(store, h);
                item.put("money", Json.s(item, "price"));
                items.put(item);
                ids.add(Json.s(item, "houseid"));
            }
            return Json.ok(new JSONObject().put("items", items).put("ids", String.join(",", ids))
                    .put("records", String.valueOf(items.length()))
                    .put("has_mail_paper", paper == null ? "0" : "1")
                    .put("mail_paper_text", paper == null ? "" : rule(store, paper)));
        });
    }

    /** The seed listings that meet the subscription's type, place, price, rooms and size. */
    private static List<JSONObject> matches(Store store, JSONObject paper) {
        String type = "1".equals(Json.s(paper, "type")) ? "1" : "2";
        String region = Json.s(paper, "area_id");
        List<String> sections = StartHandler.csv(Json.s(paper, "district_id"));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject h : store.all("listings")) {
            if (!type.equals(Json.s(h, "type")) || !"1".equals(Json.s(h, "status"))) continue;
            if (!region.isEmpty() && !"0".equals(region) && !region.equals(Json.s(h, "region"))) continue;
            if (!sections.isEmpty() && !sections.contains("0") && !sections.contains(Json.s(h, "section"))) continue;
            // The same price and area codes as the list search's.
            if (!StartHandler.inRange(Json.num(Json.s(h, "price")), StartHandler.priceRange(Json.s(paper, "price"), "2".equals(type)))) continue;
            if (!StartHandler.inRange(Json.num(Json.s(h, "area")), StartHandler.areaRange(Json.s(paper, "area")))) continue;
            if (!roomMatches(Json.s(h, "room"), Json.s(paper, "room"))) continue;
            out.add(h);
        }
        return out;
    }

    private static boolean roomMatches(String room, String code) {
        int i = index(code, ROOM.length);
        if (i <= 0) return true;
        if (i == 6) return room.startsWith("開放式");
        int n = room.matches("\\d+房.*") ? Integer.parseInt(room.substring(0, room.indexOf('房'))) : 0;
        return i == 5 ? n >= 5 : n == i;
    }

    private static int index(String code, int size) {
        try {
            int i = Integer.parseInt(code);
            return i >= 0 && i < size ? i : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String label(String[] labels, String code) {
        int i = index(code, labels.length);
        return i < 0 ? "" : labels[i];
    }

    /** Region name, then the chosen districts: "香港島-西區,灣仔"; 全香港 when no region. */
    private static String place(Store store, JSONObject paper) {
        JSONObject region = store.find("regions", "id", Json.s(paper, "area_id"));
        if (region == null) return "全香港";
        List<String> names = new ArrayList<>();
        for (String id : StartHandler.csv(Json.s(paper, "district_id"))) {
            JSONObject s = store.find("sections", "id", id);
            if (s != null) names.add(Json.s(s, "name"));
        }
        return Json.s(region, "name") + (names.isEmpty() ? "" : "-" + String.join(",", names));
    }

    /** The conditions in words, e.g. "租屋 | 香港島-西區 | 5000-10000元 | 2房". */
    private static String rule(Store store, JSONObject paper) {
        boolean rent = "1".equals(Json.s(paper, "type"));
        List<String> parts = new ArrayList<>();
        parts.add(rent ? "租屋" : "買樓");
        parts.add(place(store, paper));
        String price = Json.s(paper, "price");
        String priceText = price.contains(",") ? price.replace(",", "-") + (rent ? "元" : "萬元") : label(rent ? RENT_PRICE : SELL_PRICE, price);
        for (String t : new String[] {priceText, label(ROOM, Json.s(paper, "room")), label(AREA, Json.s(paper, "area"))}) {
            if (!t.isEmpty() && !"不限".equals(t)) parts.add(t);
        }
        return String.join(" | ", parts);
    }
}
