// Stand-in for the portal's account API basics: login against the stored users, and SMS code issue and check.
package stub.portal;

import org.json.JSONObject;

/**
 * doLogin checks user_username (user name, mobile or e-mail) and user_pwd against the seed's users
 * and hands out an access token. A user whose mobile still needs certifying gets an SMS code
 * instead (mobileCertify "1" with the mobile and a checkcode); doCheckMobile takes that code and
 * then logs the user in. Codes are random; tests read them from GET /stub/sms?mobile=...
 */
final class AccountHandler {
    private AccountHandler() {
    }

    static void register(PortalServer server, Store store) {
        server.route("/Api/User/doLogin", req -> {
            String name = req.get("user_username");
            String pwd = req.params.getOrDefault("user_pwd", "");
            JSONObject user = null;
            for (JSONObject u : store.all("users")) {
                if (!name.isEmpty() && (name.equalsIgnoreCase(Json.s(u, "username"))
                        || name.equals(Json.s(u, "mobile")) || name.equalsIgnoreCase(Json.s(u, "email")))) {
                    user = u;
                    break;
                }
            }
            if (user == null || !pwd.equals(Json.s(user, "password"))) {
                return Json.fail("帳號或密碼錯誤");
            }
            if ("1".equals(Json.s(user, "need_bind"))) {
                return Json.ok(new JSONObject().put("needbind", "1").put("mobileCertify", "0")
                        .put("mobile", Json.s(user, "mobile")).put("msg", "請先驗證手機號碼"));
            }
            if ("1".equals(Json.s(user, "mobile_certify"))) {
                String checkcode = store.sendSms(Json.s(user, "mobile"));
                return Json.ok(new JSONObject()
                        .put("mobileCertify", "1")
                        .put("needbind", "0")
                        .put("mobile", Json.s(user, "mobile"))
                        .put("checkcode", checkcode)
                        .put("msg", "請驗證手機號碼"));
            }
            return Json.ok(session(store, req, user));
        });

        AccountProfileHandler.register(server, store);

        server.route("/Api/User/logout", req -> {
            String token = req.get("access_token");
            if (store.userByToken(token) == null) return Json.fail("未登入");
            store.dropToken(token);
            return Json.ok(new JSONObject().put("msg", "已登出"));
        });

        server.route("/Api/User/sendSmsCheckMobile", req -> {
            String mobile = req.get("mobile");
            if (!mobile.matches("\\d{8,11}")) return Json.fail("手機號碼格式錯誤");
            String checkcode = store.sendSms(mobile);
            return Json.ok(new JSONObject().put("checkcode", checkcode).put("msg", "驗證碼已發送"));
        });

        server.route("/Api/User/doCheckMobile", req -> {
            String mobile = req.get("mobile");
            if (!store.checkSms(mobile, req.get("checkcode"), req.get("verifycode"))) {
                return Json.fail("驗證碼錯誤");
            }
            JSONObject user = store.find("users", "mobile", mobile);
            if (user == null) return Json.fail("帳號不存在");
            synchronized (store) {
                user.put("mobile_certify", "0");
            }
            return Json.ok(session(store, req, user).put("msg", "驗證成功"));
        });

        // Forgotten password: doPwdtel sends a code to a registered mobile, doChkcode checks it and
        // hands out a one-time checkcode, doUpdatepwd sets the new password with it.
        server.route("/Api/User/doPwdtel", req -> {
            String mobile = req.get("mobileTel");
            if (store.find("users", "mobile", mobile) == null) return Json.fail("此手機號碼未註冊");
            return Json.ok(new JSONObject().put("checkcode", store.sendSms(mobile)).put("msg", "驗證碼已發送"));
        });

        server.route("/Api/User/doChkcode", req -> {
            String mobile = req.get("mobileTel");
            JSONObject user = store.find("users", "mobile", mobile);
            if (user == null || !store.checkSms(mobile, req.get("checkcode"), req.get("verifycode"))) {
                return Json.fail("驗證碼錯誤");
            }
            return Json.ok(new JSONObject()
                    .put("user_id", Json.s(user, "id"))
                    .put("checkcode", store.issueTicket(Json.s(user, "id"))));
        });

        server.route("/Api/User/doUpdatepwd", req -> {
            String pwd = req.params.getOrDefault("password", "");
            if (pwd.length() < 6) return Json.fail("密碼至少6位");
            if (req.params.containsKey("repassword") && !pwd.equals(req.params.get("repassword"))) {
                return Json.fail("兩次輸入的密碼不一致");
            }
            String userId = store.takeTicket(req.get("checkcode"));
            if (userId == null || !userId.equals(req.get("user_id"))) return Json.fail("驗證已失效，請重新驗證");
            JSONObject user = store.find("users", "id", userId);
            synchronized (store) {
                user.put("password", pwd);
            }
            return Json.ok(new JSONObject().put("msg", "密碼已更新"));
        });
    }

    /** The signed-in user: by the access_token parameter, else by the session cookie. */
    static JSONObject signedIn(Store store, PortalServer.Request req) {
        String token = req.get("access_token");
        return store.userByToken(token.isEmpty() ? req.cookie("access_token") : token);
    }

    /**
     * Issues a token and returns the user fields that the login code stores; the answer also sets
     * the token as the session cookie, which the requests that send no access_token are known by.
     */
    static JSONObject session(Store store, PortalServer.Request req, JSONObject user) {
        String token = store.issueToken(user);
        req.setCookies.put("access_token", token);
        return new JSONObject()
                .put("user_id", Json.s(user, "id"))
                .put("access_token", token)
                .put("expire_time", String.valueOf(store.tokenExpiry(token)))
                .put("real_name", Json.s(user, "real_name"))
                .put("link_man", Json.s(user, "link_man"))
                .put("user_coin", Json.s(user, "coin"))
                .put("mobile", Json.s(user, "mobile"))
                .put("phone", Json.s(user, "phone"))
                .put("user_avatar", Json.s(user, "avatar"))
                .put("sex", Json.s(user, "sex"))
                .put("role", Json.s(user, "role"))
                .put("email", Json.s(user, "email"))
                .put("whatsapp", Json.s(user, "whatsapp"))
                .put("chat_pw", "")
                .put("chat_reg", "0")
                .put("jpush_tag", "user_" + Json.s(user, "id"))
                // "1": an agent whose licence is not on the account yet; posting opens the agent form first
                .put("is_agentInfo", Json.s(user, "role").matches("[34]") && Json.s(user, "agent_num").isEmpty() ? "1" : "0")
                .put("role_username", Json.s(user, "username"))
                .put("agent_num", Json.s(user, "agent_num"))
                .put("company_name", Json.s(user, "company_name"))
                .put("company_num", Json.s(user, "company_num"))
                .put("company_address", Json.s(user, "company_address"))
                .put("salePush", new JSONObject().put("isQual", "0").put("link", ""))
                .put("ml_staff", "0")
                .put("mobileCertify", "0")
                .put("needbind", "0");
    }
}
