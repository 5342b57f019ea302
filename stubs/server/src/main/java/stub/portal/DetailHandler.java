// Stand-in for the portal's listing detail API: detail, browse count, favourites, reports, contact
// behaviour records and browse statistics, the places around a listing, the questions and answers
// on a listing (and api.php's iphoneAnswer, the question list's inline question), and an agent's
// showcase of listings; and a listing's page on the portal's web site (also as a deal witness's page).
package stub.portal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths that the listing detail screens call. A listing is found by post_id (or houseId) in the
 * seed's listings; the contacts chosen when it was posted, else its owner (a seed user), are its
 * contacts. Favourites, reports, behaviour records
 * and questions are kept in the store's "favorites", "appeals", "behaviors" and "questions"; browse
 * statistics, owners' chat messages and agents' showcases in "browse_stats", "im_messages" and
 * "showcases".
 */
final class DetailHandler {
    private static final java.util.Map<String, String> WARE_STATUS = java.util.Map.of("1", "2", "2", "4", "3", "3");

    private DetailHandler() {
    }

    static void register(PortalServer server, Store store) {
        server.route("/Api/House/detail", req -> {
            JSONObject h = listing(store, req);
            if (h == null) return Json.fail("物件不存在");
            JSONObject data = detail(store, h);
            // The swipeable detail list asks (isRecommend=1) for up to three open listings of the
            // same type in the same region, as codes, to show after this one.
            if ("1".equals(req.get("isRecommend"))) {
                JSONArray codes = new JSONArray();
                for (JSONObject o : store.all("listings")) {
                    if (codes.length() < 3 && !Json.s(o, "id").equals(Json.s(h, "id")) && "1".equals(Json.s(o, "status"))
                            && Json.s(o, "type").equals(Json.s(h, "type")) && Json.s(o, "region").equals(Json.s(h, "region"))) {
                        codes.put(("1".equals(Json.s(o, "type")) ? "R" : "S") + Json.s(o, "id"));
                    }
                }
                data.put("recommendList", codes);
            }
            return Json.ok(data);
        });

        // A listing's page on the web site, which the app opens after quick publishing and from
        // the home's deal witnesses (rent-detail-N.html, sale-detail-N.html): its title, cover,
        // price and address.
        PortalServer.Route listingPage = req -> {
            JSONObject h = store.find("listings", "id", req.path.replaceAll("\\D+", ""));
            if (h == null) return Json.fail("物件不存在");
            return PortalServer.Reply.page(Json.s(h, "title"), "<img src=\"" + StartHandler.cover(h) + "\"><p id=\"price\">"
                    + Json.s(h, "price") + ("2".equals(Json.s(h, "type")) ? "萬" : "元/月") + "</p><p id=\"address\">"
                    + Json.s(h, "address") + "</p>");
        };
        server.route("/home/house/detail/id/*", listingPage);
        server.route("/rent-detail-*", listingPage);
        server.route("/sale-detail-*", listingPage);

        server.route("/api/house/incBrowseNum", req -> {
            JSONObject h = listing(store, req);
            if (h == null) return Json.fail("物件不存在");
            h.put("browsenum", String.valueOf((long) Json.num(Json.s(h, "browsenum")) + 1));
            return Json.ok(new JSONObject().put("browsenum", Json.s(h, "browsenum")));
        });

        server.route("/Api/User/optFavorite", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            JSONObject h = listing(store, req);
            if (h == null) return Json.fail("物件不存在");
            JSONObject fav = null;
            for (JSONObject f : store.all("favorites")) {
                if (Json.s(f, "user_id").equals(Json.s(user, "id")) && Json.s(f, "post_id").equals(Json.s(h, "id"))) fav = f;
            }
            if ("del".equals(req.get("opt"))) {
                if (fav != null) store.remove("favorites", fav);
            } else if (fav == null) {
                store.insert("favorites", new JSONObject().put("user_id", Json.s(user, "id"))
                        .put("post_id", Json.s(h, "id")).put("type", Json.s(h, "type")).put("time", Store.now()));
            }
            return Json.ok(new JSONObject().put("opt", req.get("opt")));
        });

