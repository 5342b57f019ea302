// Stand-in for the portal's deal-data API (estate search, price index, area averages, deal records,
// unit deals, estate overview, valuation), the same-price listings of the loan calculator and the
// business-zone lists; and a place's deal data page on the web site.
package stub.portal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Deals are the seed's "deals" (one per unit sale: estate, block, floor, unit, areas, price in
 * 萬, date); estates, regions and sections give the places. A place is named by type and id: 1 all
 * of Hong Kong, 2 a region, 3 a section, 4 an estate. Prices per square foot are worked out from
 * the deals. Valuations the app asks for are kept in "valuations", votes in "valuation_votes".
 */
final class DataChannelHandler {
    private DataChannelHandler() {
    }

    static void register(PortalServer server, Store store) {
        server.route("/Api/dealData/getSearchKeyWords", req -> {
            String kw = req.get("keywords").replace('+', ' ').trim().toLowerCase();
            JSONArray items = new JSONArray();
            if (!kw.isEmpty()) {
                for (JSONObject e : store.all("estates")) {
                    JSONObject meta = meta(store, e);
                    String hay = (Json.s(e, "name") + " " + Json.s(meta, "name_eng") + " " + Json.s(e, "address")).toLowerCase();
                    if (hay.contains(kw)) items.put(estateInfo(store, e));
                }
            }
            return Json.ok(new JSONObject().put("items", items));
        });

        server.route("/Api/dealData/index", req -> {
            String type = req.get("type").isEmpty() ? "1" : req.get("type");
            String id = req.get("id");
            List<JSONObject> deals = deals(store, type, id);
            if (!"1".equals(type) && name(store, type, id).isEmpty()) return Json.fail("找不到此地點");
            JSONObject data = new JSONObject();
            data.put("baseInfo", baseInfo(store, type, id, deals));
            data.put("marketChart", chart(store, type, id, deals));
            data.put("area_p_id", "4".equals(type) ? id : "");
            data.put("avgPriceList", new JSONObject().put("data", children(store, type, id)));
            List<JSONObject> ranked = rankedEstates(store, type, id);
            JSONArray top = new JSONArray();
            JSONArray bottom = new JSONArray();
            for (JSONObject r : ranked) if (Json.num(Json.s(r, "rate")) >= 0) top.put(r);
            for (int i = ranked.size() - 1; i >= 0; i--) if (Json.num(Json.s(ranked.get(i), "rate")) < 0) bottom.put(ranked.get(i));
            data.put("topPriceList", new JSONObject().put("data", top));
            data.put("bottomPriceList", new JSONObject().put("data", bottom));
            data.put("latestDealList", new JSONObject().put("data", records(store, latestFirst(deals), 0, 5)));
            return Json.ok(data);
        });

        // The place's deal data page, which the price screen's share links to: the latest month's
        // average price a foot, its change, and the five latest deals.
        server.route("/home/dealData/dealdata", req -> {
            String type = req.get("type").isEmpty() ? "1" : req.get("type");
            List<JSONObject> deals = deals(store, type, req.get("id"));
            JSONObject base = baseInfo(store, type, req.get("id"), deals);
            if (Json.s(base, "name_text").isEmpty()) return Json.fail("找不到此地點");
            StringBuilder body = new StringBuilder("<p id=\"price\">" + Json.s(base, "month") + "實用呎價 $"
                    + Json.s(base, "use_price") + "（" + Json.s(base, "rate") + "）</p><ul id=\"deals\">");
            JSONArray rows = records(store, latestFirst(deals), 0, 5);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                body.append("<li>").append(Json.s(r, "deal_date")).append(" ").append(Json.s(r, "community_name"))
                        .append(Json.s(r, "block")).append(Json.s(r, "floor")).append("樓").append(Json.s(r, "unit")).append("室 ")
                        .append(Json.s(r, "use_area")).append("呎 ").append(Json.s(r, "price")).append("萬 ")
                        .append(Json.s(r, "use_price")).append("</li>");
            }
            return PortalServer.Reply.page(Json.s(base, "name_text") + "成交行情", body + "</ul>");
        });

