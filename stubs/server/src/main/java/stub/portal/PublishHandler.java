// Stand-in for the portal's posting and listing-management API: the user's own listings (list,
// close, deal, open, refresh, delete expired), posting a listing, uploading its photos, the form's
// estate search, adding an estate, the contacts (agents) a poster keeps, description templates, the
// listing video's upload, the estate unit picker, quick publishing of the user's ads found on
// other sites, payment receipts' photos, and the invitation pop-up shown after posting and after a deal (/Api/act).
package stub.portal;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A listing belongs to the seed user named by its "owner". Status: "1" online, "2" closed,
 * "3" dealt. Contacts live in the store's "agents" collection, keyed by their owner's user id.
 */
final class PublishHandler {
    private PublishHandler() {
    }

    static void register(PortalServer server, Store store) {
        server.route("/Api/User/userWare", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            String status = req.get("status");
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject h : store.all("listings")) {
                if (!Json.s(h, "owner").equals(Json.s(user, "id"))) continue;
                if (!status.isEmpty() && !Json.s(h, "status").equals(status)) continue;
                mine.add(h);
            }
            int page = req.get("page").isEmpty() ? 1 : (int) Json.num(req.get("page"));
            return Json.ok(Json.page(mine, page, 20));
        });

        // The listing manager's tabs: t is all, on (online), notopen (closed) or deal; a row's
        // houseid is the type letter and the id, opttype its tab, opttime its last change, the
        // latest change first.
        server.route("/api/user/manageUserHouse", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            String[] tabs = {"", "on", "notopen", "deal"};
            String t = req.get("t").equals("all") ? "" : req.get("t");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject h : store.all("listings")) {
                if (!Json.s(h, "owner").equals(Json.s(user, "id"))) continue;
                int status = (int) Json.num(Json.s(h, "status"));
                String tab = status > 0 && status < tabs.length ? tabs[status] : "";
                if (!t.isEmpty() && !tab.equals(t)) continue;
                String changed = Json.s(h, "refreshtime").isEmpty() ? Json.s(h, "posttime") : Json.s(h, "refreshtime");
                rows.add(new JSONObject().put("houseid", code(h)).put("title", Json.s(h, "title"))
                        .put("purpose", Json.s(h, "kind")).put("price", Json.s(h, "price") + ("2".equals(Json.s(h, "type")) ? "萬" : ""))
                        .put("area", Json.s(h, "area") + "呎")
                        .put("address", Json.s(h, "address")).put("cover_src", StartHandler.cover(h)).put("isvip", Json.s(h, "isvip"))
                        .put("opttype", tab).put("opttime", changed).put("note", ""));
            }
            rows.sort((a, b) -> Json.s(b, "opttime").compareTo(Json.s(a, "opttime")));
            return Json.ok(Json.page(rows, req.getInt("page", 1), 20));
        });

        server.route("/Api/User/closeHouse", req -> setStatus(store, req, "2", "close_reason", req.get("closeReasonBy")));
        server.route("/Api/User/doSetWitness", req -> setStatus(store, req, "3", "deal_by", req.get("dealBy")));
        server.route("/Api/User/openWare", req -> setStatus(store, req, "1", "opentime", Store.now()));
        server.route("/Api/User/refreshWare", req -> setStatus(store, req, null, "refreshtime", Store.now()));

        server.route("/Api/User/delOutTimeHouse", req -> {
            JSONObject h = own(store, req);
            if (h == null) return Json.fail("物件不存在");
            store.remove("listings", h);
            return Json.ok(new JSONObject().put("id", Json.s(h, "id")));
        });

        // The owner's listing as the posting form fills itself to modify it: each field a
        // {value, name} pair, the name as the form shows it (a region's or district's from the
        // seed, an option's from the posting options, the estate's as typed), its photos by group
        // with the first as the cover, and the contacts chosen for it.
        server.route("/Api/User/houseDetail", req -> {
            JSONObject h = own(store, req);
            if (h == null) return Json.fail("物件不存在");
            JSONObject files = new JSONObject();
            for (String k : h.keySet()) {
                if (h.get(k) instanceof JSONArray) continue;
                String option = k.equals("house_eq") ? ("1".equals(Json.s(h, "type")) ? "house_eq" : "house_eq_sale") : OPTION_OF.get(k);
                files.put(k, field(Json.s(h, k), option == null ? UNIT_OF.getOrDefault(k, "") : optionNames(option, Json.s(h, k))));
            }
            // Shops and parking spaces keep their kind as shop_kind / parking_type; the form reads it as kind.
            for (String k : new String[] {"shop_kind", "parking_type"}) {
                if (h.has(k)) files.put("kind", files.get(k));
            }
            JSONObject region = store.find("regions", "id", Json.s(h, "region"));
            JSONObject section = store.find("sections", "id", Json.s(h, "section"));
            files.put("area_id", field(Json.s(h, "region"), Json.s(region, "name")))
                    .put("district_id", field(Json.s(h, "section"), Json.s(section, "name")))
                    .put("cid", field(Json.s(h, "cid"), Json.s(h, "he_name"))).put("remark", field(Json.s(h, "description"), ""))
                    .put("coverpath", field(StartHandler.cover(h), ""));
            if (!h.has("use_area")) files.put("use_area", field(Json.s(h, "area"), ""));
            JSONArray photos = h.optJSONArray("photos") == null ? new JSONArray() : h.optJSONArray("photos");
            files.put("photos", new JSONObject().put("thumbphoto", new JSONObject().put("1", photos)));
            files.put("agentList", contacts(h));
            return Json.ok(new JSONObject().put("files", files));
        });

        // A new listing when no post_id is given, else the owner's listing is updated in place.
        server.route("/Api/House/doPostData", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            if (req.get("title").isEmpty()) return Json.fail("請輸入標題");
            JSONObject h;
            if (req.get("post_id").isEmpty()) {
                h = new JSONObject().put("owner", Json.s(user, "id")).put("status", "1")
                        .put("posttime", Store.now()).put("browsenum", "0");
                copy(req, h);
                store.insert("listings", h);
            } else {
                h = own(store, req);
                if (h == null) return Json.fail("物件不存在");
                copy(req, h);
            }
            // The form's usable area is the area the lists show.
            if (!req.get("use_area").isEmpty()) h.put("area", req.get("use_area"));
            // A new listing is paid from the poster's plan while it has posts left, else with money.
            String payType = "";
            if (req.get("post_id").isEmpty()) {
                payType = "money";
                for (JSONObject plan : store.all("user_plans")) {
                    if (Json.s(plan, "user").equals(Json.s(user, "id")) && Json.num(Json.s(plan, "left")) > 0) {
                        plan.put("left", String.valueOf((int) Json.num(Json.s(plan, "left")) - 1));
                        payType = "plan";
                        break;
                    }
                }
            }
            JSONObject info = new JSONObject().put("houseid", code(h)).put("price", Json.s(h, "price"))
                    .put("title", Json.s(h, "title")).put("area", Json.s(h, "area")).put("cover_src", StartHandler.cover(h))
                    .put("type", Json.s(h, "type")).put("address", Json.s(h, "address"));
            return Json.ok(new JSONObject().put("post_id", Json.s(h, "id")).put("id", Json.s(h, "id"))
                    .put("houseInfo", info).put("pay_type", payType).put("pending", "0"));
        });

        // A payment receipt's photo: kept with its uploader, for the staff to check.
        server.route("/Api/Receipt/info", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            String file = "";
            for (String v : req.params.values()) {
                if (v.startsWith("file:")) file = v;
            }
            if (file.isEmpty()) return Json.fail("請先添加一張收據照片!");
            JSONObject r = store.insert("receipts", new JSONObject().put("user_id", Json.s(user, "id"))
                    .put("file", file).put("type", req.get("type")).put("time", Store.now()));
            return Json.ok(new JSONObject().put("id", Json.s(r, "id")).put("msg", "上傳成功"));
        });

        // The photos of the owner's listing named by houseId, after its post: paths lists all of
        // them in order, those already kept by their URL, the uploaded ones (the file[] parts, in
        // the same order) by their path on the device. Each uploaded one is kept, its bytes served,
        // under a URL of its own; the cover (coverpath, one of the paths) leads the listing's
        // photos, which the lists and the detail show.
        server.route("/Api/House/doUploadPhoto", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            JSONObject h = own(store, req);
            if (h == null) return Json.fail("物件不存在");
            List<String> photos = new ArrayList<>();
            int uploaded = 0;
            for (String path : req.get("paths").split(",")) {
                if (path.isEmpty()) continue;
                String url = path;
                if (!path.startsWith("http")) {
                    JSONObject photo = store.insert("photos", new JSONObject().put("user_id", Json.s(user, "id"))
                            .put("listing", Json.s(h, "id")).put("time", Store.now()));
                    url = "https://www.property-portal.example/stub-img/upload-" + Json.s(photo, "id") + ".png";
                    photo.put("url", url);
                    if (uploaded < req.files.size()) StubHandler.keep("upload-" + Json.s(photo, "id"), req.files.get(uploaded++));
                }
                photos.add(path.equals(req.get("coverpath")) ? 0 : photos.size(), url);
            }
            h.put("photos", new JSONArray(photos));
            return Json.ok(new JSONObject().put("id", Json.s(h, "id")).put("photos", new JSONArray(photos)));
        });

        // The invitation pop-up: offered while inviting a friend pays a reward (the seed's
        // plan_prices invite_reg_money), with the user's invite code and a share text per screen
        // (docs: witness, housepost, usercenter); status 0 (no pop-up) while it pays none.
        server.route("/Api/act/getInvitationPop", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            String reward = Json.s(store.settings("plan_prices"), "invite_reg_money");
            if (Json.num(reward) <= 0) return Json.fail("暫無邀請活動");
            JSONObject pop = new JSONObject().put("invite_code", "U" + Json.s(user, "id"));
            for (String docs : new String[] {"witness", "housepost", "usercenter"}) {
                pop.put("share_subject_" + docs, "邀請好友").put("share_text_" + docs, "用我的邀請碼 U" + Json.s(user, "id") + " 註冊，即送HK$" + reward);
            }
            return Json.ok(pop);
        });

        // The posting form's estate search: up to count estates whose name or address holds the
        // keyword (param), as a bare array, each with its region (area) and section (district).
        server.route("/home/house/community", req -> {
            JSONArray found = new JSONArray();
            for (JSONObject e : store.all("estates")) {
                if (found.length() >= req.getInt("count", 10) || req.get("param").isEmpty()) break;
                if (!(Json.s(e, "name") + Json.s(e, "address")).contains(req.get("param"))) continue;
                JSONObject region = store.find("regions", "id", Json.s(e, "region"));
                JSONObject section = store.find("sections", "id", Json.s(e, "section"));
                found.put(new JSONObject().put("id", Json.s(e, "id")).put("name", Json.s(e, "name"))
                        .put("address", Json.s(e, "address")).put("area_id", Json.s(e, "region"))
                        .put("area", region == null ? "" : Json.s(region, "name")).put("district_id", Json.s(e, "section"))
                        .put("district", section == null ? "" : Json.s(section, "name")));
            }
            return found;
        });

        server.route("/Api/Community/addCommunity", req -> {
            if (req.get("name").isEmpty()) return Json.fail("請輸入姓名");
            JSONObject e = new JSONObject().put("name", req.get("name")).put("address", req.get("address"))
                    .put("region", req.get("region")).put("section", req.get("section"));
            store.insert("estates", e);
            return Json.ok(new JSONObject().put("id", Json.s(e, "id")).put("name", Json.s(e, "name")));
        });

        server.route("/api/user/agentList", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            JSONArray list = new JSONArray();
            for (JSONObject a : store.all("agents")) {
                if (Json.s(a, "user_id").equals(Json.s(user, "id"))) list.put(a);
            }
            return Json.ok(list);
        });

        server.route("/api/user/saveAgent", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            if (req.get("mobile").isEmpty()) return Json.fail("請輸入手機號碼");
            JSONObject a = req.get("id").isEmpty() ? null : store.find("agents", "id", req.get("id"));
            if (a != null && !Json.s(a, "user_id").equals(Json.s(user, "id"))) a = null;
            if (a == null) {
                a = store.insert("agents", new JSONObject().put("user_id", Json.s(user, "id")));
            }
            for (String k : new String[] {"agent_name", "mobile", "email", "sex", "whatsapp", "hide_mobile"}) {
                a.put(k, req.get(k));
            }
            return Json.ok(new JSONObject().put("id", Json.s(a, "id")).put("msg", "保存成功"));
        });

        server.route("/api/user/delAgent", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("請先登入");
            JSONObject a = store.find("agents", "id", req.get("id"));
            if (a == null || !Json.s(a, "user_id").equals(Json.s(user, "id"))) return Json.fail("聯絡人不存在");
            store.remove("agents", a);
            return Json.ok(new JSONObject().put("id", req.get("id")));
        });

        // The unit of an estate a listing is in: phases, their blocks, a block's floors and a
        // floor's units, from the seed's deal blocks and deal records. A phase id is
        // "<estate>_<phase number>", counting the estate's phases from 1.
        server.route("/Api/Estate/estateSelect", req -> {
            List<String> phases = phasesOf(store, req.get("estate_id"));
            JSONArray phaseList = new JSONArray();
            for (int i = 0; i < phases.size(); i++) {
                phaseList.put(new JSONObject().put("id", req.get("estate_id") + "_" + (i + 1)).put("name_zh", phases.get(i))
                        .put("floor_number", "").put("building_age", ""));
            }
            return Json.ok(levels(phases.isEmpty() ? "0" : "1", phases.isEmpty() ? "0" : "1")
                    .put("phase_list", phaseList).put("block_list", new JSONArray())
                    .put("floor_list", new JSONArray()).put("unit_list", new JSONArray()));
        });
        server.route("/Api/Estate/phaseSelect", req -> {
            String[] id = req.get("phase_id").split("_");
            List<String> phases = phasesOf(store, id[0]);
            int n = id.length > 1 ? (int) Json.num(id[1]) : 0;
            if (n < 1 || n > phases.size()) return Json.fail("期數不存在");
            JSONArray blocks = new JSONArray();
            for (JSONObject b : store.all("deal_blocks")) {
                if (Json.s(b, "estate").equals(id[0]) && Json.s(b, "phase_name").equals(phases.get(n - 1))) {
                    blocks.put(new JSONObject().put("id", Json.s(b, "id")).put("name_zh", Json.s(b, "name"))
                            .put("floor_number", "").put("building_age", ""));
                }
            }
            return Json.ok(levels(null, blocks.length() > 0 ? "1" : "0").put("block_list", blocks)
                    .put("floor_list", new JSONArray()).put("unit_list", new JSONArray()));
        });
        server.route("/Api/Estate/blockSelect", req -> {
            List<String> floors = new ArrayList<>();
            for (JSONObject d : store.all("deals")) {
                if (Json.s(d, "block").equals(req.get("block_id")) && !floors.contains(Json.s(d, "floor"))) floors.add(Json.s(d, "floor"));
            }
            floors.sort((a, b) -> Double.compare(Json.num(a), Json.num(b)));
            JSONArray list = new JSONArray();
            for (String f : floors) list.put(new JSONObject().put("floor", f));
            return Json.ok(new JSONObject().put("floor_select", floors.isEmpty() ? "0" : "1")
                    .put("unit_select", floors.isEmpty() ? "0" : "1").put("floor_list", list).put("unit_list", new JSONArray()));
        });
        server.route("/Api/Estate/floorSelect", req -> {
            JSONArray units = new JSONArray();
            for (JSONObject d : store.all("deals")) {
                if (Json.s(d, "block").equals(req.get("block_id")) && Json.s(d, "floor").equals(req.get("floor"))) {
                    units.put(new JSONObject().put("unit", Json.s(d, "unit")).put("building_area", Json.s(d, "build_area"))
                            .put("use_area", Json.s(d, "use_area")));
                }
            }
            return Json.ok(new JSONObject().put("unit_select", units.length() > 0 ? "1" : "0").put("unit_list", units));
        });

        // Description templates the posting form offers, from the seed's post_templates.
        server.route("/Api/House/templateList", req -> {
            JSONArray list = new JSONArray();
            for (JSONObject t : store.all("post_templates")) {
                list.put(new JSONObject().put("id", Json.s(t, "id")).put("name", Json.s(t, "name")).put("remark", Json.s(t, "remark")));
            }
            return Json.ok(new JSONObject().put("template_list", list));
        });
        server.route("/Api/House/templateDetail", req -> {
            JSONObject t = store.find("post_templates", "id", req.get("template_id"));
            if (t == null) return Json.fail("範本不存在");
            return Json.ok(new JSONObject().put("template_detail", new JSONObject()
                    .put("content_zh", Json.s(t, "content_zh")).put("content_en", Json.s(t, "content_en"))));
        });

        // A listing's video: an upload link is handed out, the bytes are PUT to it, then the
        // form asks for the video's id; a video can be deleted.
        server.route("/Api/Video/uploadLink", req -> {
            JSONObject v = store.insert("videos", new JSONObject().put("size", req.get("video_size")).put("uploaded", "0"));
            return Json.ok(new JSONObject().put("video_info", new JSONObject().put("vimeo_video_id", Json.s(v, "id"))
                    .put("upload_link", "https://www.property-portal.example/Api/Video/put?vimeo_video_id=" + Json.s(v, "id"))));
        });
        server.route("/Api/Video/put", req -> {
            JSONObject v = store.find("videos", "id", req.get("vimeo_video_id"));
            if (v == null) return Json.fail("上傳不存在");
            v.put("uploaded", "1");
            return Json.ok(new JSONObject().put("vimeo_video_id", Json.s(v, "id")));
        });
        server.route("/Api/Video/info", req -> {
            JSONObject v = store.find("videos", "id", req.get("vimeo_video_id"));
            if (v == null || !Json.s(v, "uploaded").equals("1")) return Json.fail("影片尚未上傳");
            v.put("post_id", req.get("post_id"));
            return Json.ok(new JSONObject().put("video_info", new JSONObject().put("video_id", "v" + Json.s(v, "id"))));
        });
        server.route("/Api/Video/delete", req -> {
            JSONObject v = store.find("videos", "id", req.get("vimeo_video_id"));
            if (v == null) return Json.fail("影片不存在");
            store.remove("videos", v);
            return Json.ok(new JSONObject().put("vimeo_video_id", req.get("vimeo_video_id")));
        });

        // Quick publishing: the seed's found_listings are a user's ads found on other sites (the
        // user by the session cookie, as these requests send no token). Publishing one makes it
        // the user's own listing; an ad without an agent licence asks for its type first (4001).
        server.route("/Api/House/quickPublishList", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return Json.fail("請先登入");
            String agree = req.get("is_agree");
            if (agree.equals("0") || agree.equals("1")) user.put("quick_publish_agree", agree);
            agree = user.has("quick_publish_agree") ? Json.s(user, "quick_publish_agree") : "1";
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject f : store.all("found_listings")) {
                if (Json.s(f, "owner").equals(Json.s(user, "id"))) found.add(f);
            }
            int page = Math.max(1, req.getInt("page", 1));
            int limit = Math.max(1, req.getInt("limit", 20));
            JSONArray rows = new JSONArray();
            for (int i = (page - 1) * limit; i < found.size() && i < page * limit; i++) rows.put(found.get(i));
            int stand = 0;
            for (JSONObject plan : store.all("user_plans")) {
                if (Json.s(plan, "user").equals(Json.s(user, "id")) && Json.s(plan, "kind").equals("stand")) stand += (int) Json.num(Json.s(plan, "left"));
            }
            return Json.ok(rows).put("total", String.valueOf(found.size())).put("is_agree", agree)
                    .put("stand_count", String.valueOf(stand)).put("allow_stand_type", stand > 0 ? "1" : "0");
        });
        server.route("/Api/House/quickPublish", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return Json.fail("請先登入");
            List<JSONObject> picked = foundOf(store, user, req.get("ids"));
            if (picked.isEmpty()) return Json.fail("請選擇要刊登的物件");
            for (JSONObject f : picked) {
                if (Json.s(f, "agent_num").isEmpty() && req.get("agent_num").isEmpty()) {
                    return Json.ok(new JSONObject()).put("res_code", "4001").put("agent_num_type", new JSONArray().put("S").put("E"));
                }
            }
            String last = "";
            for (JSONObject f : picked) {
                JSONObject h = new JSONObject().put("owner", Json.s(user, "id")).put("status", "1").put("posttime", Store.now())
                        .put("browsenum", "0");
                for (String k : new String[] {"type", "title", "price", "kind", "room", "hall", "is_open", "use_area", "agent_name", "mobile"}) {
                    h.put(k, Json.s(f, k));
                }
                // The ad's cover is the listing's photo and its estate the address, as its row showed them.
                h.put("photos", new JSONArray().put(Json.s(f, "cover_src"))).put("address", Json.s(f, "estate_name"));
                h.put("area", Json.s(f, "use_area")).put("agent_num", Json.s(f, "agent_num").isEmpty() ? req.get("agent_num") : Json.s(f, "agent_num"));
                store.insert("listings", h);
                store.remove("found_listings", f);
                last = Json.s(h, "id");
            }
            return Json.ok(new JSONObject()).put("res_code", "200")
                    .put("redirect_url", "https://www.property-portal.example/home/house/detail/id/" + last);
        });
        server.route("/Api/House/delQuickPublish", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return Json.fail("請先登入");
            List<JSONObject> picked = foundOf(store, user, req.get("ids"));
            for (JSONObject f : picked) store.remove("found_listings", f);
            return Json.ok(new JSONObject().put("count", String.valueOf(picked.size()))).put("msg", "ok");
        });
    }

    /** The user's found ads named by ids such as "S1,R2" (type letter and id). */
    private static List<JSONObject> foundOf(Store store, JSONObject user, String ids) {
        List<JSONObject> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            String n = id.trim().replaceFirst("^[SR]", "");
            JSONObject f = store.find("found_listings", "id", n);
            if (f != null && Json.s(f, "owner").equals(Json.s(user, "id"))) out.add(f);
        }
        return out;
    }

    /** The estate's phase names in the order its deal blocks first name them. */
    private static List<String> phasesOf(Store store, String estateId) {
        List<String> phases = new ArrayList<>();
        for (JSONObject b : store.all("deal_blocks")) {
            if (Json.s(b, "estate").equals(estateId) && !phases.contains(Json.s(b, "phase_name"))) phases.add(Json.s(b, "phase_name"));
        }
        return phases;
    }

    /** Which levels the unit picker shows below the phase: blocks, floors and units together. */
    private static JSONObject levels(String phase, String below) {
        JSONObject o = new JSONObject();
        if (phase != null) o.put("phase_select", phase);
        return o.put("block_select", below).put("floor_select", below).put("unit_select", below);
    }

    /** A listing's house id: its type's letter and its id ("R12" is rent listing 12). */
    private static String code(JSONObject h) {
        String type = Json.s(h, "type");
        return (type.equals("2") ? "S" : type.equals("6") ? "D" : type.equals("8") ? "H" : "R") + Json.s(h, "id");
    }

    /** The caller's own listing named by houseId (with or without its type letter), post_id or id. */
    private static JSONObject own(Store store, PortalServer.Request req) {
        JSONObject user = store.userByToken(req.get("access_token"));
        if (user == null) return null;
        String id = !req.get("houseId").isEmpty() ? req.get("houseId")
                : !req.get("post_id").isEmpty() ? req.get("post_id") : req.get("id");
        JSONObject h = store.find("listings", "id", id.replaceFirst("^[RSDH]", ""));
        if (h == null || !Json.s(h, "owner").equals(Json.s(user, "id"))) return null;
        return h;
    }

    private static JSONObject field(String value, String name) {
        return new JSONObject().put("value", value).put("name", name);
    }

    private static JSONObject setStatus(Store store, PortalServer.Request req, String status, String field, String value) {
        if (store.userByToken(req.get("access_token")) == null) return Json.fail("請先登入");
        JSONObject h = own(store, req);
        if (h == null) return Json.fail("物件不存在");
        if (status != null) h.put("status", status);
        h.put(field, value);
        return Json.ok(new JSONObject().put("id", Json.s(h, "id")).put("status", Json.s(h, "status")));
    }

    /** The form's fields kept under the names that the lists, search and detail read. */
    private static final Map<String, String> STORED_AS = Map.of("rid", "region", "did", "section", "remark", "description");

    private static void copy(PortalServer.Request req, JSONObject h) {
        for (String k : req.params.keySet()) {
            if (k.equals("access_token") || k.equals("device") || k.equals("post_id")) continue;
            h.put(STORED_AS.getOrDefault(k, k), req.params.get(k));
        }
    }

    /** The contacts the poster chose for the listing on the form (its linkmanData), each checked. */
    static JSONArray contacts(JSONObject h) {
        return new JSONArray(Json.s(h, "linkmanData").isEmpty() ? "[]" : Json.s(h, "linkmanData"));
    }

    /** The posting form's pickers that a field's value comes from (their key in the posting options; house_eq's follows the type). */
    private static final Map<String, String> OPTION_OF = Map.of("kind", "purpose", "shop_kind", "shop_kind",
            "parking_type", "parking_type", "position", "position", "deposit_s", "deposit", "design", "design",
            "linkrole", "linkrole", "view", "view", "price_add", "price_add_2", "mansion_facility", "house_eq_2");
    /** The room picker's words after each number (2室1廳), and its open plan's name. */
    private static final Map<String, String> UNIT_OF = Map.of("room", "室", "hall", "廳", "is_open", "開放式");
    private static Map<String, Map<String, String>> options;

    /**
     * The names of an option's comma-joined values, comma-joined as the form's multiple pickers join
     * them, from the posting options that the app's pickers show (its res/raw/post.xml).
     */
    private static synchronized String optionNames(String option, String values) throws Exception {
        if (options == null) {
            options = new HashMap<>();
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File("src/main/res/raw/post.xml"));
            NodeList items = doc.getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                options.computeIfAbsent(((Element) item.getParentNode()).getAttribute("key"), k -> new HashMap<>())
                        .put(item.getAttribute("value"), item.getTextContent().trim());
            }
        }
        List<String> names = new ArrayList<>();
        for (String v : StartHandler.csv(values)) {
            names.add(options.getOrDefault(option, Map.of()).getOrDefault(v, ""));
        }
        return String.join(",", names);
    }
}
