// Stand-in for the portal's listing-list API of the search part: the region popups' areas, similar listings of one listing (featured list, recommend list) and the favourites sync.
package stub.portal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths that the search part's screens call: the regions and districts of the list screens' region
 * popups (areaOrderBy), the featured list shown for an expired listing
 * (featuredList, answered with code 200), the recommend list of the recommend screen (api.php
 * action recommendList) and the sign-in's favourites sync (syncFavorite), which applies the
 * device's added and removed favourites and hands back those the device does not hold.
 */
final class SearchHandler {
    private SearchHandler() {
    }

    static void register(PortalServer server, Store store) {
        server.route("/Api/House/featuredList", req -> {
            JSONObject h = store.find("listings", "id", req.get("id"));
            String type = req.get("type").isEmpty() ? "2" : req.get("type");
            List<JSONObject> similar = similar(store, h, type);
            JSONArray items = new JSONArray();
            for (JSONObject s : similar.subList(0, Math.min(10, similar.size()))) {
                JSONObject section = store.find("sections", "id", Json.s(s, "section"));
                items.put(new JSONObject()
                        .put("id", Json.s(s, "id"))
                        .put("title", Json.s(s, "title"))
                        .put("cover_img", StartHandler.cover(s))
                        .put("district_name", Json.s(section, "name"))
                        .put("community", Json.s(s, "address"))
                        .put("area", Json.s(s, "area") + "呎")
                        .put("price", Json.s(s, "price"))
                        .put("price_unit", "2".equals(type) ? "萬" : "元/月")
                        .put("perprice_format", "")
                        .put("interval", Json.s(s, "room"))
                        .put("purpose", "住宅"));
            }
            return new JSONObject().put("code", "200").put("msg", "")
                    .put("data", new JSONObject().put("items", items).put("records", String.valueOf(similar.size())));
        });

        // The region popups' regions and districts, each with its count of open listings; the first
        // row (id 0) is 不限.
        server.route("/Api/newhouse/areaOrderBy", req -> {
            List<JSONObject> open = new ArrayList<>();
            for (JSONObject h : store.all("listings")) {
                if ("1".equals(Json.s(h, "status"))) open.add(h);
            }
            JSONArray areas = new JSONArray().put(new JSONObject().put("id", "0").put("name", "不限")
                    .put("house_num", String.valueOf(open.size())));
            JSONObject districts = new JSONObject();
            for (JSONObject r : store.all("regions")) {
                String id = Json.s(r, "id");
                areas.put(new JSONObject().put("id", id).put("name", Json.s(r, "name"))
                        .put("house_num", String.valueOf(count(open, "region", id))));
                JSONArray list = new JSONArray();
                for (JSONObject sec : store.all("sections")) {
                    if (!id.equals(Json.s(sec, "region"))) continue;
                    list.put(new JSONObject().put("id", Json.s(sec, "id")).put("name", Json.s(sec, "name"))
                            .put("house_num", String.valueOf(count(open, "section", Json.s(sec, "id")))));
                }
                districts.put(id, list);
            }
            return Json.ok(new JSONObject().put("area", areas).put("district", districts));
        });

        ApiPhp.action(server, "recommendList", req -> {
            String houseId = req.get("houseId");
            String id = houseId.replaceAll("^[A-Za-z]+", "");
            JSONObject h = store.find("listings", "id", id);
            String type = h == null ? (houseId.startsWith("S") ? "2" : "1") : Json.s(h, "type");
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject s : similar(store, h, type)) items.add(StartHandler.listItem(store, s));
            return Json.ok(Json.page(items, req.getInt("p", 1), 20));
        });

        server.route("/Api/Favorite/syncFavorite", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            String userId = Json.s(user, "id");
            List<String> added = new ArrayList<>();
            for (String code : codes(req.get("addFavStr"))) {
                JSONObject h = store.find("listings", "id", code.substring(1));
                if (h == null) continue;
                added.add(Json.s(h, "id"));
                if (favorite(store, userId, Json.s(h, "id")) == null) {
                    store.insert("favorites", new JSONObject().put("user_id", userId).put("post_id", Json.s(h, "id"))
                            .put("type", Json.s(h, "type")).put("time", Store.now()));
                }
            }
            for (String code : codes(req.get("delFavStr"))) {
                JSONObject fav = favorite(store, userId, code.substring(1));
                if (fav != null) store.remove("favorites", fav);
            }
            JSONArray addHouse = new JSONArray();
            for (JSONObject f : store.all("favorites")) {
                if (!userId.equals(Json.s(f, "user_id")) || added.contains(Json.s(f, "post_id"))) continue;
                JSONObject h = store.find("listings", "id", Json.s(f, "post_id"));
                if (h == null) continue;
                addHouse.put(new JSONObject()
                        .put("houseid", ("2".equals(Json.s(h, "type")) ? "S" : "R") + Json.s(h, "id"))
                        .put("title", Json.s(h, "title"))
                        .put("price", Json.s(h, "price"))
                        .put("area", Json.s(h, "area"))
                        .put("address", Json.s(h, "address"))
                        .put("cover_src", StartHandler.cover(h)));
            }
            return Json.ok(new JSONObject().put("addHouse", addHouse).put("delHouse", new JSONArray()));
        });
    }

    /** Open listings of the type in the listing's region (all regions without one), the listing itself left out. */
    private static List<JSONObject> similar(Store store, JSONObject h, String type) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : store.all("listings")) {
            if (!"1".equals(Json.s(s, "status")) || !type.equals(Json.s(s, "type"))) continue;
            if (h != null && (Json.s(h, "id").equals(Json.s(s, "id")) || !Json.s(h, "region").equals(Json.s(s, "region")))) continue;
            out.add(s);
        }
        return out;
    }

    private static int count(List<JSONObject> listings, String field, String value) {
        int n = 0;
        for (JSONObject h : listings) {
            if (value.equals(Json.s(h, field))) n++;
        }
        return n;
    }

    private static JSONObject favorite(Store store, String userId, String postId) {
        for (JSONObject f : store.all("favorites")) {
            if (userId.equals(Json.s(f, "user_id")) && postId.equals(Json.s(f, "post_id"))) return f;
        }
        return null;
    }

    /** The listing codes ("R1", "S6") of "code-time,code-time"; empty parts are skipped. */
    private static List<String> codes(String list) {
        List<String> out = new ArrayList<>();
        for (String part : list.split(",")) {
            String code = part.split("-")[0].trim();
            if (code.length() > 1) out.add(code);
        }
        return out;
    }
}
