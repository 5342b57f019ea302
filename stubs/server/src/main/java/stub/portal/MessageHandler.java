// Stand-in for the portal's chat and notice API: chat tokens for the chat client stand-in, the messages tab's threads (questions and chats), chat user
// names, whether a chat user is online, the signed-in user's notices, the push switch and push counts.
package stub.portal;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat user ids are "u" + a seed user's id (the detail answers name listing owners so), or "g" + the
 * device id for a visitor who is not logged in. A token is "rc.<chat user id>.<nonce>", the form the
 * chat client stand-in (stubs/java/io/rong) reads; each one issued is kept in the store's
 * "rc_tokens", and a chat user that holds one counts as online. Notices are the user's entries in
 * "messages", newest first; the push switch (1 on, 0 off) is kept per device and user in
 * "push_switches", push receipts and clicks in "push_counts". The chat list's server part names
 * the chat partners the app asks for (rcIds) from the seed users; review threads are not kept here.
 */
final class MessageHandler {
    private static final SecureRandom RANDOM = new SecureRandom();

    private MessageHandler() {
    }

    static void register(PortalServer server, Store store) {
        server.route("/api/rongCloud/getToken", req -> {
            String userId = req.get("user_id");
            String chatId;
            if (userId.isEmpty() || userId.equals("-1") || userId.equals("0")) {
                String device = req.get("appImei").replaceAll("[^A-Za-z0-9]", "");
                if (device.isEmpty()) return Json.fail("缺少設備號");
                chatId = "g" + device;
            } else {
                if (store.find("users", "id", userId) == null) return Json.fail("帳號不存在");
                chatId = "u" + userId;
            }
            String token = "rc." + chatId + "." + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
            store.insert("rc_tokens", new JSONObject().put("chat_id", chatId).put("token", token)
                    .put("past", req.get("past")).put("time", Store.now()));
            // The app reads the token both under data (RongCloudManager) and at the top (ChatListActivity).
            return Json.ok(new JSONObject().put("token", token)).put("token", token);
        });

        server.route("/api/rongCloud/checkUserOnline", req -> {
            String chatId = req.get("userId");
            boolean online = store.find("rc_tokens", "chat_id", chatId) != null;
            return Json.ok(new JSONObject().put("status", online ? "1" : "0"));
        });

        server.route("/api/rongCloud/getUserName/userId/*", req -> {
            String chatId = req.path.substring(req.path.lastIndexOf('/') + 1);
            JSONObject user = chatId.startsWith("u") ? store.find("users", "id", chatId.substring(1)) : null;
            if (user == null) return Json.fail("帳號不存在");
            String name = Json.s(user, "real_name").isEmpty() ? Json.s(user, "username") : Json.s(user, "real_name");
            JSONObject data = new JSONObject().put("name", name);
            if (!Json.s(user, "avatar").isEmpty()) data.put("rc_portrait", Json.s(user, "avatar"));
            return Json.ok(data);
        });

        server.route("/Api/NotifyMessage/getMessageList", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("nologin");
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject m : store.all("messages")) {
                if (Json.s(m, "user").equals(Json.s(user, "id"))) {
                    mine.add(0, new JSONObject().put("type", Json.s(m, "type")).put("content", Json.s(m, "title"))
                            .put("posttime", Json.s(m, "posttime")).put("link", Json.s(m, "link")));
                }
            }
            JSONObject page = Json.page(mine, req.getInt("page", 1), req.getInt("list_rows", 20));
            return Json.ok(new JSONObject().put("message_list", page.getJSONArray("items"))
                    .put("total_rows", String.valueOf(mine.size())));
        });

        server.route("/api/push/pushSwitch", req -> {
            String status = req.get("status");
            if (!status.equals("0") && !status.equals("1")) return Json.fail("狀態錯誤");
            JSONObject user = store.userByToken(req.get("access_token"));
            String userId = user == null ? "" : Json.s(user, "id");
            JSONObject sw = null;
            for (JSONObject o : store.all("push_switches")) {
                if (Json.s(o, "registration_id").equals(req.get("registration_id")) && Json.s(o, "user").equals(userId)) sw = o;
            }
            if (sw == null) sw = store.insert("push_switches", new JSONObject().put("registration_id", req.get("registration_id")).put("user", userId));
            sw.put("status", status).put("reason_type", req.get("reasonType")).put("other_reason", req.get("otherReason"))
                    .put("time", Store.now());
            return Json.ok(new JSONObject().put("status", status));
        });

        server.route("/api/fcmPush/fcmPushCount", req -> {
            store.insert("push_counts", new JSONObject().put("record_id", req.get("record_id")).put("item_id", req.get("item_id"))
                    .put("push_type", req.get("push_type")).put("statistics_type", req.get("statistics_type"))
                    .put("fcm_token", req.get("fcm_token")).put("time", Store.now()));
            return Json.ok(new JSONObject());
        });

        server.route("/Api/RongCloud/getImList", req -> {
            JSONObject me = store.userByToken(req.get("access_token"));
            if (me == null) return Json.fail("nologin");
            JSONArray items = new JSONArray();
            // Review threads: "1" the questions the user asked on listings, "2" the questions asked
            // on the user's own listings; name is the other side's, posttime in seconds.
            String uid = Json.s(me, "id");
            for (JSONObject q : store.all("questions")) {
                JSONObject h = store.find("listings", "id", Json.s(q, "post_id"));
                if (h == null) continue;
                String kind = Json.s(q, "user_id").equals(uid) ? "1" : Json.s(h, "owner").equals(uid) ? "2" : "";
                if (kind.isEmpty()) continue;
                JSONObject other = store.find("users", "id", kind.equals("1") ? Json.s(h, "owner") : Json.s(q, "user_id"));
                long time = java.time.LocalDateTime.parse(Json.s(q, "posttime"), Store.TIME)
                        .atZone(java.time.ZoneId.systemDefault()).toEpochSecond();
                items.put(new JSONObject().put("conversation_type", kind)
                        .put("houseid", ("1".equals(Json.s(h, "type")) ? "R" : "S") + Json.s(h, "id"))
                        .put("title", Json.s(h, "title")).put("price", Json.s(h, "price")).put("area", Json.s(h, "area"))
                        .put("address", Json.s(h, "address")).put("cover_src", StartHandler.cover(h))
                        .put("name", Json.s(other, "link_man")).put("content", Json.s(q, "content"))
                        .put("num_unread", "1".equals(Json.s(q, "is_reply")) && kind.equals("1") ? "1" : "0")
                        .put("posttime", String.valueOf(time)));
            }
            for (String chatId : req.get("rcIds").split(",")) {
                JSONObject user = chatId.startsWith("u") ? store.find("users", "id", chatId.substring(1)) : null;
                if (user == null) continue;
                String whatsapp = Json.s(user, "whatsapp");
                items.put(new JSONObject().put("conversation_type", "3").put("user_id", chatId)
                        .put("name", Json.s(user, "real_name").isEmpty() ? Json.s(user, "username") : Json.s(user, "real_name"))
                        .put("rc_portrait", Json.s(user, "avatar")).put("mobile", Json.s(user, "mobile")).put("hide_mobile", "0")
                        .put("whats_app", whatsapp.isEmpty() ? "0" : "1")
                        .put("whats_app_url", whatsapp.isEmpty() ? "" : "https://wa.me/" + whatsapp));
            }
            return Json.ok(new JSONObject().put("item", items));
        });
    }
}