        server.route("/Api/dealData/getAreaMonthPriceList", req -> {
            String type = req.get("type").isEmpty() ? "1" : req.get("type");
            String id = req.get("id");
            JSONArray all = children(store, type, id);
            int page = Math.max(1, req.getInt("page", 1));
            JSONArray rows = new JSONArray();
            for (int i = (page - 1) * 20; i < Math.min(all.length(), page * 20); i++) rows.put(all.get(i));
            return Json.ok(new JSONObject().put("page_title", name(store, type, id) + "各區吋價")
                    .put("records", String.valueOf(all.length())).put("data", rows));
        });

        server.route("/Api/dealData/getLatestDealList", req -> {
            String type = req.get("type");
            String id = req.get("id");
            List<JSONObject> deals;
            if ("unit".equals(type)) {
                // One unit's history: every deal of the same block, floor and unit.
                JSONObject d = store.find("deals", "id", id);
                deals = new ArrayList<>();
                if (d != null) {
                    for (JSONObject o : store.all("deals")) {
                        if (Json.s(o, "block").equals(Json.s(d, "block")) && Json.s(o, "floor").equals(Json.s(d, "floor"))
                                && Json.s(o, "unit").equals(Json.s(d, "unit"))) deals.add(o);
                    }
                }
            } else {
                deals = deals(store, type.isEmpty() ? "1" : type, id);
            }
            deals = latestFirst(deals);
            int page = Math.max(1, req.getInt("page", 1));
            return Json.ok(new JSONObject().put("records", String.valueOf(deals.size()))
                    .put("data", records(store, deals, (page - 1) * 20, 20)));
        });

        server.route("/Api/dealData/unitDealList", req -> {
            JSONObject estate = store.find("estates", "id", req.get("cid"));
            if (estate == null) return Json.fail("找不到此屋苑");
            String cid = Json.s(estate, "id");
            Map<String, JSONArray> byPhase = new LinkedHashMap<>();
            JSONObject chosen = null;
            for (JSONObject b : store.all("deal_blocks")) {
                if (!cid.equals(Json.s(b, "estate"))) continue;
                byPhase.computeIfAbsent(Json.s(b, "phase_name"), k -> new JSONArray()).put(new JSONObject(b.toMap()));
                if (chosen == null || Json.s(b, "id").equals(req.get("bid"))) chosen = b;
            }
            JSONObject blockArr = new JSONObject();
            byPhase.forEach(blockArr::put);
            return Json.ok(new JSONObject().put("phase_arr", new JSONArray(byPhase.keySet()))
                    .put("block_arr", blockArr).put("units", unitGrid(store, chosen)));
        });

        server.route("/Api/community/commDetail", req -> {
            JSONObject e = store.find("estates", "id", req.get("cid"));
            if (e == null) return Json.fail("找不到此屋苑");
            return Json.ok(overview(store, e));
        });

        server.route("/Api/dealData/getBlockList", req -> {
            Map<String, JSONArray> byPhase = new LinkedHashMap<>();
            for (JSONObject b : store.all("deal_blocks")) {
                if (!req.get("cid").equals(Json.s(b, "estate"))) continue;
                byPhase.computeIfAbsent(Json.s(b, "phase_name"), k -> new JSONArray())
                        .put(new JSONObject().put("id", Json.s(b, "id")).put("name", Json.s(b, "name")));
            }
            if (byPhase.isEmpty()) return Json.fail("沒有座數資料");
            return Json.ok(new JSONObject().put("phase_arr", new JSONArray(byPhase.keySet()))
                    .put("block_arr", new JSONArray(byPhase.values())));
        });