        server.route("/Api/Appeal/insert", req -> {
            if (req.get("content").isEmpty()) return Json.fail("請輸入內容");
            JSONObject appeal = new JSONObject(req.params).put("time", Store.now());
            appeal.remove("access_token");
            store.insert("appeals", appeal);
            return Json.ok(new JSONObject().put("id", Json.s(appeal, "id")));
        });

        PortalServer.Route record = req -> {
            JSONObject b = new JSONObject(req.params).put("path", req.path).put("time", Store.now());
            store.insert("behaviors", b);
            return Json.ok(new JSONObject());
        };
        server.route("/api/fcmPush/addBehavior", record);
        server.route("/Api/house/addEffectInfo", record);

        // Browse statistics (time on a detail page and its contact taps), kept as sent.
        server.route("/Api/Stats/browse", req -> {
            JSONObject b = new JSONObject(req.params).put("time", Store.now());
            b.remove("access_token");
            store.insert("browse_stats", b);
            return Json.ok(new JSONObject());
        });

        // The owner's automatic chat message to a guest who opened the chat from a listing.
        server.route("/Api/RongCloud/sendCustomMsgFromOwnerToGuest", req -> {
            if (req.get("fromUserId").isEmpty() || req.get("toUserId").isEmpty()) return Json.fail("缺少用戶");
            store.insert("im_messages", new JSONObject().put("from", req.get("fromUserId")).put("to", req.get("toUserId"))
                    .put("type", req.get("type")).put("post_id", req.get("postId")).put("time", Store.now()));
            return Json.ok(new JSONObject());
        });

