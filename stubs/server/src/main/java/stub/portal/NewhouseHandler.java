// Stand-in for the portal's new-homes and news API: the unit search's district list and unit list, the ad lists, the new-home list, search and subscription, a new home's detail, favourite, nearby facilities, pop-up ad, news, floor plans, block sale lists, a floor plan's units and favourites list, news categories, lists, detail, search, votes and share/view reports, answered from seed.json; and the web pages of a new home, its units, VR tour and video, the new homes' lists, the news list and an article.
package stub.portal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths of the new-home screens. The unit list filters the seed's new homes by region, section,
 * keywords and status, and their units by area, price (a range code or "min,max"), per-foot price,
 * floor and room letter; order_type sorts the units.
 */
final class NewhouseHandler {
    static final String WEB = "https://www.property-portal.example";
    private static final int ROWS = 10;

    private NewhouseHandler() {
    }

    static void register(PortalServer server, Store store) {
        registerNews(server, store);
        registerAds(server, store);
        registerList(server, store);
        registerDetail(server, store);
        registerPages(server, store);
        server.route("/api/newhouse/unitListArea", req -> {
            JSONArray area = new JSONArray();
            area.put(group("", "不限", store.all("newhouses").size(), new JSONArray()));
            for (JSONObject region : store.all("regions")) {
                String regionId = Json.s(region, "id");
                JSONArray districts = new JSONArray();
                for (JSONObject section : store.all("sections")) {
                    if (Json.s(section, "region").equals(regionId)) {
                        districts.put(group(Json.s(section, "id"), Json.s(section, "name"),
                                count(store, "section", Json.s(section, "id")), null));
                    }
                }
                area.put(group(regionId, Json.s(region, "name"), count(store, "region", regionId), districts));
            }
            return Json.ok(new JSONObject().put("area", area));
        });

        server.route("/api/newhouse/unitList", req -> {
            List<JSONObject> houses = new ArrayList<>();
            int unitTotal = 0;
            String keywords = req.get("keywords");
            for (JSONObject house : store.all("newhouses")) {
                if (!req.get("region").isEmpty() && !req.get("region").equals(Json.s(house, "region"))) continue;
                if (!req.get("section").isEmpty()
                        && !Arrays.asList(req.get("section").split(",")).contains(Json.s(house, "section"))) continue;
                if (!req.get("status").isEmpty()
                        && !Arrays.asList(req.get("status").split(",")).contains(Json.s(house, "status"))) continue;
                if (!keywords.isEmpty() && !Json.s(house, "name").contains(keywords)
                        && !Json.s(house, "address").contains(keywords)) continue;
                List<JSONObject> units = new ArrayList<>();
                JSONArray seedUnits = house.optJSONArray("units");
                for (int i = 0; seedUnits != null && i < seedUnits.length(); i++) {
                    JSONObject u = seedUnits.getJSONObject(i);
                    if (matches(req, u)) units.add(u);
                }
                if (units.isEmpty()) continue;
                units.sort(order(req.get("order_type")));
                String id = Json.s(house, "id");
                JSONArray unitData = new JSONArray();
                for (JSONObject u : units) {
                    double area = Json.num(Json.s(u, "area"));
                    double price = Json.num(Json.s(u, "price"));
                    unitData.put(new JSONObject()
                            .put("unit", Json.s(u, "unit"))
                            .put("area", Json.s(u, "area") + "呎")
                            .put("short_price", Json.s(u, "price") + "萬")
                            .put("sub_price", area > 0 ? "$" + Math.round(price * 10000 / area) + "/呎" : "")
                            .put("rent_return_rate", Json.s(u, "rent_return_rate"))
                            .put("link", WEB + "/newhouse/unit?id=" + id + "&unit=" + Json.s(u, "unit")));
                }
                unitTotal += units.size();
                houses.add(new JSONObject()
                        .put("id", id)
                        .put("name", Json.s(house, "name"))
                        .put("address", Json.s(house, "address"))
                        .put("link", WEB + "/newhouse/detail?id=" + id)
                        .put("unit_link", WEB + "/newhouse/unitList?id=" + id)
                        .put("aid_link", WEB + "/newhouse/share?id=" + id)
                        .put("max_return_rate", Json.s(house, "max_return_rate"))
                        .put("detail_content", Json.s(house, "detail_content"))
                        .put("unitData", unitData));
            }
            return Json.ok(Json.page(houses, req.getInt("page", 1), ROWS).put("unitTotal", String.valueOf(unitTotal)));
        });
    }

