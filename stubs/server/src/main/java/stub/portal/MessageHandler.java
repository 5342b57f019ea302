// Stand-in for the portal's chat API: chat tokens for the chat client stand-in, chat user names, and
// whether a chat user is online.
package stub.portal;

import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * Chat user ids are "u" + a seed user's id (the detail answers name listing owners so), or "g" + the
 * device id for a visitor who is not logged in. A token is "rc.<chat user id>.<nonce>", the form the
 * chat client stand-in (stubs/java/io/rong) reads; each one issued is kept in the store's
 * "rc_tokens", and a chat user that holds one counts as online.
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
                if (device.isEmpty()) return Json.fail("no device id");
                chatId = "g" + device;
            } else {
                if (store.find("users", "id", userId) == null) return Json.fail("no such user");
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
            if (user == null) return Json.fail("no such user");
            String name = Json.s(user, "real_name").isEmpty() ? Json.s(user, "username") : Json.s(user, "real_name");
            JSONObject data = new JSONObject().put("name", name);
            if (!Json.s(user, "avatar").isEmpty()) data.put("rc_portrait", Json.s(user, "avatar"));
            return Json.ok(data);
        });
    }
}