        server.route("/Api/dealData/getFloorsUnits", req -> {
            JSONObject b = store.find("deal_blocks", "id", req.get("bid"));
            if (b == null) return Json.fail("找不到此座數");
            TreeMap<Integer, Map<String, JSONObject>> grid = grid(store, b);
            List<String> rooms = rooms(store, b);
            JSONArray floors = new JSONArray();
            JSONArray units = new JSONArray();
            for (Map.Entry<Integer, Map<String, JSONObject>> f : grid.descendingMap().entrySet()) {
                floors.put(String.valueOf(f.getKey()));
                JSONArray row = new JSONArray();
                for (String room : rooms) {
                    JSONObject d = f.getValue().get(room);
                    JSONObject u = new JSONObject().put("id", d == null ? "" : Json.s(d, "id")).put("name", room).put("value", room);
                    if (d != null) u.put("use_area", Json.s(d, "use_area")).put("build_area", Json.s(d, "build_area"));
                    row.put(u);
                }
                units.put(row);
            }
            return Json.ok(new JSONObject().put("floor_arr", floors).put("room_arr", new JSONArray(rooms)).put("units_arr", units));
        });

        server.route("/Api/dealData/housingValuation", req -> {
            JSONObject b = store.find("deal_blocks", "id", req.get("bid"));
            double useArea = Json.num(req.get("use_area"));
            if (b == null || useArea <= 0) return Json.fail("請填寫完整資料");
            JSONObject v = new JSONObject().put("estate", Json.s(b, "estate")).put("block", Json.s(b, "id"))
                    .put("use_area", req.get("use_area")).put("build_area", req.get("build_area"))
                    .put("direction", req.get("direction")).put("unit_deal", req.get("fid"))
                    .put("user_id", req.get("user_id")).put("time", Store.now());
            store.insert("valuations", v);
            return Json.ok(new JSONObject().put("id", Json.s(v, "id")));
        });

        server.route("/Api/dealData/getHousingValuation", req -> {
            JSONObject v = store.find("valuations", "id", req.get("id"));
            if (v == null) return Json.fail("找不到估價");
            JSONObject e = store.find("estates", "id", Json.s(v, "estate"));
            JSONObject b = store.find("deal_blocks", "id", Json.s(v, "block"));
            List<JSONObject> deals = deals(store, "4", Json.s(e, "id"));
            long usePrice = Math.round(avgPrice(deals));
            long total = Math.round(usePrice * Json.num(Json.s(v, "use_area")) / 10000);
            JSONObject data = overview(store, e);
            data.put("name", Json.s(e, "name"));
            data.put("valuation_result", new JSONObject()
                    .put("blockText", Json.s(b, "phase_name") + Json.s(b, "name"))
                    .put("use_area", Json.s(v, "use_area"))
                    .put("total_price", total + "萬")
                    .put("use_price", "實用呎價 $" + usePrice));
            data.put("latestDealList", new JSONObject().put("data", records(store, latestFirst(deals), 0, 5)));
            return Json.ok(data);
        });

        server.route("/Api/dealData/voteHousingValuation", req -> {
            if (store.find("valuations", "id", req.get("id")) == null) return Json.fail("找不到估價");
            store.insert("valuation_votes", new JSONObject(req.params).put("time", Store.now()));
            return Json.ok(new JSONObject().put("msg", "謝謝您的評價"));
        });

        server.route("/Api/House/samePriceRecom", req -> {
            // The price is in 萬; sale listings (type 2) priced within a fifth of it, closest first.
            double price = Json.num(req.get("price")) * 10000;
            List<JSONObject> hits = new ArrayList<>();
            for (JSONObject h : store.all("listings")) {
                if (!"1".equals(Json.s(h, "status")) || !"2".equals(Json.s(h, "type"))) continue;
                if (Math.abs(Json.num(Json.s(h, "price")) * 10000 - price) <= price * 0.2) hits.add(h);
            }
            hits.sort((a, c) -> Double.compare(Math.abs(Json.num(Json.s(a, "price")) * 10000 - price),
                    Math.abs(Json.num(Json.s(c, "price")) * 10000 - price)));
            JSONArray items = new JSONArray();
            for (JSONObject h : hits) items.put(StartHandler.listItem(store, h));
            return Json.ok(new JSONObject().put("items", items).put("records", String.valueOf(items.length())));
        });