    /**
     * The new-home ad lists: type 0 is the latest new homes (newest id first), type 1 the show flats
     * (homes on sale). Each home is one ad; its units give the price and features.
     */
    static void registerAds(PortalServer server, Store store) {
        server.route("/Api/newhouse/adList", req -> {
            String type = req.get("type");
            List<JSONObject> ads = new ArrayList<>();
            for (JSONObject h : newestFirst(store)) {
                if (type.equals("1") && !Json.s(h, "status").equals("2")) continue;
                JSONObject region = store.find("regions", "id", Json.s(h, "region"));
                JSONObject section = store.find("sections", "id", Json.s(h, "section"));
                JSONArray units = h.optJSONArray("units");
                double minPrice = Double.MAX_VALUE;
                JSONArray features = new JSONArray();
                for (int i = 0; units != null && i < units.length(); i++) {
                    JSONObject u = units.getJSONObject(i);
                    minPrice = Math.min(minPrice, Json.num(Json.s(u, "price")));
                    if (features.length() < 4) features.put(Json.s(u, "area") + "呎");
                }
                String id = Json.s(h, "id");
                ads.add(new JSONObject()
                        .put("id", id)
                        .put("style_type", String.valueOf(ads.size() % 3))
                        .put("title", Json.s(h, "name"))
                        .put("region", Json.s(region, "name"))
                        .put("district", Json.s(section, "name"))
                        .put("status_label", Json.s(h, "status").equals("2") ? "在售" : "待售")
                        .put("status_detail", Json.s(h, "detail_content"))
                        .put("price", minPrice == Double.MAX_VALUE ? "" : String.valueOf((long) minPrice))
                        .put("price_unit", "萬起")
                        .put("image", WEB + "/stub-img/h" + id + ".png")
                        .put("photo_count", String.valueOf(units == null ? 0 : units.length()))
                        .put("features", features)
                        .put("labels", new JSONArray()));
            }
            return Json.ok(Json.page(ads, req.getInt("page", 1), ROWS)
                    .put("share_content", type.equals("1") ? "示範單位一覽" : "新盤一覽")
                    .put("fb_share_url", WEB + "/newhouse/latest?type=" + type));
        });
    }

    /**
     * The new-home list (region as area_id, section as district_id, status, keywords; the signed-in
     * user's subscription), the search box's matches and hot names, and the subscription itself.
     */
    static void registerList(PortalServer server, Store store) {
        server.route("/Api/newhouse/newHouseList", req -> {
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject h : store.all("newhouses")) {
                if (!req.get("area_id").isEmpty() && !req.get("area_id").equals(Json.s(h, "region"))) continue;
                if (!req.get("district_id").isEmpty()
                        && !Arrays.asList(req.get("district_id").split(",")).contains(Json.s(h, "section"))) continue;
                if (!req.get("status").isEmpty() && !req.get("status").equals(Json.s(h, "status"))) continue;
                String keywords = req.get("keywords");
                if (!keywords.isEmpty() && !Json.s(h, "name").contains(keywords) && !Json.s(h, "address").contains(keywords)) continue;
                items.add(listItem(store, h));
            }
            JSONObject user = store.userByToken(req.get("access_token"));
            String subscribed = user != null && store.find("newhouse_subscriptions", "user", Json.s(user, "id")) != null ? "1" : "0";
            return Json.ok(Json.page(items, req.getInt("page", 1), ROWS).put("subscribe_status", subscribed));
        });

        server.route("/Api/newhouse/search", req -> {
            String keywords = req.get("keywords");
            JSONArray items = new JSONArray();
            for (JSONObject h : store.all("newhouses")) {
                if (keywords.isEmpty() || !(Json.s(h, "name").contains(keywords) || Json.s(h, "address").contains(keywords))) continue;
                JSONObject first = h.optJSONArray("units") == null || h.optJSONArray("units").isEmpty() ? null : h.getJSONArray("units").getJSONObject(0);
                items.put(new JSONObject()
                        .put("id", Json.s(h, "id"))
                        .put("name", Json.s(h, "name"))
                        .put("eng_name", "")
                        .put("sale_status", Json.s(h, "status").equals("2") ? "在售" : "待售")
                        .put("address", Json.s(h, "address"))
                        .put("price", Json.s(first, "price"))
                        .put("price_unit", first == null ? "" : "萬"));
            }
            return Json.ok(new JSONObject().put("total", String.valueOf(items.length())).put("items", items));
        });

        server.route("/Api/newhouse/hotSearch", req -> {
            JSONArray names = new JSONArray();
            for (JSONObject h : store.all("newhouses")) {
                names.put(new JSONObject().put("id", Json.s(h, "id")).put("name", Json.s(h, "name")));
            }
            JSONArray labels = new JSONArray();
            for (JSONObject r : store.all("regions")) {
                labels.put(new JSONObject().put("name", Json.s(r, "name")));
            }
            return Json.ok(new JSONObject().put("names", names).put("labels", labels));
        });

