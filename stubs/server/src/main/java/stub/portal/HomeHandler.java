// Stand-in for the portal's home part API: the agent's ad slots (showcases), taking a listing down from its slot, the user centre's data, recommended houses and posting prompt, the user's coupons and sale promotion, the notification setting, and the hot-sale dialog's list.
package stub.portal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An agent holding a "stand" plan has as many ad slots as the plan's count. Slot i of user u is
 * the showcase "u-i" of the store's "showcases" (DetailHandler's updateWareStatus puts a listing
 * in one); a slot whose listing is gone or no longer open shows blank.
 */
final class HomeHandler {
    private HomeHandler() {
    }

    static void register(PortalServer server, Store store) {
        server.route("/Api/Stand/standList", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            List<JSONObject> out = slots(store, Json.s(user, "id"));
            return Json.ok(Json.page(out, 1, Math.max(out.size(), 1)));
        });

        // Takes the agent's listing down from the slot that shows it.
        server.route("/Api/Stand/offWare", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            String postId = req.get("houseId").replaceAll("^[RSrs]", "");
            for (JSONObject sc : store.all("showcases")) {
                if (Json.s(sc, "user_id").equals(Json.s(user, "id")) && Json.s(sc, "post_id").equals(postId)) {
                    store.remove("showcases", sc);
                    return Json.ok(new JSONObject().put("id", postId));
                }
            }
            return Json.fail("此物件不在置頂位置");
        });

        // The user centre (the Mine tab): the account's name, role and balance, and how many of its
        // listings wait to open ("0"), are open ("1") and are dealt ("3"); sale_id is the account's
        // id when it has child accounts, else "0".
        server.route("/Api/User/iHouseNew", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            int[] counts = new int[4];
            for (JSONObject h : store.all("listings")) {
                int st = (int) Json.num(Json.s(h, "status"));
                if (Json.s(h, "owner").equals(Json.s(user, "id")) && st >= 0 && st < 4) counts[st]++;
            }
            JSONObject data = new JSONObject().put("role", Json.s(user, "role")).put("real_name", Json.s(user, "real_name"))
                    .put("mobile", Json.s(user, "mobile")).put("user_money", Json.s(user, "coin"))
                    .put("house_wait_open", String.valueOf(counts[0])).put("house_open", String.valueOf(counts[1]))
                    .put("house_deal", String.valueOf(counts[3]))
                    .put("sale_id", AccountProfileHandler.subMobiles(user).isEmpty() ? "0" : Json.s(user, "id"))
                    .put("agent_num", Json.s(user, "agent_num")).put("company_name", Json.s(user, "company_name"))
                    .put("company_num", Json.s(user, "company_num")).put("company_address", Json.s(user, "company_address"))
                    .put("links_support", "").put("ml_staff", "")
                    .put("sale_push", new JSONObject()).put("sale_refresh", new JSONObject())
                    .put("times_expiry_alert", new JSONObject());
            return Json.ok(data);
        });

        // The signed-in user's coupons; the user centre shows how many.
        server.route("/Api/User/couponList", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return Json.fail("請先登入");
            return Json.ok(new JSONArray(coupons(store, user)));
        });

        // Whether the signed-in user has joined the sale promotion ("sale_one_act" users): status
        // "1" with the promotion's image and page.
        server.route("/Api/act/userJoinedSaleOneAct", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return Json.fail("請先登入");
            JSONObject act = store.settings("sale_one_act");
            JSONArray users = act.optJSONArray("users");
            boolean joined = users != null && users.toList().contains(Json.s(user, "id"));
            return Json.ok(new JSONObject().put("status", joined ? "1" : "0").put("img", Json.s(act, "img"))
                    .put("jump_url", Json.s(act, "jump_url")));
        });

        // Whether the user centre offers the posting choice: status "1" once for an account with no
        // listing yet.
        server.route("/Api/user/whetherNeedPop", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            for (JSONObject h : store.all("listings")) {
                if (Json.s(h, "owner").equals(Json.s(user, "id"))) return Json.fail("帳戶仍有刊登物件");
            }
            synchronized (store) {
                if (user.has("post_pop")) return Json.fail("已提示過");
                user.put("post_pop", Store.now());
            }
            return Json.ok(new JSONObject());
        });

        // The user centre's recommended houses: open listings, VIP first, then the most viewed; six.
        server.route("/Api/newhouse/recommended", req -> {
            List<JSONObject> open = new ArrayList<>();
            for (JSONObject h : store.all("listings")) {
                if (Json.s(h, "status").equals("1")) open.add(h);
            }
            open.sort(Comparator.comparing((JSONObject h) -> !Json.s(h, "isvip").equals("1"))
                    .thenComparingDouble(h -> -Json.num(Json.s(h, "browsenum"))));
            JSONArray items = new JSONArray();
            List<String> ids = new ArrayList<>();
            for (JSONObject h : open.subList(0, Math.min(6, open.size()))) {
                boolean rent = Json.s(h, "type").equals("1");
                String code = (rent ? "R" : "S") + Json.s(h, "id");
                ids.add(code);
                JSONArray tags = h.optJSONArray("tags");
                items.put(new JSONObject().put("houseid", code).put("title", Json.s(h, "title"))
                        .put("money", String.format(java.util.Locale.ROOT, "%,d", Math.round(Json.num(Json.s(h, "price")))))
                        .put("price_unit", rent ? "元/月" : "萬").put("area", Json.s(h, "area") + "呎")
                        .put("address", Json.s(h, "address")).put("cover_src", StartHandler.cover(h))
                        .put("isvip", Json.s(h, "isvip")).put("ownerid", Json.s(h, "owner"))
                        .put("tagArr", tags == null ? new JSONArray() : tags));
            }
            return Json.ok(new JSONObject().put("items", items).put("ids", String.join(",", ids))
                    .put("records", String.valueOf(open.size())));
        });

        // The main screen's notification setting when it has no push token (notify_enabled).
        server.route("/api/push/notifySetting", req -> {
            store.insert("notify_settings", new JSONObject(req.params).put("time", Store.now()));
            return Json.ok(null);
        });

        // The hot-sale dialog's houses, most viewed first: filter_type is a comma list ("2" rent,
        // "3" sale; "1" with area_id a region, "0" any), paged by page, 10 a page.
        server.route("/Api/house/hotSaleList", req -> {
            List<String> filters = StartHandler.csv(req.get("filter_type"));
            String area = filters.contains("1") ? req.get("area_id") : "";
            List<JSONObject> hits = new ArrayList<>();
            int saleCount = 0;
            for (JSONObject h : store.all("listings")) {
                if (!Json.s(h, "status").equals("1")) continue;
                if (Json.s(h, "type").equals("2")) saleCount++;
                if (filters.contains("2") && !Json.s(h, "type").equals("1")) continue;
                if (filters.contains("3") && !Json.s(h, "type").equals("2")) continue;
                if (!area.isEmpty() && !area.equals("0") && !area.equals(Json.s(h, "region"))) continue;
                hits.add(h);
            }
            hits.sort(Comparator.comparingDouble((JSONObject h) -> -Json.num(Json.s(h, "browsenum"))));
            int page = Math.max(req.getInt("page", 1), 1);
            JSONArray houses = new JSONArray();
            for (JSONObject h : hits.subList(Math.min((page - 1) * 10, hits.size()), Math.min(page * 10, hits.size()))) {
                String type = Json.s(h, "type");
                houses.put(new JSONObject().put("id", Json.s(h, "id")).put("type", type)
                        .put("region", Json.s(store.find("regions", "id", Json.s(h, "region")), "name"))
                        .put("title", Json.s(h, "title")).put("cover_img", StartHandler.cover(h))
                        .put("price", Json.s(h, "price")).put("price_unit", "2".equals(type) ? "萬" : "元/月")
                        .put("area", Json.s(h, "area")).put("area_unit", "呎").put("observation", "")
                        .put("video", Json.s(h, "video")).put("interval", Json.s(h, "room")));
            }
            return Json.ok(new JSONObject().put("timestamp", Store.now()).put("house", houses)
                    .put("sale_count", String.valueOf(saleCount)).put("records", String.valueOf(hits.size()))
                    .put("target", "2"));
        });
    }

    /** The user's ad slots as standList answers them: for each "stand" plan held, as many as the plan's count. */
    static List<JSONObject> slots(Store store, String uid) {
        int slots = 0;
        String days = "";
        for (JSONObject up : store.all("user_plans")) {
            if (!Json.s(up, "user").equals(uid) || !Json.s(up, "kind").equals("stand")) continue;
            for (JSONObject p : store.all("plans")) {
                if (!Json.s(p, "kind").equals("stand")) continue;
                slots += (int) Json.num(Json.s(p, "count"));
                days = Json.s(p, "days");
            }
        }
        String today = Store.now().substring(0, 10);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 1; i <= slots; i++) {
            String id = uid + "-" + i;
            JSONObject sc = store.find("showcases", "showcase_id", id);
            JSONObject h = sc == null ? null : store.find("listings", "id", Json.s(sc, "post_id"));
            JSONObject slot = new JSONObject().put("id", id);
            if (h != null && Json.s(h, "status").equals("1") && Json.s(h, "owner").equals(uid)) {
                JSONObject item = StartHandler.listItem(store, h);
                slot.put("ad_type", "2").put("house", item).put("browsenum", Json.s(h, "browsenum"))
                        .put("refresh_state", Json.s(h, "refreshtime").startsWith(today) ? "1" : "0")
                        .put("remain_text", "剩餘<font color='#FF7D00'>" + days + "</font>天");
            } else {
                slot.put("ad_type", "1").put("house", new JSONObject()).put("refresh_state", "0")
                        .put("remain_text", "廣告位 " + i + "：<font color='#FF7D00'>空置</font>");
            }
            out.add(slot);
        }
        return out;
    }

    /** The user's coupons (the seed's "coupons" of that user). */
    static List<JSONObject> coupons(Store store, JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : store.all("coupons")) {
            if (Json.s(c, "user").equals(Json.s(user, "id"))) out.add(c);
        }
        return out;
    }
}
