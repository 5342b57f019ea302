// Stand-in for the portal's shared API paths that the core classes call: the unread message count.
package stub.portal;

import org.json.JSONObject;

/**
 * The unread count is the number of the signed-in user's entries in the "messages" collection
 * whose "read" is not "1"; a missing or expired token gets status 0.
 */
final class CoreHandler {
    private CoreHandler() {
    }

    static void register(PortalServer server, Store store) {
        server.route("/api/app/getUnreadNum", req -> {
            JSONObject user = store.userByToken(req.get("access_token"));
            if (user == null) return Json.fail("nologin");
            int num = 0;
            for (JSONObject m : store.all("messages")) {
                if (Json.s(m, "user").equals(Json.s(user, "id")) && !"1".equals(Json.s(m, "read"))) num++;
            }
            return Json.ok(new JSONObject().put("num", String.valueOf(num)));
        });
    }
}
