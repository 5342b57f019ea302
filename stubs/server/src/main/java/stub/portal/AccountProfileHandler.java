// Stand-in for the portal's account API beyond login: registration (with image and SMS codes), SMS code login, device binding, mobile change, profile edits and child accounts.
package stub.portal;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Users are the seed's "users"; a user's child accounts are the mobiles in its "sub_mobiles", and
 * its listing quota ("quota": rent, sale, vip_rent, vip_sale) is what the allocation screen moves
 * to a child account. Image codes are drawn per app_id and readable by tests at
 * GET /stub/captcha?app_id=...; SMS codes go through the store like the login's.
 */
final class AccountProfileHandler {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Last image code drawn for each app_id. */
    private static final Map<String, String> CAPTCHA = new ConcurrentHashMap<>();
    /** Profile fields that doEditInfo and doAgentInfo may change, as the app names them, and where they are kept. */
    private static final String[][] EDITABLE = {
            {"user_realname", "real_name"}, {"realname", "real_name"}, {"link_man", "link_man"},
            {"sex", "sex"}, {"email", "email"}, {"phone", "phone"}, {"agent_num", "agent_num"},
            {"company_name", "company_name"}, {"company_num", "company_num"}, {"address", "company_address"},
            {"hid_company_id", "company_id"}};

    private AccountProfileHandler() {
    }