        server.route("/Api/newhouse/subscribe", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            if (store.find("newhouse_subscriptions", "user", Json.s(user, "id")) == null) {
                store.insert("newhouse_subscriptions", new JSONObject().put("user", Json.s(user, "id")).put("time", Store.now()));
            }
            return new JSONObject().put("status", "1").put("msg", "訂閱成功").put("data", new JSONObject());
        });
    }

    private static JSONObject listItem(Store store, JSONObject h) {
        JSONObject region = store.find("regions", "id", Json.s(h, "region"));
        JSONObject section = store.find("sections", "id", Json.s(h, "section"));
        JSONArray units = h.optJSONArray("units");
        JSONArray features = new JSONArray();
        double minPrice = Double.MAX_VALUE;
        for (int i = 0; units != null && i < units.length(); i++) {
            JSONObject u = units.getJSONObject(i);
            minPrice = Math.min(minPrice, Json.num(Json.s(u, "price")));
            if (features.length() < 4) features.put(Json.s(u, "area") + "呎");
        }
        String id = Json.s(h, "id");
        return new JSONObject()
                .put("id", id)
                .put("title", Json.s(h, "name"))
                .put("cover", WEB + "/stub-img/h" + id + ".png")
                .put("tag", Json.s(h, "status").equals("2") ? "在售" : "待售")
                .put("tag_type", Json.s(h, "status"))
                .put("area", Json.s(region, "name"))
                .put("estate", Json.s(section, "name"))
                .put("price", minPrice == Double.MAX_VALUE ? "" : String.valueOf((long) minPrice))
                .put("price_unit", "萬起")
                .put("subtitle", Json.s(h, "address"))
                .put("extra", Json.s(h, "detail_content"))
                .put("status", "")
                .put("features", features);
    }

    /** News paths: categories with their tag keywords, a category's list, one article, the keyword search and votes. */
    static void registerNews(PortalServer server, Store store) {
        server.route("/Api/news/categoryList", req -> {
            JSONArray category = new JSONArray();
            for (JSONObject c : store.all("news_categories")) {
                JSONArray keywords = new JSONArray();
                JSONArray seedKeywords = c.optJSONArray("keywords");
                for (int i = 0; seedKeywords != null && i < seedKeywords.length(); i++) {
                    keywords.put(new JSONObject().put("keyword", seedKeywords.getString(i)));
                }
                category.put(new JSONObject().put("id", Json.s(c, "id")).put("name", Json.s(c, "name"))
                        .put("keyword_list", keywords));
            }
            return Json.ok(new JSONObject().put("category", category));
        });

        server.route("/Api/news/cateNewsList", req -> {
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject n : newsOf(store, req.get("cate_id"))) {
                if (!matchesNews(n, req.get("keyword"), req.get("tags"))) continue;
                items.add(newsItem(n));
            }
            return Json.ok(Json.page(items, req.getInt("page", 1), req.getInt("listRows", 10)));
        });

        server.route("/Api/news/detail", req -> {
            JSONObject n = store.find("news", "id", req.get("id"));
            if (n == null) return Json.fail("新聞不存在");
            List<JSONObject> sameCategory = newsOf(store, Json.s(n, "cate_id"));
            int at = sameCategory.indexOf(n);
            String nextId = at >= 0 && at + 1 < sameCategory.size() ? Json.s(sameCategory.get(at + 1), "id") : "";
            JSONArray related = new JSONArray();
            for (JSONObject other : sameCategory) {
                if (other != n && related.length() < 3) related.put(newsItem(other));
            }
            JSONObject category = store.find("news_categories", "id", Json.s(n, "cate_id"));
            return Json.ok(new JSONObject()
                    .put("id", Json.s(n, "id"))
                    .put("next_id", nextId)
                    .put("title", Json.s(n, "title"))
                    .put("posttime", Json.s(n, "posttime"))
                    .put("browsenum", Json.s(n, "browsenum"))
                    .put("content", Json.s(n, "content"))
                    .put("cate_id", Json.s(n, "cate_id"))
                    .put("cate_name", Json.s(category, "name"))
                    // the category's tag under the article, which opens that category's list
                    .put("link_text", Json.s(category, "name"))
                    .put("share_url", WEB + "/news/detail/" + Json.s(n, "id"))
                    .put("like_num", String.valueOf((long) Json.num(Json.s(n, "like_num"))))
                    .put("dislike_num", String.valueOf((long) Json.num(Json.s(n, "dislike_num"))))
                    .put("like_status", Json.s(n, "like_status"))
                    .put("related", related));
        });

        server.route("/Api/news/search", req -> {
            JSONArray data = new JSONArray();
            String keyword = req.get("keyword");
            for (JSONObject c : store.all("news_categories")) {
                int count = 0;
                for (JSONObject n : newsOf(store, Json.s(c, "id"))) {
                    if (!keyword.isEmpty() && matchesNews(n, keyword, "")) count++;
                }
                if (count > 0) {
                    data.put(new JSONObject().put("cate_id", Json.s(c, "id")).put("name", Json.s(c, "name"))
                            .put("news_count", String.valueOf(count)));
                }
            }
            return Json.ok(data);
        });

        server.route("/Api/news/thumb", req -> {
            JSONObject n = store.find("news", "id", req.get("news_id"));
            String status = req.get("status");
            if (n == null || !(status.equals("1") || status.equals("2"))) return Json.fail("參數錯誤");
            String field = status.equals("1") ? "like_num" : "dislike_num";
            synchronized (store) {
                n.put(field, String.valueOf((long) Json.num(Json.s(n, field)) + 1));
                n.put("like_status", status);
            }
            return Json.ok(null);
        });

        server.route("/Api/news/share", req -> {
            store.count("news_share:" + req.get("news_id"));
            return Json.ok(null);
        });

        server.route("/Api/news/viewDuration", req -> Json.ok(null));
    }

    /**
     * The web pages that the new-home and news screens open: a new home (detail, share, its units,
     * one unit by unit), its VR tour and video, the new homes' lists (latest, by the ad list's type,
     * and the new-home ad's page), the news list and a news article (the home's links and these).
     */
    static void registerPages(PortalServer server, Store store) {
        PortalServer.Route home = req -> {
            JSONObject h = store.find("newhouses", "id", req.get("id"));
            if (h == null) return Json.fail("物件不存在");
            StringBuilder units = new StringBuilder("<ul id=\"units\">");
            JSONArray seedUnits = h.optJSONArray("units");
            for (int i = 0; seedUnits != null && i < seedUnits.length(); i++) {
                JSONObject u = seedUnits.getJSONObject(i);
                if (!req.get("unit").isEmpty() && !req.get("unit").equals(Json.s(u, "unit"))) continue;
                units.append("<li>").append(Json.s(u, "unit")).append(" ").append(Json.s(u, "area")).append("呎 ")
                        .append(Json.s(u, "price")).append("萬</li>");
            }
            String unit = req.get("unit").isEmpty() ? "" : " " + req.get("unit");
            return PortalServer.Reply.page(Json.s(h, "name") + unit, "<p id=\"address\">" + Json.s(h, "address")
                    + "</p><p>" + Json.s(h, "detail_content") + "</p>" + units + "</ul>");
        };
        for (String path : new String[] {"detail", "share", "unitList", "unit"}) server.route("/newhouse/" + path, home);
        for (String media : new String[] {"vr", "video"}) {
            server.route("/newhouse/" + media, req -> {
                JSONObject h = store.find("newhouses", "id", req.get("id"));
                JSONArray items = h == null ? null : h.optJSONArray(media);
                if (items == null || items.isEmpty()) return Json.fail("物件不存在");
                return PortalServer.Reply.page(Json.s(items.getJSONObject(0), "title"),
                        "<p>" + Json.s(h, "name") + " " + Json.s(h, "address") + "</p>");
            });
        }
        // type 1 the homes on sale (the show flats' list), else all, newest first, as the ad lists.
        PortalServer.Route homes = req -> {
            boolean onSale = req.get("type").equals("1");
            StringBuilder list = new StringBuilder("<ul id=\"homes\">");
            for (JSONObject h : newestFirst(store)) {
                if (onSale && !Json.s(h, "status").equals("2")) continue;
                list.append("<li><a href=\"").append(WEB).append("/newhouse/detail?id=").append(Json.s(h, "id")).append("\">")
                        .append(Json.s(h, "name")).append("</a> ").append(Json.s(h, "address")).append("</li>");
            }
            String title = req.path.endsWith("/home") ? PageHandler.adTitle(store, req) : onSale ? "示範單位一覽" : "新盤一覽";
            return PortalServer.Reply.page(title, list + "</ul>");
        };
        server.route("/newhouse/latest", homes);
        server.route("/newhouse/home", homes);

        server.route("/lists.html", req -> {
            StringBuilder list = new StringBuilder("<ul id=\"news\">");
            for (JSONObject n : newsOf(store, "")) {
                list.append("<li><a href=\"").append(Json.s(newsItem(n), "detail_url")).append("\">").append(Json.s(n, "title"))
                        .append("</a> ").append(Json.s(n, "posttime")).append("</li>");
            }
            return PortalServer.Reply.page("地產新聞", list + "</ul>");
        });
        PortalServer.Route article = req -> {
            JSONObject n = store.find("news", "id", req.path.substring(req.path.lastIndexOf('/') + 1));
            if (n == null) return Json.fail("新聞不存在");
            return PortalServer.Reply.page(Json.s(n, "title"), "<p>" + Json.s(n, "posttime") + "</p>" + Json.s(n, "content"));
        };
        server.route("/news/detail/*", article);
        server.route("/detail/*", article);
    }

    private static List<JSONObject> newestFirst(Store store) {
        List<JSONObject> houses = new ArrayList<>(store.all("newhouses"));
        houses.sort(Comparator.comparingDouble((JSONObject h) -> Json.num(Json.s(h, "id"))).reversed());
        return houses;
    }

    /** A category's news, newest first; an empty category means all news. */
    private static List<JSONObject> newsOf(Store store, String cateId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : store.all("news")) {
            if (cateId.isEmpty() || cateId.equals(Json.s(n, "cate_id"))) list.add(n);
        }
        list.sort(Comparator.comparing((JSONObject n) -> Json.s(n, "posttime")).reversed());
        return list;
    }

    /** The keyword must be in the title or the tags; any one of the comma-separated tags must be among the news tags. */
    private static boolean matchesNews(JSONObject n, String keyword, String tags) {
        if (!keyword.isEmpty() && !Json.s(n, "title").contains(keyword) && !Json.s(n, "tags").contains(keyword)) return false;
        if (tags.isEmpty()) return true;
        for (String tag : tags.split(",")) {
            if (!tag.isEmpty() && Arrays.asList(Json.s(n, "tags").split(",")).contains(tag)) return true;
        }
        return false;
    }

    /**
     * A new home's page: its detail built from the seed's home (units grouped into blocks by the
     * part before "座", the lowest price, the other homes of its region as recommendations, the
     * favourite flag of the signed-in user), its favourite toggle, the facilities around it (none
     * unless the seed names them), no pop-up ad unless the seed has one, its news (the articles
     * whose body links to the home) and the contact reports.
     */
    static void registerDetail(PortalServer server, Store store) {
        server.route("/Api/newhouse/detail", req -> {
            JSONObject h = store.find("newhouses", "id", req.get("id"));
            if (h == null) return Json.fail("物件不存在");
            return Json.ok(detail(store, h, store.userByToken(req.get("access_token"))));
        });

        server.route("/Api/newhouse/favorite", req -> {
            String user = req.get("user_id");
            JSONObject fav = null;
            for (JSONObject f : store.all("newhouse_favorites")) {
                if (Json.s(f, "user").equals(user) && Json.s(f, "nh_id").equals(req.get("nh_id"))) fav = f;
            }
            if (req.get("status").equals("1") && fav == null) {
                store.insert("newhouse_favorites", new JSONObject().put("user", user).put("nh_id", req.get("nh_id")));
            } else if (req.get("status").equals("0") && fav != null) {
                store.remove("newhouse_favorites", fav);
            }
            return new JSONObject().put("status", "1").put("msg", "ok").put("data", new JSONObject());
        });

        // The user's favourite homes, the last added first.
        server.route("/Api/newhouse/favoriteList", req -> {
            List<JSONObject> homes = new ArrayList<>();
            for (JSONObject f : store.all("newhouse_favorites")) {
                JSONObject h = Json.s(f, "user").equals(req.get("user_id")) ? store.find("newhouses", "id", Json.s(f, "nh_id")) : null;
                if (h != null) homes.add(0, h);
            }
            int rows = req.getInt("limit", ROWS);
            int page = req.getInt("page", 1);
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * rows; i >= 0 && i < homes.size() && i < page * rows; i++) {
                JSONObject h = homes.get(i);
                JSONObject d = detail(store, h, null);
                data.put(new JSONObject().put("id", Json.s(h, "id")).put("name", Json.s(h, "name"))
                        .put("area", d.getJSONObject("saleable_area").getString("value")).put("area_unit", "呎")
                        .put("total_price", d.getString("price_value")).put("total_unit", d.getString("price_unit"))
                        .put("cover_img", WEB + "/stub-img/h" + Json.s(h, "id") + ".png")
                        .put("area_name", d.getJSONObject("address").getString("region_name"))
                        .put("district_name", d.getJSONObject("address").getString("district_name"))
                        .put("address", Json.s(h, "address")).put("sale_status", d.getString("sale_status"))
                        .put("sale_status_value", Json.s(h, "status")).put("number", "")
                        .put("label", new JSONArray()).put("show_type", new JSONArray()));
            }
            return new JSONObject().put("status", "1").put("msg", "ok").put("data", data)
                    .put("total_records", String.valueOf(homes.size()));
        });

        server.route("/Api/newhouse/nearby", req -> {
            JSONObject h = store.find("newhouses", "id", req.get("id"));
            if (h == null) return Json.fail("物件不存在");
            JSONObject facilities = h.optJSONObject("facilities");
            return Json.ok(new JSONObject().put("facilities", facilities == null ? new JSONObject() : facilities)
                    .put("school_net", Json.s(h, "school_net")).put("mtr", Json.s(h, "mtr")));
        });

        server.route("/Api/newhouse/popupAd", req -> {
            JSONObject h = store.find("newhouses", "id", req.get("id"));
            JSONObject ad = h == null ? null : h.optJSONObject("popup_ad");
            return Json.ok(ad == null ? new JSONObject() : ad);
        });

        server.route("/Api/newhouse/newsList", req -> {
            JSONObject h = store.find("newhouses", "id", req.get("nh_id"));
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject n : store.all("news")) {
                if (Json.s(n, "content").contains("/newhouse/detail?id=" + req.get("nh_id") + "\"")) items.add(newsItem(n));
            }
            int rows = req.getInt("limit", ROWS);
            int page = req.getInt("page", 1);
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * rows; i >= 0 && i < items.size() && i < page * rows; i++) list.put(items.get(i));
            return Json.ok(new JSONObject().put("news_list", list).put("total_records", String.valueOf(items.size()))
                    .put("title", h == null ? "" : Json.s(h, "name") + "新聞"));
        });

        server.route("/Api/newhouse/pattern", req -> {
            JSONObject h = store.find("newhouses", "id", req.get("id"));
            if (h == null) return Json.fail("物件不存在");
            return Json.ok(new JSONObject().put("layout", layouts(h)));
        });

        // A block's units (saleRows) with the block's totals.
        server.route("/Api/newhouse/saleList", req -> {
            JSONObject h = store.find("newhouses", "id", req.get("nh_id"));
            if (h == null) return Json.fail("物件不存在");
            JSONArray list = new JSONArray();
            int maxFloor = 0;
            String area = "";
            for (JSONObject row : saleRows(h, req, req.get("sale_status"))) {
                maxFloor = Math.max(maxFloor, (int) Json.num(Json.s(row, "floor").replace("樓", "")));
                area = Json.s(row, "practical_area");
                list.put(row);
            }
            int page = req.getInt("page", 1);
            return Json.ok(new JSONObject()
                    .put("unit_info", new JSONObject().put("room_total", String.valueOf(list.length()))
                            .put("room_sale_total", "0").put("max_floor", String.valueOf(maxFloor)).put("room_area", area))
                    .put("img_all", new JSONArray().put(new JSONObject().put("src", WEB + "/stub-img/h" + Json.s(h, "id") + ".png")
                            .put("thumb", WEB + "/stub-img/h" + Json.s(h, "id") + ".png").put("note", Json.s(h, "name"))))
                    .put("sale_status", saleStates(null))
                    .put("floor", new JSONArray())
                    .put("list", page > 1 ? new JSONArray() : list));
        });

        // One floor plan's page: the plan's block and unit (base_info), its pictures, the sale states with
        // how many of its units each holds, and its units in the states asked for (none asked: all).
        server.route("/Api/newhouse/patternUnitList", req -> {
            JSONObject h = store.find("newhouses", "id", req.get("nh_id"));
            if (h == null) return Json.fail("物件不存在");
            JSONObject first = null;
            JSONArray units = h.optJSONArray("units");
            for (int i = 0; units != null && i < units.length() && first == null; i++) {
                JSONObject u = units.getJSONObject(i);
                if (seatId(units, seatName(Json.s(u, "unit"))).equals(req.get("seat_id"))
                        && (req.get("unit").isEmpty() || req.get("unit").equals(Json.s(u, "floor")))) first = u;
            }
            if (first == null) return Json.fail("格局不存在");
            String img = WEB + "/stub-img/h" + Json.s(h, "id") + ".png";
            List<JSONObject> rows = saleRows(h, req, req.get("sale_status"));
            return Json.ok(new JSONObject()
                    .put("is_western_house", "0")
                    .put("base_info", new JSONObject().put("type", Json.s(first, "rooms").isEmpty() ? "單位" : Json.s(first, "rooms"))
                            .put("seat_name", seatName(Json.s(first, "unit")))
                            .put("unit", Json.s(first, "unit").substring(seatName(Json.s(first, "unit")).length())))
                    .put("img_list", new JSONArray().put(new JSONObject().put("name", "格局圖")
                            .put("img", new JSONArray().put(new JSONObject().put("src", img).put("thumb", img).put("note", Json.s(first, "unit"))))))
                    .put("sale_status", saleStates(saleRows(h, req, "")))
                    .put("list", req.getInt("page", 1) > 1 ? new JSONArray() : new JSONArray(rows)));
        });

        server.route("/Api/newhouse/contactClick", req -> Json.ok(null));
        server.route("/Api/newhouse/callDuration", req -> Json.ok(null));
    }

    private static JSONObject detail(Store store, JSONObject h, JSONObject user) {
        String id = Json.s(h, "id");
        JSONObject region = store.find("regions", "id", Json.s(h, "region"));
        JSONObject section = store.find("sections", "id", Json.s(h, "section"));
        JSONArray units = h.optJSONArray("units");
        JSONArray seats = new JSONArray();
        double minPrice = Double.MAX_VALUE;
        // Floor plans show (in place of the blocks) for a home whose units give their rooms.
        boolean planned = false;
        for (int i = 0; units != null && i < units.length(); i++) {
            JSONObject u = units.getJSONObject(i);
            minPrice = Math.min(minPrice, Json.num(Json.s(u, "price")));
            planned |= !Json.s(u, "rooms").isEmpty();
            String name = Json.s(u, "unit");
            String seatName = name.contains("座") ? name.substring(0, name.indexOf("座") + 1) : name;
            JSONObject seat = null;
            for (int j = 0; j < seats.length(); j++) {
                if (Json.s(seats.getJSONObject(j), "seat_name").equals(seatName)) seat = seats.getJSONObject(j);
            }
            if (seat == null) {
                seat = new JSONObject().put("seat_id", String.valueOf(seats.length() + 1)).put("seat_name", seatName)
                        .put("unit_list", new JSONArray());
                seats.put(seat);
            }
            seat.getJSONArray("unit_list").put(new JSONObject().put("name", name).put("value", Json.s(u, "floor"))
                    .put("area", Json.s(u, "area") + "呎").put("saleable_area", "").put("price", Json.s(u, "price") + "萬")
                    .put("status", Json.s(h, "status").equals("2") ? "在售" : "待售"));
        }
        JSONArray sameArea = new JSONArray();
        for (JSONObject other : store.all("newhouses")) {
            if (other != h && Json.s(other, "region").equals(Json.s(h, "region"))) sameArea.put(listItem(store, other));
        }
        boolean favorite = false;
        for (JSONObject f : store.all("newhouse_favorites")) {
            if (user != null && Json.s(f, "user").equals(Json.s(user, "id")) && Json.s(f, "nh_id").equals(id)) favorite = true;
        }
        String price = minPrice == Double.MAX_VALUE ? "" : String.valueOf((long) minPrice);
        // The layouts the home's units give (their rooms), and the per-foot prices of the units of
        // the new homes in its section (the district of the price bar): lowest, highest, average.
        List<String> rooms = new ArrayList<>();
        for (int i = 0; units != null && i < units.length(); i++) {
            String r = Json.s(units.getJSONObject(i), "rooms");
            if (!r.isEmpty() && !rooms.contains(r)) rooms.add(r);
        }
        double lowest = Double.MAX_VALUE, highest = 0, total = 0, area = 0;
        for (JSONObject other : store.all("newhouses")) {
            JSONArray us = Json.s(other, "section").equals(Json.s(h, "section")) ? other.optJSONArray("units") : null;
            for (int i = 0; us != null && i < us.length(); i++) {
                double p = Json.num(Json.s(us.getJSONObject(i), "price")) * 10000, a = Json.num(Json.s(us.getJSONObject(i), "area"));
                if (a <= 0) continue;
                lowest = Math.min(lowest, p / a);
                highest = Math.max(highest, p / a);
                total += p;
                area += a;
            }
        }
        String[] at = Json.s(store.settings("map_points"), "newhouse:" + id).split(",");
        return new JSONObject()
                .put("id", id)
                .put("name", Json.s(h, "name"))
                .put("subtitle", Json.s(h, "detail_content"))
                .put("sale_status", Json.s(h, "status").equals("2") ? "在售" : "待售")
                .put("sale_status_value", Json.s(h, "status"))
                .put("tags", new JSONArray().put(Json.s(region, "name")))
                .put("price_title", "售價")
                .put("price_value", price)
                .put("price_unit", price.isEmpty() ? "" : "萬起")
                .put("saleable_area", new JSONObject().put("name", "面積").put("value", units == null || units.isEmpty() ? "" : Json.s(units.getJSONObject(0), "area")).put("unit", "呎"))
                .put("unit_count", new JSONObject().put("name", "單位").put("value", String.valueOf(units == null ? 0 : units.length())))
                .put("price_range", new JSONObject().put("name", "售價").put("value", price).put("unit", price.isEmpty() ? "" : "萬起"))
                .put("completion_date", new JSONObject().put("name", "落成").put("value", Json.s(h, "completion_date")))
                .put("layout_info", new JSONObject().put("name", "間隔").put("value", String.join("、", rooms)))
                .put("developer", new JSONObject().put("name", "發展商").put("value", Json.s(h, "developer")))
                .put("total_units", new JSONObject().put("name", "單位總數").put("value", String.valueOf(units == null ? 0 : units.length())))
                .put("address", new JSONObject().put("address", Json.s(h, "address")).put("region_name", Json.s(region, "name"))
                        .put("district_name", Json.s(section, "name")).put("district_id", Json.s(h, "section"))
                        .put("lat", at.length == 2 ? at[0] : "").put("lng", at.length == 2 ? at[1] : ""))
                .put("district_name", Json.s(section, "name"))
                .put("district_min_price", area > 0 ? String.valueOf(Math.round(lowest)) : "")
                .put("district_max_price", area > 0 ? String.valueOf(Math.round(highest)) : "")
                .put("average_price", area > 0 ? String.valueOf(Math.round(total / area)) : "")
                .put("images", new JSONArray().put(new JSONObject().put("name", "相片")
                        .put("img", new JSONArray().put(new JSONObject().put("thumb", WEB + "/stub-img/h" + id + ".png")
                                .put("src", WEB + "/stub-img/h" + id + ".png")))))
                .put("seat_list", seats)
                .put("pattern_list", planned ? layouts(h) : new JSONArray())
                .put("map_image", WEB + "/stub-img/map" + id + ".png")
                .put("same_area", sameArea)
                .put("favorite_status", favorite ? "1" : "0")
                .put("agency_name", Json.s(h, "agency_name"))
                .put("agency_mobile", Json.s(h, "agency_mobile"))
                .put("whatsapp_mobile", Json.s(h, "whatsapp_mobile"))
                .put("contacts", Json.s(h, "contacts"))
                .put("share_content", Json.s(h, "name") + " " + WEB + "/newhouse/detail?id=" + id)
                .put("vr", media(h, "vr", "VR", id))
                .put("video", media(h, "video", "影片", id));
    }

    /** The home's VR tours or videos from the seed (each with its url and title) under the banner tab name; none when it has none. */
    private static JSONObject media(JSONObject h, String key, String name, String id) {
        JSONArray items = h.optJSONArray(key);
        if (items == null) return null;
        JSONArray list = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject m = items.getJSONObject(i);
            list.put(new JSONObject().put("cover", WEB + "/stub-img/h" + id + ".png").put("url", Json.s(m, "url")).put("title", Json.s(m, "title")));
        }
        return new JSONObject().put("name", name).put("list", list);
    }

    /** A home's floor plans: its units grouped by rooms ("單位" when not given), each unit with its block, floor and price. */
    private static JSONArray layouts(JSONObject h) {
        JSONArray layouts = new JSONArray();
        JSONArray units = h.optJSONArray("units");
        for (int i = 0; units != null && i < units.length(); i++) {
            JSONObject u = units.getJSONObject(i);
            String type = Json.s(u, "rooms").isEmpty() ? "單位" : Json.s(u, "rooms");
            JSONObject layout = null;
            for (int j = 0; j < layouts.length(); j++) {
                if (Json.s(layouts.getJSONObject(j), "type").equals(type)) layout = layouts.getJSONObject(j);
            }
            if (layout == null) {
                layout = new JSONObject().put("type", type).put("list", new JSONArray());
                layouts.put(layout);
            }
            String seat = seatName(Json.s(u, "unit"));
            layout.getJSONArray("list").put(new JSONObject().put("name", Json.s(u, "unit")).put("seat_name", seat)
                    .put("seat_id", seatId(units, seat)).put("unit", Json.s(u, "unit")).put("unit_value", Json.s(u, "floor"))
                    .put("status", Json.s(h, "status")).put("sale_status", Json.s(h, "status").equals("2") ? "在售" : "待售")
                    .put("number", "1").put("area", Json.s(u, "area") + "呎").put("price", Json.s(u, "price") + "萬")
                    .put("min_price", Json.s(u, "price")).put("min_area", Json.s(u, "area"))
                    .put("img", WEB + "/stub-img/h" + Json.s(h, "id") + ".png"));
            layout.put("number", String.valueOf(layout.getJSONArray("list").length()));
        }
        return layouts;
    }

    /**
     * The units of one block (seat_id as the detail numbers them), optionally one floor (unit, floor), in the
     * sale states given (none given: all), as the sale lists show them; all on sale ("0") while the home
     * sells, else reserved ("2").
     */
    private static List<JSONObject> saleRows(JSONObject h, PortalServer.Request req, String saleStatus) {
        JSONArray units = h.optJSONArray("units");
        List<JSONObject> rows = new ArrayList<>();
        String status = Json.s(h, "status").equals("2") ? "0" : "2";
        for (int i = 0; units != null && i < units.length(); i++) {
            JSONObject u = units.getJSONObject(i);
            if (!seatId(units, seatName(Json.s(u, "unit"))).equals(req.get("seat_id"))) continue;
            if (!req.get("unit").isEmpty() && !req.get("unit").equals(Json.s(u, "floor"))) continue;
            if (!req.get("floor").isEmpty() && !req.get("floor").equals(Json.s(u, "floor"))) continue;
            if (!saleStatus.isEmpty() && !Arrays.asList(saleStatus.split(",")).contains(status)) continue;
            double price = Json.num(Json.s(u, "price"));
            double size = Json.num(Json.s(u, "area"));
            rows.add(new JSONObject().put("id", Json.s(h, "id") + "-" + i).put("floor", Json.s(u, "floor") + "樓")
                    .put("practical_area", Json.s(u, "area") + "呎").put("price", Json.s(u, "price") + "萬")
                    .put("practical_price", size > 0 ? "$" + Math.round(price * 10000 / size) + "/呎" : "")
                    .put("sub_price", "").put("sub_practical_price", "").put("sale_status", status));
        }
        return rows;
    }

    /** The sale states the filters offer, each with how many of the rows are in it when rows are given. */
    private static JSONArray saleStates(List<JSONObject> rows) {
        JSONArray states = new JSONArray();
        String[][] named = {{"可售", "0"}, {"預留", "2"}, {"已售", "3"}};
        for (String[] n : named) {
            JSONObject state = new JSONObject().put("text", n[0]).put("value", n[1]);
            if (rows != null) {
                int count = 0;
                for (JSONObject r : rows) if (Json.s(r, "sale_status").equals(n[1])) count++;
                state.put("number", String.valueOf(count));
            }
            states.put(state);
        }
        return states;
    }

    /** A unit's block: the part of its name up to "座", or the whole name. */
    private static String seatName(String unit) {
        return unit.contains("座") ? unit.substring(0, unit.indexOf("座") + 1) : unit;
    }

    /** A block's number as the detail gives it: blocks counted in the order their first unit comes. */
    private static String seatId(JSONArray units, String seat) {
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < units.length(); i++) {
            String name = seatName(Json.s(units.getJSONObject(i), "unit"));
            if (!seen.contains(name)) seen.add(name);
        }
        return String.valueOf(seen.indexOf(seat) + 1);
    }

    private static JSONObject newsItem(JSONObject n) {
        return new JSONObject()
                .put("id", Json.s(n, "id"))
                .put("type", "1")
                .put("title", Json.s(n, "title"))
                .put("cover_img", Json.s(n, "cover_img"))
                .put("posttime", Json.s(n, "posttime"))
                .put("browsenum", Json.s(n, "browsenum"))
                .put("cate_id", Json.s(n, "cate_id"))
                .put("detail_url", WEB + "/news/detail/" + Json.s(n, "id"));
    }

    private static JSONObject group(String id, String name, int houses, JSONArray districts) {
        JSONObject g = new JSONObject().put("id", id).put("name", name).put("house_num", String.valueOf(houses));
        return districts == null ? g : g.put("district", districts);
    }

    private static int count(Store store, String field, String value) {
        int n = 0;
        for (JSONObject house : store.all("newhouses")) {
            if (Json.s(house, field).equals(value)) n++;
        }
        return n;
    }

    /** Range codes as the app's filter panels list them; a custom range comes as "min,max". */
    private static boolean matches(PortalServer.Request req, JSONObject unit) {
        double area = Json.num(Json.s(unit, "area"));
        double price = Json.num(Json.s(unit, "price"));
        double perFoot = area > 0 ? price * 10000 / area : 0;
        double floor = Json.num(Json.s(unit, "floor"));
        return inRange(req.get("area"), area, new double[]{0, 300, 500, 800, 1000, 2000})
                && inRange(req.get("price"), price, new double[]{500, 1000, 2000, 5000})
                && inRange(req.get("practical_price"), perFoot, new double[]{10000, 20000, 30000, 40000, 50000})
                && floorMatches(req.get("floor"), floor)
                && letterMatches(req.get("unit"), Json.s(unit, "unit"));
    }

    /** Code 0 or empty is any; code n is the nth band of the bounds (first band below bounds[0]). */
    private static boolean inRange(String value, double v, double[] bounds) {
        if (value.isEmpty() || value.equals("0")) return true;
        if (value.contains(",")) {
            String[] mm = value.split(",", -1);
            double min = mm[0].isEmpty() ? 0 : Json.num(mm[0]);
            double max = mm.length < 2 || mm[1].isEmpty() ? Double.MAX_VALUE : Json.num(mm[1]);
            return v >= min && v <= max;
        }
        int code = (int) Json.num(value);
        double[] b = bounds[0] == 0 ? Arrays.copyOfRange(bounds, 1, bounds.length) : bounds;
        double low = code <= 1 ? 0 : b[Math.min(code - 2, b.length - 1)];
        double high = code - 1 < b.length ? b[code - 1] : Double.MAX_VALUE;
        return v >= low && v < high;
    }

    /** 1 basement, 2 floors 1-10, 3 10-20, 4 20-30, 5 above 30. */
    private static boolean floorMatches(String value, double floor) {
        if (value.isEmpty()) return true;
        switch (value) {
            case "1": return floor < 1;
            case "2": return floor >= 1 && floor < 10;
            case "3": return floor >= 10 && floor < 20;
            case "4": return floor >= 20 && floor < 30;
            case "5": return floor >= 30;
            default: return true;
        }
    }

    /** 1..6 stand for rooms A..F. */
    private static boolean letterMatches(String value, String unitName) {
        if (value.isEmpty()) return true;
        int code = (int) Json.num(value);
        if (code < 1 || code > 6) return true;
        return unitName.contains((char) ('A' + code - 1) + "室");
    }

    /** Tens digit picks floor, price, area or per-foot price; units digit 1 ascending, 2 descending. */
    private static Comparator<JSONObject> order(String orderType) {
        Comparator<JSONObject> by;
        switch (orderType.length() == 2 ? orderType.charAt(0) : ' ') {
            case '1': by = Comparator.comparingDouble(u -> Json.num(Json.s(u, "floor"))); break;
            case '2': by = Comparator.comparingDouble(u -> Json.num(Json.s(u, "price"))); break;
            case '3': by = Comparator.comparingDouble(u -> Json.num(Json.s(u, "area"))); break;
            case '4': by = Comparator.comparingDouble(u -> Json.num(Json.s(u, "price")) / Math.max(1, Json.num(Json.s(u, "area")))); break;
            default: return (a, b) -> 0;
        }
        return orderType.endsWith("2") ? by.reversed() : by;
    }
}