        // An agent's showcase: the agent's listings of one type in a tab (wareStatus 1 closed,
        // 2 expired, 3 dealt), and putting one of them in the showcase (showCaseID), which opens it.
        server.route("/Api/Stand/wareList", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            String status = WARE_STATUS.getOrDefault(req.get("wareStatus"), "2");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject h : store.all("listings")) {
                if (!Json.s(h, "owner").equals(Json.s(user, "id")) || !Json.s(h, "status").equals(status)) continue;
                if (!req.get("type").isEmpty() && !Json.s(h, "type").equals(req.get("type"))) continue;
                JSONArray photos = h.optJSONArray("photos");
                out.add(new JSONObject().put("houseid", Json.s(h, "id")).put("title", Json.s(h, "title"))
                        .put("price", Json.s(h, "price")).put("area", Json.s(h, "area")).put("address", Json.s(h, "address"))
                        .put("isvip", Json.s(h, "isvip")).put("ownerid", Json.s(h, "owner"))
                        .put("cover_src", photos == null || photos.length() == 0 ? "" : photos.getString(0)));
            }
            int page = Math.max(1, req.getInt("page", 1));
            return Json.ok(Json.page(out, page, 10));
        });
        server.route("/Api/Stand/updateWareStatus", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            JSONObject h = store.find("listings", "id", req.get("houseId").replaceAll("^[RSrs]", ""));
            if (h == null || !Json.s(h, "owner").equals(Json.s(user, "id"))) return Json.fail("物件不存在");
            if (req.get("showCaseID").isEmpty()) return Json.fail("展示位不存在");
            putInShowcase(store, req.get("showCaseID"), h, user);
            // The chosen listing (closed, expired or dealt) is open again while it stands in the slot.
            h.put("status", "1");
            return Json.ok(new JSONObject().put("has_auto_update", "0"));
        });

        // Places around a listing (its surroundings map): the seed's places of one type within the
        // radius of the location, nearest first, as the map search's nearby answer gives them.
        server.route("/Api/Map/wareAboutInfo", req -> {
            String[] location = req.get("location").split(",");
            if (location.length != 2) return Json.fail("缺少位置");
            double lat = Json.num(location[0]);
            double lng = Json.num(location[1]);
            double radius = req.get("radius").isEmpty() ? 800 : Json.num(req.get("radius"));
            List<JSONObject> items = new ArrayList<>();
            List<Double> metres = new ArrayList<>();
            for (JSONObject place : store.all("places")) {
                if (!req.get("types").isEmpty() && !req.get("types").equals(Json.s(place, "type"))) continue;
                double m = MapsHandler.distance(lat, lng, Json.num(Json.s(place, "lat")), Json.num(Json.s(place, "lng")));
                if (m > radius) continue;
                int at = 0;
                while (at < metres.size() && metres.get(at) <= m) at++;
                metres.add(at, m);
                items.add(at, new JSONObject().put("title", Json.s(place, "title")).put("lat", Json.s(place, "lat"))
                        .put("lng", Json.s(place, "lng")).put("peripheral_distance", Math.round(m) + "m"));
            }
            return Json.ok(new JSONObject().put("items", items));
        });

        // Questions on one listing (detail page), or the user's own questions/answers (msg).
        server.route("/Api/Question/getAjaxQsInfo", req -> questions(store, req, false));
        server.route("/Api/Question/getQsList", req -> askedListings(store, req));
        // cate=question: the user's own questions; cate=answer: the questions on the user's listing.
        server.route("/Api/Question/msg", req -> questions(store, req, !"answer".equals(req.get("cate"))));

        PortalServer.Route add = req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            String content = req.get("content");
            if (content.isEmpty()) return Json.fail("請輸入內容");
            String parent = req.get("pComment_id");
            if (!parent.isEmpty()) {
                // A reply to a question: stored as that question's answer.
                JSONObject q = store.find("questions", "id", parent);
                if (q == null) return Json.fail("提問不存在");
                q.put("reply_content", content).put("is_reply", "1");
                return Json.ok(new JSONObject().put("items", new JSONArray().put(item(q))));
            }
            JSONObject h = listing(store, req);
            if (h == null) return Json.fail("物件不存在");
            JSONObject q = store.insert("questions", new JSONObject().put("post_id", Json.s(h, "id"))
                    .put("type", Json.s(h, "type")).put("user_id", Json.s(user, "id")).put("content", content)
                    .put("is_privacy", req.get("is_privacy").isEmpty() ? "0" : req.get("is_privacy"))
                    .put("reply_content", "").put("is_reply", "0").put("posttime", Store.now()));
            return Json.ok(new JSONObject().put("items", new JSONArray().put(item(q))));
        };
        server.route("/Api/Question/doCommentAdd", add);
        server.route("/Api/Question/doCommentReply", add);
        ApiPhp.action(server, "iphoneAnswer", add);

        // The listing's owner edits the answer to a question.
        server.route("/Api/Question/doCommentMdy", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            JSONObject q = store.find("questions", "id", req.get("pComment_id"));
            if (q == null || !ownsListing(store, user, q)) return Json.fail("提問不存在");
            if (req.get("content").isEmpty()) return Json.fail("請輸入內容");
            q.put("reply_content", req.get("content")).put("is_reply", "1");
            if (!req.get("is_privacy").isEmpty()) q.put("is_privacy", req.get("is_privacy"));
            return Json.ok(new JSONObject().put("items", new JSONArray().put(item(q))));
        });

        server.route("/Api/Question/delComments", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            JSONObject q = store.find("questions", "id", req.get("pComment_id"));
            // The one who asked it, or the listing's owner.
            if (q == null || !Json.s(q, "user_id").equals(Json.s(user, "id")) && !ownsListing(store, user, q)) {
                return Json.fail("提問不存在");
            }
            store.remove("questions", q);
            return Json.ok(new JSONObject().put("msg", ""));
        });
    }

    private static JSONObject listing(Store store, PortalServer.Request req) {
        for (String key : new String[] {"post_id", "houseId", "id"}) {
            String v = req.get(key).replaceAll("^[RSrs]", "");
            if (!v.isEmpty()) {
                JSONObject h = store.find("listings", "id", v);
                if (h != null) return h;
            }
        }
        return null;
    }

    private static boolean ownsListing(Store store, JSONObject user, JSONObject question) {
        JSONObject h = store.find("listings", "id", Json.s(question, "post_id"));
        return h != null && Json.s(h, "owner").equals(Json.s(user, "id"));
    }

    private static Object questions(Store store, PortalServer.Request req, boolean mine) {
        List<JSONObject> out = new ArrayList<>();
        String owner = "";
        JSONObject user = store.userByToken(req.get("access_token"));
        if (mine) {
            if (user == null) return Json.fail("請先登入");
            for (JSONObject q : store.all("questions")) {
                if (Json.s(q, "user_id").equals(Json.s(user, "id"))) out.add(item(q));
            }
        } else {
            JSONObject h = listing(store, req);
            if (h == null) return Json.fail("物件不存在");
            owner = Json.s(h, "owner");
            for (JSONObject q : store.all("questions")) {
                if (!Json.s(q, "post_id").equals(Json.s(h, "id"))) continue;
                // A private question is shown only to the one who asked it and to the owner.
                boolean own = user != null && (Json.s(q, "user_id").equals(Json.s(user, "id")) || owner.equals(Json.s(user, "id")));
                if ("1".equals(Json.s(q, "is_privacy")) && !own) continue;
                out.add(item(q));
            }
        }
        out.sort((a, b) -> Json.s(b, "ask_posttime").compareTo(Json.s(a, "ask_posttime")));
        int page = req.getInt("pageIndex", req.getInt("p", 1));
        return Json.ok(Json.page(out, page, 10).put("owner_id", owner));
    }

    /**
     * The signed-in user's question lists, one row per listing, newest question first: cate=question
     * the listings the user asked about (num_unread: those of the user's questions answered),
     * cate=answer the user's own listings that were asked about (num_unread: questions not answered).
     */
    private static Object askedListings(Store store, PortalServer.Request req) {
        JSONObject user = store.userByToken(req.get("access_token"));
        if (user == null) return Json.fail("請先登入");
        boolean answers = "answer".equals(req.get("cate"));
        List<JSONObject> questions = new ArrayList<>(store.all("questions"));
        questions.sort((a, b) -> Json.s(b, "posttime").compareTo(Json.s(a, "posttime")));
        java.util.Map<String, JSONObject> rows = new java.util.LinkedHashMap<>();
        for (JSONObject q : questions) {
            JSONObject h = store.find("listings", "id", Json.s(q, "post_id"));
            if (h == null || !Json.s(user, "id").equals(answers ? Json.s(h, "owner") : Json.s(q, "user_id"))) continue;
            JSONObject row = rows.get(Json.s(h, "id"));
            if (row == null) {
                JSONArray photos = h.optJSONArray("photos");
                row = new JSONObject().put("houseid", ("1".equals(Json.s(h, "type")) ? "R" : "S") + Json.s(h, "id"))
                        .put("title", Json.s(h, "title")).put("price", Json.s(h, "price")).put("area", Json.s(h, "area"))
                        .put("address", Json.s(h, "address")).put("posttime", Json.s(q, "posttime")).put("num_unread", "0")
                        .put("cover_src", photos == null || photos.length() == 0 ? "" : photos.getString(0));
                rows.put(Json.s(h, "id"), row);
            }
            if (answers != "1".equals(Json.s(q, "is_reply"))) {
                row.put("num_unread", String.valueOf(Integer.parseInt(Json.s(row, "num_unread")) + 1));
            }
        }
        return Json.ok(Json.page(new ArrayList<>(rows.values()), req.getInt("p", 1), 10));
    }

    private static JSONObject item(JSONObject q) {
        return new JSONObject().put("ask_id", Json.s(q, "id")).put("user_id", Json.s(q, "user_id"))
                .put("ask_content", Json.s(q, "content")).put("ask_posttime", Json.s(q, "posttime"))
                .put("is_privacy", Json.s(q, "is_privacy")).put("is_reply", Json.s(q, "is_reply"))
                .put("reply_content", Json.s(q, "reply_content"))
                .put("question", Json.s(q, "content")).put("answer", Json.s(q, "reply_content"))
                .put("posttime", Json.s(q, "posttime"));
    }

    /** Puts the user's listing h in the showcase (ad slot) of that id. */
    static void putInShowcase(Store store, String showcaseId, JSONObject h, JSONObject user) {
        JSONObject showcase = store.find("showcases", "showcase_id", showcaseId);
        if (showcase == null) showcase = store.insert("showcases", new JSONObject().put("showcase_id", showcaseId));
        showcase.put("post_id", Json.s(h, "id")).put("type", Json.s(h, "type")).put("user_id", Json.s(user, "id"));
    }

    /** One of the detail's display fields: its label (name) and its text. */
    private static JSONObject field(String name, String text) {
        return new JSONObject().put("name", name).put("text", text);
    }

    /** The detail answer's data: the fields the detail screens read. */
    private static JSONObject detail(Store store, JSONObject h) {
        JSONObject owner = store.find("users", "id", Json.s(h, "owner"));
        String code = ("1".equals(Json.s(h, "type")) ? "R" : "S") + Json.s(h, "id");
        String priceUnit = "1".equals(Json.s(h, "type")) ? "元/月" : "萬";
        JSONArray photos = h.optJSONArray("photos") == null ? new JSONArray() : h.optJSONArray("photos");
        JSONArray maxphoto = new JSONArray();
        for (int i = 0; i < photos.length(); i++) maxphoto.put(photos.getString(i));
        String cover = photos.length() > 0 ? photos.getString(0) : "";
        // The contacts the poster chose for the listing, else the owner's account; whatsapp and
        // hide_mobile are flags ("1" / "0"), a WhatsApp contact is reached at its mobile (the
        // owner at the account's WhatsApp number).
        JSONArray agents = new JSONArray();
        JSONArray chosen = PublishHandler.contacts(h);
        if (chosen.isEmpty() && owner != null) {
            String wa = Json.s(owner, "whatsapp");
            chosen.put(new JSONObject().put("id", Json.s(owner, "id"))
                    .put("agent_name", Json.s(owner, "link_man").isEmpty() ? Json.s(owner, "username") : Json.s(owner, "link_man"))
                    .put("sex", Json.s(owner, "sex")).put("mobile", Json.s(owner, "mobile")).put("whatsapp_mobile", wa)
                    .put("email", Json.s(owner, "email")).put("whatsapp", wa.isEmpty() ? "0" : "1").put("hide_mobile", "0"));
        }
        for (int i = 0; owner != null && i < chosen.length(); i++) {
            JSONObject c = chosen.getJSONObject(i);
            String name = Json.s(c, "agent_name");
            agents.put(new JSONObject().put("id", Json.s(c, "id")).put("show_name_txt", name).put("agent_name", name)
                    .put("sex", Json.s(c, "sex")).put("mobile", Json.s(c, "mobile")).put("hide_mobile", Json.s(c, "hide_mobile"))
                    .put("email", Json.s(c, "email")).put("whatsapp", Json.s(c, "whatsapp"))
                    .put("whatsappUrl", "1".equals(Json.s(c, "whatsapp")) ? "https://wa.me/" + c.optString("whatsapp_mobile", Json.s(c, "mobile")) : "")
                    .put("avatar", Json.s(owner, "avatar")).put("rc_uid", "u" + Json.s(owner, "id")).put("rc_name", name)
                    // The English detail names the contact's chat user as user_id/im_name, with im "1".
                    .put("user_id", "u" + Json.s(owner, "id")).put("im_name", name).put("im", "1")
                    .put("house_type_txt", "1".equals(Json.s(owner, "role")) ? "屋主" : "代理"));
        }
        boolean off = !"1".equals(Json.s(h, "status"));
        // The listing's place on the map: its estate's point, else its section's.
        String estateId = Json.s(h, "estate");
        String[] at = Json.s(store.settings("map_points"),
                estateId.isEmpty() ? "section:" + Json.s(h, "section") : "estate:" + estateId).split(",");
        String lat = at.length == 2 ? at[0] : "";
        String lng = at.length == 2 ? at[1] : "";
        // Its estate's deal prices (type 4, as the deal data screens take a place): the latest
        // month's average price a foot, its change on the month before and the monthly chart.
        List<JSONObject> deals = estateId.isEmpty() ? List.of() : DataChannelHandler.deals(store, "4", estateId);
        JSONObject baseInfo = null;
        JSONObject dealMarket = null;
        JSONObject estateField = field("", "");
        if (!deals.isEmpty()) {
            baseInfo = DataChannelHandler.baseInfo(store, "4", estateId, deals);
            baseInfo.put("datetime", Json.s(baseInfo, "month") + "實用呎價：$").put("price_unit", "/呎")
                    .put("rate", String.format("%.1f%%", Math.abs(DataChannelHandler.rate(deals))))
                    .put("updatetime", Json.s(DataChannelHandler.latestFirst(deals).get(0), "deal_date"));
            dealMarket = DataChannelHandler.chart(store, "4", estateId, deals);
            estateField = field("屋苑", Json.s(baseInfo, "name_text"));
        }
        JSONObject rong = new JSONObject().put("houseId", code).put("title", Json.s(h, "title"))
                .put("address", Json.s(h, "address")).put("price", Json.s(h, "price")).put("price_unit", priceUnit)
                .put("icon", cover).put("linkUrl", "").put("note", "");
        return new JSONObject()
                .put("prev_id", "").put("next_id", "")
                .put("user_id", Json.s(h, "owner"))
                .put("rc_uid", owner == null ? "" : "u" + Json.s(owner, "id"))
                .put("rc_name", owner == null ? "" : Json.s(owner, "username"))
                .put("lat", lat).put("lng", lng)
                .put("map_icon", lat.isEmpty() ? "" : "https://www.property-portal.example/stub-img/map-" + code + ".png")
                .put("is_off_shelf", off ? "1" : "0").put("isDeal", deals.isEmpty() ? "0" : "1").put("linkrole", owner == null ? "" : Json.s(owner, "role"))
                .put("cooperation_tag", "").put("visitorPath", "/detail/" + code).put("whats_app_remind_time", "")
                // houseInfo's price and area, with their units as the lists send them (a sale price
                // in 萬), are what the app's favourites and records keep.
                .put("houseInfo", new JSONObject().put("houseid", code).put("title", Json.s(h, "title"))
                        .put("price", Json.s(h, "price") + ("2".equals(Json.s(h, "type")) ? "萬" : "")).put("area", Json.s(h, "area") + "呎")
                        .put("address", Json.s(h, "address")).put("cover_src", cover).put("detail_url", StartHandler.detailUrl(h)))
                .put("baseInfo", baseInfo).put("dealMarket", dealMarket)
                .put("photos", new JSONObject().put("maxphoto", maxphoto)).put("hasimg", maxphoto.length() > 0 ? "1" : "0")
                .put("files", new JSONObject().put("ratio", "").put("rongCloudMsg", "")
                        .put("is_house_expired", new JSONObject().put("value", off ? "1" : "0"))
                        .put("title", field("標題", Json.s(h, "title")))
                        .put("refreshtime", field("更新時間", Json.s(h, "posttime")))
                        .put("browseNum", field("瀏覽次數", Json.s(h, "browsenum")))
                        .put("price", field("1".equals(Json.s(h, "type")) ? "租金" : "售價", priceUnit).put("value", Json.s(h, "price")))
                        // The price the detail's head shows over the estate once the page scrolls.
                        .put("priceAddressStr", field("", Json.s(h, "price") + priceUnit))
                        .put("remark", field("房屋介紹", Json.s(h, "description")))
                        .put("start_time", field("刊登時間", Json.s(h, "posttime")))
                        .put("property_num", field("物業編號", code))
                        .put("company_num", field("", ""))
                        .put("area", field("實用面積", Json.s(h, "area") + "呎"))
                        .put("room", field("間隔", Json.s(h, "room")))
                        .put("address", field("地址", Json.s(h, "address")))
                        .put("addressStr", estateField))
                // Which display fields each of the detail's info blocks lists, in order.
                .put("blocks", new JSONObject().put("maindesc", new JSONArray().put("area").put("room"))
                        .put("maindesc_single", new JSONArray().put("address"))
                        .put("maindesc_en_one", new JSONArray().put("area").put("room"))
                        .put("maindesc_en_two", new JSONArray().put("address")))
                .put("agentList", agents).put("rongCloud", rong)
                // The browse record's "type" is the text the record's row shows in its area's place.
                .put("browse_record_data", new JSONObject().put("title", Json.s(h, "title")).put("type", Json.s(h, "area") + "呎")
                        .put("price", Json.s(h, "price")).put("unit", priceUnit).put("address", Json.s(h, "address"))
                        .put("chi_price", "").put("img", cover).put("tag_arr", h.optJSONArray("tags") == null ? new JSONArray() : h.optJSONArray("tags")));
    }
}