        // ---- business zone: estates open for business, the agent's followed and joined estates and
        // the orders that reached the agent ("business_estates", "business_follows", "business_joins",
        // "business_orders").

        server.route("/Api/Business/zoneList", req -> {
            String kw = req.get("keywords").trim();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject z : store.all("business_estates")) {
                JSONObject e = store.find("estates", "id", Json.s(z, "estate"));
                if (e == null) continue;
                String hay = Json.s(e, "name") + " " + Json.s(e, "address") + " " + name(store, "2", Json.s(e, "region"));
                if (kw.isEmpty() || hay.contains(kw)) rows.add(businessEstate(store, z, e));
            }
            return businessPage(rows, "estate_list", req.getInt("page", 1));
        });

        server.route("/Api/Business/attentionList", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return Json.fail("請先登入");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : store.all("business_follows")) {
                if (!Json.s(user, "id").equals(Json.s(f, "user"))) continue;
                JSONObject z = store.find("business_estates", "estate", Json.s(f, "estate"));
                JSONObject e = store.find("estates", "id", Json.s(f, "estate"));
                if (z != null && e != null) rows.add(businessEstate(store, z, e));
            }
            return businessPage(rows, "estate_collect_list", req.getInt("page", 1));
        });

        server.route("/Api/Business/partakeList", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return Json.fail("請先登入");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject j : store.all("business_joins")) {
                if (!Json.s(user, "id").equals(Json.s(j, "user"))) continue;
                JSONObject z = store.find("business_estates", "estate", Json.s(j, "estate"));
                JSONObject e = store.find("estates", "id", Json.s(j, "estate"));
                if (z == null || e == null) continue;
                // The rank is the place of this offer among the estate's offers, highest first.
                int rank = 1;
                for (JSONObject o : store.all("business_joins")) {
                    if (Json.s(o, "estate").equals(Json.s(j, "estate"))
                            && Json.num(Json.s(o, "offer_price")) > Json.num(Json.s(j, "offer_price"))) rank++;
                }
                rows.add(businessEstate(store, z, e).put("offer_price", "我的出價 $" + Json.s(j, "offer_price"))
                        .put("rank", "排名第" + rank));
            }
            return businessPage(rows, "estate_join_list", req.getInt("page", 1));
        });

        server.route("/Api/Business/delAttention", req -> removeOwn(store, req, "business_follows", "已取消關注"));

        server.route("/Api/Business/delPartake", req -> removeOwn(store, req, "business_joins", "已退出"));

        server.route("/Api/Business/orderList", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return Json.fail("請先登入");
            String estateId = req.get("estate_id");
            JSONArray estates = new JSONArray();
            Map<String, JSONArray> byChannel = new LinkedHashMap<>();
            for (String c : new String[]{"phone", "whatapp", "im"}) byChannel.put(c, new JSONArray());
            List<String> seen = new ArrayList<>();
            for (JSONObject o : store.all("business_orders")) {
                if (!Json.s(user, "id").equals(Json.s(o, "user"))) continue;
                JSONObject e = store.find("estates", "id", Json.s(o, "estate"));
                if (e == null) continue;
                JSONObject row = new JSONObject().put("estate_id", Json.s(e, "id")).put("order_id", Json.s(o, "id"))
                        .put("estate_name", Json.s(e, "name")).put("area_address", name(store, "2", Json.s(e, "region")))
                        .put("consume_point", "消耗" + Json.s(o, "consume_point") + "點").put("user_unique_from", Json.s(o, "user_from"))
                        .put("posttime", Json.s(o, "posttime")).put("status_txt", Json.s(o, "status_txt"));
                if (!seen.contains(Json.s(e, "id"))) {
                    seen.add(Json.s(e, "id"));
                    estates.put(new JSONObject(row.toMap()));
                }
                if (!estateId.isEmpty() && !estateId.equals(Json.s(e, "id"))) continue;
                String channel = "whatsapp".equals(Json.s(o, "channel")) ? "whatapp" : Json.s(o, "channel");
                if (byChannel.containsKey(channel)) byChannel.get(channel).put(row);
            }
            JSONObject data = new JSONObject().put("estate_list", estates);
            byChannel.forEach((c, list) -> data.put("estate_order_list_" + c, list));
            return Json.ok(data);
        });
    }

    // ---- business zone

    static JSONObject businessEstate(Store store, JSONObject zone, JSONObject e) {
        String id = Json.s(e, "id");
        int orders = 0;
        int joins = 0;
        for (JSONObject o : store.all("business_orders")) if (id.equals(Json.s(o, "estate"))) orders++;
        for (JSONObject j : store.all("business_joins")) if (id.equals(Json.s(j, "estate"))) joins++;
        return new JSONObject().put("estate_id", id).put("estate_name", Json.s(e, "name"))
                .put("area_address", name(store, "2", Json.s(e, "region"))).put("cover", Json.s(zone, "cover"))
                .put("business_count", String.valueOf(orders)).put("join_count", String.valueOf(joins))
                .put("level_price", Json.s(zone, "level_price"));
    }

    static JSONObject businessPage(List<JSONObject> rows, String key, int page) {
        int p = Math.max(page, 1);
        JSONArray list = new JSONArray();
        for (int i = (p - 1) * 20; i < Math.min(rows.size(), p * 20); i++) list.put(rows.get(i));
        return Json.ok(new JSONObject().put("total_records", String.valueOf(rows.size())).put(key, list));
    }

    /** Drops the signed-in user's row of the collection for the estate. */
    static JSONObject removeOwn(Store store, PortalServer.Request req, String collection, String msg) {
        JSONObject user = AccountHandler.signedIn(store, req);
        if (user == null) return Json.fail("請先登入");
        for (JSONObject o : store.all(collection)) {
            if (Json.s(user, "id").equals(Json.s(o, "user")) && req.get("estate_id").equals(Json.s(o, "estate"))) {
                store.remove(collection, o);
                return Json.ok(new JSONObject()).put("msg", msg);
            }
        }
        return Json.fail("找不到此屋苑");
    }

    // ---- places

    static JSONObject meta(Store store, JSONObject estate) {
        JSONObject m = store.find("deal_estates", "id", Json.s(estate, "id"));
        return m == null ? new JSONObject() : m;
    }

    static JSONObject estateInfo(Store store, JSONObject e) {
        return new JSONObject().put("id", Json.s(e, "id")).put("type", "4").put("name", Json.s(e, "name"))
                .put("name_eng", Json.s(meta(store, e), "name_eng")).put("address", Json.s(e, "address"))
                .put("area", name(store, "2", Json.s(e, "region"))).put("district", name(store, "3", Json.s(e, "section")));
    }

    static String name(Store store, String type, String id) {
        JSONObject o = switch (type) {
            case "2" -> store.find("regions", "id", id);
            case "3" -> store.find("sections", "id", id);
            case "4" -> store.find("estates", "id", id);
            default -> new JSONObject().put("name", "全港");
        };
        return o == null ? "" : Json.s(o, "name");
    }

    static boolean inPlace(JSONObject estate, String type, String id) {
        return switch (type) {
            case "2" -> id.equals(Json.s(estate, "region"));
            case "3" -> id.equals(Json.s(estate, "section"));
            case "4" -> id.equals(Json.s(estate, "id"));
            default -> true;
        };
    }

    static List<JSONObject> deals(Store store, String type, String id) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : store.all("deals")) {
            JSONObject e = store.find("estates", "id", Json.s(d, "estate"));
            if (e != null && inPlace(e, type, id)) out.add(d);
        }
        return out;
    }

    static List<JSONObject> latestFirst(List<JSONObject> deals) {
        List<JSONObject> out = new ArrayList<>(deals);
        out.sort((a, b) -> Json.s(b, "deal_date").compareTo(Json.s(a, "deal_date")));
        return out;
    }

    // ---- prices

    /** Price per square foot of use area, in dollars. */
    static double usePrice(JSONObject d) {
        return Json.num(Json.s(d, "price")) * 10000 / Math.max(1, Json.num(Json.s(d, "use_area")));
    }

    static double avgPrice(List<JSONObject> deals) {
        double sum = 0;
        for (JSONObject d : deals) sum += usePrice(d);
        return deals.isEmpty() ? 0 : sum / deals.size();
    }

    static String month(JSONObject d) {
        return Json.s(d, "deal_date").substring(0, 7);
    }

    /** Average price per month, oldest month first. */
    static TreeMap<String, List<JSONObject>> byMonth(List<JSONObject> deals) {
        TreeMap<String, List<JSONObject>> m = new TreeMap<>();
        for (JSONObject d : deals) m.computeIfAbsent(month(d), k -> new ArrayList<>()).add(d);
        return m;
    }

    /** Change of the latest month's average against the month before, in percent. */
    static double rate(List<JSONObject> deals) {
        TreeMap<String, List<JSONObject>> m = byMonth(deals);
        if (m.size() < 2) return 0;
        double last = avgPrice(m.lastEntry().getValue());
        double before = avgPrice(m.lowerEntry(m.lastKey()).getValue());
        return before == 0 ? 0 : (last - before) * 100 / before;
    }

    static void putRate(JSONObject o, double rate) {
        o.put("rate", String.format("%.1f%%", rate)).put("rate_mark", rate > 0 ? "1" : rate < 0 ? "-1" : "0");
    }

    static JSONObject baseInfo(Store store, String type, String id, List<JSONObject> deals) {
        JSONObject b = new JSONObject().put("type", type).put("id", id).put("name_text", name(store, type, id))
                .put("use_price", String.format("%,d", Math.round(avgPrice(deals))))
                .put("build_price", "建築呎價 $" + String.format("%,d", Math.round(avgPrice(deals) / 1.25)))
                .put("month", deals.isEmpty() ? "" : byMonth(deals).lastKey().replace("-", "年") + "月");
        putRate(b, rate(deals));
        return b;
    }

    static JSONObject chart(Store store, String type, String id, List<JSONObject> deals) {
        JSONArray date = new JSONArray();
        JSONArray num = new JSONArray();
        JSONArray price = new JSONArray();
        JSONArray hk = new JSONArray();
        TreeMap<String, List<JSONObject>> all = byMonth(store.all("deals"));
        byMonth(deals).forEach((m, list) -> {
            date.put(m);
            num.put(String.valueOf(list.size()));
            price.put(String.valueOf(Math.round(avgPrice(list))));
            hk.put(String.valueOf(Math.round(avgPrice(all.getOrDefault(m, List.of())))));
        });
        JSONArray use = new JSONArray().put(price);
        if (!"1".equals(type)) use.put(hk);
        return new JSONObject().put("title", "全港").put("date", date).put("deal_num", num).put("use_price", use);
    }

    /** The places one level below (regions, sections or estates) with their averages. */
    static JSONArray children(Store store, String type, String id) {
        String childType;
        List<JSONObject> kids;
        switch (type) {
            case "1" -> { childType = "2"; kids = store.all("regions"); }
            case "2" -> { childType = "3"; kids = new ArrayList<>();
                for (JSONObject s : store.all("sections")) if (id.equals(Json.s(s, "region"))) kids.add(s); }
            case "3" -> { childType = "4"; kids = new ArrayList<>();
                for (JSONObject e : store.all("estates")) if (id.equals(Json.s(e, "section"))) kids.add(e); }
            default -> { return new JSONArray(); }
        }
        List<JSONObject> rows = new ArrayList<>();
        double max = 1;
        for (JSONObject k : kids) {
            List<JSONObject> deals = deals(store, childType, Json.s(k, "id"));
            if (deals.isEmpty()) continue;
            JSONObject r = new JSONObject().put("id", Json.s(k, "id")).put("type", childType).put("name", Json.s(k, "name"))
                    .put("use_price", String.valueOf(Math.round(avgPrice(deals))));
            putRate(r, rate(deals));
            max = Math.max(max, avgPrice(deals));
            rows.add(r);
        }
        JSONArray out = new JSONArray();
        for (JSONObject r : rows) out.put(r.put("percent", Math.round(Json.num(Json.s(r, "use_price")) * 100 / max) + "%"));
        return out;
    }

    static List<JSONObject> rankedEstates(Store store, String type, String id) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : store.all("estates")) {
            if (!"4".equals(type) && !inPlace(e, type, id)) continue;
            List<JSONObject> deals = deals(store, "4", Json.s(e, "id"));
            if (deals.isEmpty()) continue;
            JSONObject r = new JSONObject().put("id", Json.s(e, "id")).put("type", "4").put("name", Json.s(e, "name"))
                    .put("use_price", String.valueOf(Math.round(avgPrice(deals))));
            putRate(r, rate(deals));
            r.put("percent", Math.min(100, Math.round(Math.abs(rate(deals)) * 10)) + "%");
            rows.add(r);
        }
        rows.sort((a, b) -> Double.compare(Json.num(Json.s(b, "rate").replace("%", "")), Json.num(Json.s(a, "rate").replace("%", ""))));
        return rows;
    }

    /** Deal rows in the form DealRecord reads. */
    static JSONArray records(Store store, List<JSONObject> deals, int from, int count) {
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(deals.size(), from + count); i++) {
            JSONObject d = deals.get(i);
            JSONObject e = store.find("estates", "id", Json.s(d, "estate"));
            JSONObject b = store.find("deal_blocks", "id", Json.s(d, "block"));
            JSONObject r = new JSONObject().put("deal_id", Json.s(d, "id")).put("type", "unit").put("fid", Json.s(d, "id"))
                    .put("cid", Json.s(d, "estate")).put("community_name", e == null ? "" : Json.s(e, "name"))
                    .put("block", b == null ? "" : Json.s(b, "name")).put("floor", Json.s(d, "floor")).put("unit", Json.s(d, "unit"))
                    .put("use_area", Json.s(d, "use_area")).put("build_area", Json.s(d, "build_area"))
                    .put("use_price", "實用$" + String.format("%,d", Math.round(usePrice(d))))
                    .put("build_price", "建築$" + String.format("%,d", Math.round(usePrice(d) / 1.25)) + "  ")
                    .put("deal_date", Json.s(d, "deal_date")).put("price", Json.s(d, "price")).put("price_unit", "萬")
                    .put("own_days", Json.s(d, "own_days") + "日");
            putRate(r, 0);
            out.put(r);
        }
        return out;
    }

    static List<String> rooms(Store store, JSONObject block) {
        List<String> rooms = new ArrayList<>(List.of("A", "B"));
        if (block != null) {
            for (JSONObject d : store.all("deals")) {
                if (Json.s(block, "id").equals(Json.s(d, "block")) && !rooms.contains(Json.s(d, "unit"))) rooms.add(Json.s(d, "unit"));
            }
        }
        return rooms;
    }

    /** Floor to room to the latest deal of that unit. */
    static TreeMap<Integer, Map<String, JSONObject>> grid(Store store, JSONObject block) {
        TreeMap<Integer, Map<String, JSONObject>> grid = new TreeMap<>();
        if (block == null) return grid;
        for (JSONObject d : latestFirst(store.all("deals"))) {
            if (!Json.s(block, "id").equals(Json.s(d, "block"))) continue;
            grid.computeIfAbsent((int) Json.num(Json.s(d, "floor")), k -> new LinkedHashMap<>()).putIfAbsent(Json.s(d, "unit"), d);
        }
        return grid;
    }

    static JSONObject unitGrid(Store store, JSONObject block) {
        List<String> rooms = rooms(store, block);
        JSONArray floors = new JSONArray();
        JSONObject units = new JSONObject();
        for (Map.Entry<Integer, Map<String, JSONObject>> f : grid(store, block).descendingMap().entrySet()) {
            String floor = f.getKey() + "樓";
            floors.put(floor);
            JSONArray row = new JSONArray();
            for (String room : rooms) {
                JSONObject d = f.getValue().get(room);
                JSONObject cell = new JSONObject().put("unit", room).put("floor", floor).put("type", "unit");
                if (d != null) {
                    cell.put("id", Json.s(d, "id")).put("deal_id", Json.s(d, "id")).put("build_area", Json.s(d, "build_area"))
                            .put("deal_year", Json.s(d, "deal_date").substring(0, 4)).put("price", Json.s(d, "price")).put("price_unit", "萬");
                    putRate(cell, 0);
                } else {
                    cell.put("id", "").put("price", "").put("price_unit", "").put("deal_year", "").put("rate", "").put("rate_mark", "0");
                }
                row.put(cell);
            }
            units.put(floor, row);
        }
        return new JSONObject().put("room_arr", new JSONArray(rooms)).put("floor_arr", floors).put("units_arr", units);
    }

    /** The estate overview that the estate page and the valuation page read. */
    static JSONObject overview(Store store, JSONObject e) {
        String cid = Json.s(e, "id");
        JSONObject meta = meta(store, e);
        List<JSONObject> deals = deals(store, "4", cid);
        JSONArray rent = new JSONArray();
        JSONArray sale = new JSONArray();
        JSONArray img = new JSONArray();
        for (JSONObject h : store.all("listings")) {
            if (!cid.equals(Json.s(h, "estate")) || !"1".equals(Json.s(h, "status"))) continue;
            ("2".equals(Json.s(h, "type")) ? sale : rent).put(StartHandler.listItem(store, h));
            JSONArray photos = h.optJSONArray("photos");
            if (photos != null && photos.length() > 0) {
                img.put(new JSONObject().put("big_src", photos.getString(0)).put("medium_src", photos.getString(0)));
            }
        }
        JSONObject base = new JSONObject().put("cid", cid).put("type", "4").put("id", cid)
                .put("datetime", deals.isEmpty() ? "" : byMonth(deals).lastKey() + " ")
                .put("use_price", String.format("%,d", Math.round(avgPrice(deals)))).put("price_unit", "元/呎")
                .put("updatetime", deals.isEmpty() ? "" : byMonth(deals).lastKey());
        putRate(base, rate(deals));
        base.put("name_text", Json.s(e, "name"));
        return new JSONObject().put("name", Json.s(e, "name")).put("browseNum", Json.s(e, "browsenum"))
                .put("commImg", img).put("rentList", rent).put("saleList", sale)
                .put("rentNum", String.valueOf(rent.length())).put("saleNum", String.valueOf(sale.length()))
                .put("deal_cid", String.valueOf(deals.size())).put("baseInfo", base)
                .put("area", name(store, "2", Json.s(e, "region"))).put("district", name(store, "3", Json.s(e, "section")))
                .put("address", Json.s(e, "address")).put("address_eng", Json.s(meta, "name_eng"))
                .put("occupation", Json.s(meta, "occupation")).put("units", Json.s(meta, "units")).put("blocks", Json.s(meta, "blocks"))
                .put("developer", Json.s(meta, "developer")).put("management_company", Json.s(meta, "management_company"))
                .put("facility", Json.s(meta, "facility")).put("lat", Json.s(meta, "lat")).put("lng", Json.s(meta, "lng"))
                .put("dealMarket", chart(store, "4", cid, deals));
    }
}