    static void register(PortalServer server, Store store) {
        // ----- registration -----
        server.route("/api/verifycode/index", req -> {
            String code = String.format("%04d", RANDOM.nextInt(10_000));
            CAPTCHA.put(req.get("app_id"), code);
            return new PortalServer.Reply(200, "image/png", captcha(code));
        });
        server.route("/stub/captcha", req -> new JSONObject().put("code", CAPTCHA.getOrDefault(req.get("app_id"), "")));
        server.route("/Api/user/newSendMobileCode", req -> {
            String mobile = req.get("mobile");
            String img = req.get("imgVerifyCode");
            if (img.isEmpty() || !img.equals(CAPTCHA.remove(req.get("app_id")))) return Json.fail("圖形驗證碼錯誤");
            if (!mobile.matches("\\d{8,11}")) return Json.fail("手機號碼格式錯誤");
            if (store.find("users", "mobile", mobile) != null) return Json.fail("此手機號碼已註冊");
            store.sendSms(mobile);
            return Json.ok(new JSONObject().put("msg", "驗證碼已發送"));
        });
        server.route("/Api/user/doNewRegister", req -> register(store, req, req.get("user_realname")));
        server.route("/Api/User/registerInfo", req -> register(store, req, ""));

        // ----- SMS code login: a known mobile is logged in, an unknown one goes on to registration -----
        server.route("/Api/User/sendLoginCode", req -> {
            String mobile = req.get("mobile");
            if (!mobile.matches("\\d{8,11}")) return Json.fail("手機號碼格式錯誤");
            store.sendSms(mobile);
            return Json.ok(new JSONObject().put("msg", "驗證碼已發送"));
        });
        server.route("/Api/User/doCodeLogin", req -> {
            String mobile = req.get("mobile");
            String code = req.get("verifycode");
            if (code.isEmpty() || !code.equals(store.lastSms(mobile))) return Json.fail("驗證碼錯誤");
            JSONObject user = store.find("users", "mobile", mobile);
            if (user == null) {
                // The code stays valid: the registration that follows sends it again.
                return Json.ok(new JSONObject().put("is_register", "0").put("mobile", mobile));
            }
            store.checkSms(mobile, null, code);
            return Json.ok(AccountHandler.session(store, req, user).put("is_register", "1"));
        });

        // ----- binding this device to the account's mobile (login answered needbind "1") -----
        server.route("/api/User/sendSmsCheckBind", req -> {
            String mobile = req.get("mobile");
            if (store.find("users", "mobile", mobile) == null) return Json.fail("此手機號碼未註冊");
            store.sendSms(mobile);
            return Json.ok(new JSONObject().put("msg", "驗證碼已發送"));
        });
        server.route("/api/User/doCheckMobileBind", req -> {
            String mobile = req.get("mobile");
            JSONObject user = store.find("users", "mobile", mobile);
            if (user == null || !store.checkSms(mobile, null, req.get("verifycode"))) return Json.fail("驗證碼錯誤");
            synchronized (store) {
                user.put("need_bind", "0");
            }
            return Json.ok(new JSONObject().put("msg", "驗證成功"));
        });

        // ----- changing the mobile: a code to the old number, then one to the new number -----
        server.route("/Api/User/sendReplaceMobileCode", req -> {
            String mobile = req.get("mobile");
            boolean known = store.find("users", "mobile", mobile) != null;
            if ("2".equals(req.get("step"))) {
                if (!mobile.matches("\\d{8,11}")) return Json.fail("手機號碼格式錯誤");
                if (known) return Json.fail("此手機號碼已被使用");
            } else if (!known) {
                return Json.fail("此手機號碼未註冊");
            }
            store.sendSms(mobile);
            return Json.ok(new JSONObject().put("msg", "驗證碼已發送"));
        });
        server.route("/Api/User/checkMobileSms", req -> {
            String mobile = req.get("mobileTel");
            if (!store.checkSms(mobile, null, req.get("verifycode"))) return Json.fail("驗證碼錯誤");
            return Json.ok(new JSONObject().put("msg", "驗證成功"));
        });
        server.route("/Api/User/updateUserMobile", req -> {
            String mobile = req.get("mobile");
            JSONObject user = store.find("users", "mobile", req.get("mobileTel"));
            if (user == null) return Json.fail("帳號不存在");
            if (store.find("users", "mobile", mobile) != null) return Json.fail("此手機號碼已被使用");
            if (!store.checkSms(mobile, null, req.get("verifycode"))) return Json.fail("驗證碼錯誤");
            synchronized (store) {
                // an account registered by SMS has its mobile as its user name too
                if (Json.s(user, "username").equals(Json.s(user, "mobile"))) user.put("username", mobile);
                user.put("mobile", mobile);
            }
            return Json.ok(new JSONObject().put("msg", "手機號碼已更換"));
        });

        // ----- profile -----
        server.route("/Api/User/AccountManage", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return noLogin();
            return Json.ok(profile(user));
        });
        server.route("/Api/User/doEditInfo", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return noLogin();
            String code = req.get("code");
            if (!code.isEmpty() && !store.checkSms(Json.s(user, "mobile"), null, code)) return Json.fail("驗證碼錯誤");
            edit(store, user, req);
            // A new avatar (the cropped picture, base64) is kept as an image that the profile names.
            if (!req.get("avatar").isEmpty()) {
                JSONObject photo = store.insert("photos", new JSONObject().put("user_id", Json.s(user, "id")).put("time", Store.now()));
                user.put("avatar", "https://www.property-portal.example/stub-img/avatar-" + Json.s(photo, "id") + ".jpg");
            }
            // The edit screens hand the answer back to the profile as the whole record.
            return Json.ok(profile(user).put("msg", "修改成功"));
        });
        server.route("/Api/user/doAgentInfo", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return noLogin();
            edit(store, user, req);
            return Json.ok(new JSONObject().put("msg", "提交成功"));
        });
        server.route("/Api/user/showSwitchRoleCode", req -> {
            if (AccountHandler.signedIn(store, req) == null) return noLogin();
            return Json.ok(new JSONObject().put("is_check_mobile", "0"));
        });
        server.route("/Api/user/sendSmsCode", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return noLogin();
            store.sendSms(Json.s(user, "mobile"));
            return Json.ok(new JSONObject().put("msg", "驗證碼已發送"));
        });
        server.route("/Api/User/doEditPassword", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return noLogin();
            String pwd = req.get("user_pwd");
            if (!req.get("user_nowpwd").equals(Json.s(user, "password"))) return Json.fail("當前密碼不正確");
            if (pwd.length() < 6) return Json.fail("密碼至少6位");
            if (!pwd.equals(req.get("user_repwd"))) return Json.fail("兩次輸入的密碼不一致");
            synchronized (store) {
                user.put("password", pwd);
            }
            return Json.ok(new JSONObject().put("msg", "密碼已修改"));
        });

        // ----- child accounts: binding mobiles, and moving listing quota to them -----
        server.route("/Api/User/bindMobileList", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return noLogin();
            JSONArray list = new JSONArray();
            for (String m : subMobiles(user)) list.put(new JSONObject().put("mobile", m));
            return Json.ok(new JSONObject().put("mobile", list));
        });
        server.route("/Api/User/checkBindMobile", req -> {
            if (AccountHandler.signedIn(store, req) == null) return noLogin();
            JSONArray out = new JSONArray();
            for (String m : split(req.get("mobile_str"))) {
                out.put(new JSONObject().put("mobile", m).put("is_registered", store.find("users", "mobile", m) == null ? "0" : "1"));
            }
            return Json.ok(out);
        });
        server.route("/Api/User/bindMobile", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return noLogin();
            JSONArray list = new JSONArray();
            for (String m : split(req.get("mobile_str"))) {
                if (store.find("users", "mobile", m) == null) return Json.fail(m + " 尚未註冊");
                if (m.equals(Json.s(user, "mobile"))) return Json.fail("不能綁定主帳戶的手機號碼");
                list.put(m);
            }
            synchronized (store) {
                user.put("sub_mobiles", list);
            }
            return Json.ok(new JSONObject().put("msg", "綁定成功"));
        });
        server.route("/Api/User/allocationInfo", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return noLogin();
            JSONArray subs = new JSONArray();
            for (String m : subMobiles(user)) {
                JSONObject sub = store.find("users", "mobile", m);
                if (sub != null) {
                    subs.put(new JSONObject().put("mobile", m).put("user_id", Json.s(sub, "id")).put("user_name", Json.s(sub, "real_name")));
                }
            }
            JSONObject q = quota(user);
            return Json.ok(new JSONObject().put("mobile", Json.s(user, "mobile")).put("push_sub_data", subs)
                    .put("push_rem_data", new JSONObject().put("rentSt", q.optString("rent", "0")).put("saleSt", q.optString("sale", "0"))
                            .put("vipSt", q.optString("vip_rent", "0")).put("vipSSt", q.optString("vip_sale", "0"))));
        });
        server.route("/Api/User/allocationPreview", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return noLogin();
            JSONObject q = quota(user);
            // Days of listing time that one transferred listing takes, and the days the account holds.
            return Json.ok(new JSONObject().put("data", new JSONObject()
                    .put("restRentTimes", q.optString("rent_days", "0")).put("restSaleTimes", q.optString("sale_days", "0"))
                    .put("rentFactor", "30").put("saleFactor", "30")));
        });
        server.route("/Api/User/allocationSubmit", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return noLogin();
            String subMobile = req.get("sub_mobile");
            JSONObject sub = store.find("users", "mobile", subMobile);
            if (sub == null || !subMobiles(user).contains(subMobile)) return Json.fail("請選擇已綁定的子帳戶");
            String[] keys = {"rent", "sale", "vip_rent", "vip_sale"};
            String[] params = {"rent_num", "sale_num", "rent_vip_num", "sale_vip_num"};
            synchronized (store) {
                JSONObject q = quota(user);
                JSONObject sq = quota(sub);
                int[] n = new int[4];
                for (int i = 0; i < 4; i++) {
                    n[i] = req.getInt(params[i], -1);
                    if (n[i] < 0 || n[i] > (int) Json.num(q.optString(keys[i], "0"))) return Json.fail("分配數量不正確");
                }
                for (int i = 0; i < 4; i++) {
                    q.put(keys[i], String.valueOf((int) Json.num(q.optString(keys[i], "0")) - n[i]));
                    sq.put(keys[i], String.valueOf((int) Json.num(sq.optString(keys[i], "0")) + n[i]));
                }
            }
            return Json.ok(new JSONObject().put("msg", "分配成功"));
        });
    }

    /** New account from mobile, SMS code, password, role and consent; answers like a login. */
    private static JSONObject register(Store store, PortalServer.Request req, String realName) {
        String mobile = req.get("mobile");
        String pwd = req.get("user_pwd");
        if (!"1".equals(req.get("agree"))) return Json.fail("請先同意服務條款");
        if (!mobile.matches("\\d{8,11}")) return Json.fail("手機號碼格式錯誤");
        if (pwd.length() < 6) return Json.fail("密碼至少6位");
        if (!req.get("user_role").matches("[1-4]")) return Json.fail("請選擇身份");
        if (store.find("users", "mobile", mobile) != null) return Json.fail("此手機號碼已註冊");
        if (!store.checkSms(mobile, null, req.get("verifycode"))) return Json.fail("驗證碼錯誤");
        JSONObject user = store.insert("users", new JSONObject()
                .put("username", mobile).put("password", pwd).put("mobile", mobile).put("email", "")
                .put("real_name", realName).put("link_man", realName).put("phone", "")
                .put("role", req.get("user_role")).put("sex", "").put("coin", "0").put("avatar", "")
                .put("whatsapp", "").put("mobile_certify", "0"));
        JSONObject data = AccountHandler.session(store, req, user);
        return Json.ok(data.put("verify_token", data.getString("access_token")).put("msg", "註冊成功"));
    }

    private static void edit(Store store, JSONObject user, PortalServer.Request req) {
        synchronized (store) {
            String role = req.get("role");
            if (role.matches("[1-4]")) user.put("role", role);
            for (String[] f : EDITABLE) {
                if (req.params.containsKey(f[0])) user.put(f[1], req.params.get(f[0]));
            }
        }
    }

    private static JSONObject profile(JSONObject user) {
        return new JSONObject()
                .put("role", Json.s(user, "role")).put("realname", Json.s(user, "real_name"))
                .put("user_realname", Json.s(user, "real_name")).put("sex", Json.s(user, "sex"))
                .put("mobile", Json.s(user, "mobile")).put("phone", Json.s(user, "phone"))
                .put("email", Json.s(user, "email")).put("agent_num", Json.s(user, "agent_num"))
                .put("company_name", Json.s(user, "company_name")).put("company_num", Json.s(user, "company_num"))
                .put("company_id", Json.s(user, "company_id")).put("address", Json.s(user, "company_address"))
                .put("avatar", Json.s(user, "avatar"));
    }

    private static JSONObject noLogin() {
        JSONObject o = Json.fail("請先登錄");
        o.getJSONObject("data").put("error_code", "nologin");
        return o;
    }

    static java.util.List<String> subMobiles(JSONObject user) {
        java.util.List<String> out = new java.util.ArrayList<>();
        JSONArray arr = user.optJSONArray("sub_mobiles");
        for (int i = 0; arr != null && i < arr.length(); i++) out.add(arr.getString(i));
        return out;
    }

    private static java.util.List<String> split(String s) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String m : s.split(",")) {
            if (!m.isBlank() && !out.contains(m.trim())) out.add(m.trim());
        }
        return out;
    }

    private static JSONObject quota(JSONObject user) {
        JSONObject q = user.optJSONObject("quota");
        if (q == null) {
            q = new JSONObject();
            user.put("quota", q);
        }
        return q;
    }

    /** Seven-segment strokes (a b c d e f g) lit for each digit. */
    private static final String[] SEGMENTS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};

    /** The code drawn as dark seven-segment digits on a light ground, so a user can read and type it; no font needed. */
    private static byte[] captcha(String code) {
        BufferedImage img = new BufferedImage(96, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, 96, 40);
        g.setColor(new Color(0x333333));
        for (int i = 0; i < code.length(); i++) {
            int x = 10 + i * 20, w = 12, h = 13, t = 3;
            for (char seg : SEGMENTS[code.charAt(i) - '0'].toCharArray()) {
                switch (seg) {
                    case 'a' -> g.fillRect(x, 6, w, t);
                    case 'b' -> g.fillRect(x + w - t, 6, t, h);
                    case 'c' -> g.fillRect(x + w - t, 6 + h, t, h);
                    case 'd' -> g.fillRect(x, 6 + 2 * h - t, w, t);
                    case 'e' -> g.fillRect(x, 6 + h, t, h);
                    case 'f' -> g.fillRect(x, 6, t, h);
                    default -> g.fillRect(x, 6 + h - 1, w, t);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
