// Stand-in for the portal's plan, points and payment API: plan prices and orders, opening a listing
// with an owned or a bought plan, the pay-method check, 7-Eleven and bank-transfer payments, the
// personal transfer account, the card and PayPal gateways' page (nothing can be paid there), the
// money records, and Google Play point orders; and the plans' and prices' web pages.
package stub.portal;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user is the one whose access_token the request carries (as a parameter, or a cookie of that
 * name). Balances are the users' "coin"; paying from the balance, a checked bank transfer or a
 * verified Play purchase changes it and adds a row to money_records. Nothing is paid by itself:
 * a 7-Eleven or bank-transfer payment waits for a check that the stand-in never makes.
 */
final class PayHandler {
    /** Unit prices (the discounted ones charged) of the plan items, by the order's parameter names. */
    private static final String[] ITEMS = {"normal", "vipnum", "showCaseA", "showCaseB", "showCaseC"};
    private static final String[] PRICE_KEYS = {"general", "vippost", "base", "advanced", "super"};
    private static final String[] ITEM_NAMES = {"普通刊登", "VIP刊登", "基本版", "高級版", "超級版"};

    private PayHandler() {
    }

    static JSONObject user(Store store, PortalServer.Request req) {
        String token = req.get("access_token");
        return store.userByToken(token.isEmpty() ? req.cookie("access_token") : token);
    }

    private static JSONObject nologin() {
        JSONObject o = Json.fail("請先登錄");
        o.getJSONObject("data").put("error_code", "nologin");
        return o;
    }

    private static int coin(JSONObject user) {
        return (int) Json.num(Json.s(user, "coin"));
    }

    private static void record(Store store, JSONObject user, String sign, String title, int money, String type, String extra) {
        JSONObject r = new JSONObject().put("user", Json.s(user, "id")).put("signStr", title).put("sign", sign)
                .put("money", String.valueOf(money)).put("type", type).put("posttime", Store.now());
        if (extra != null) r.put("houseId", extra);
        store.insert("money_records", r);
    }

    private static List<JSONObject> mine(Store store, String collection, JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> all = store.all(collection);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (Json.s(all.get(i), "user").equals(Json.s(user, "id"))) out.add(all.get(i));
        }
        return out;
    }

    /**
     * The card and PayPal gateways' page, which can't be had here: it names the amount and the
     * order, and nothing can be paid on it.
     */
    private static PortalServer.Reply gatewayPage(String what, int money, String oid) {
        return PortalServer.Reply.page(what, "<p id=\"money\">HK$" + money + "</p>"
                + (oid.isEmpty() ? "" : "<p id=\"oid\">訂單 " + oid + "</p>")
                + "<p>付款閘道不在此環境，無法完成付款。</p>");
    }

    /** The plans a listing can be opened with: an owned plan by myplan, or one bought by postTypeL. */
    private static final String[] MY_PLAN_KINDS = {"general", "vippost", "stand"};
    private static final String[] POST_TYPE_KEYS = {"general", "vippost", "base", "advanced", "super"};

    /**
     * Opens (puts online) one of the user's listings: with a post left on an owned plan (myplan
     * 1 general, 2 VIP, 3 bulk, in the ad slot showCaseID), or by buying one post (postTypeL 1 to
     * 5) from the balance when it covers the price, else as an order for the pay-method screen.
     */
    private static JSONObject openListing(Store store, JSONObject user, PortalServer.Request req) {
        synchronized (store) {
            JSONObject h = store.find("listings", "id", req.get("houseid"));
            if (h == null || !Json.s(h, "owner").equals(Json.s(user, "id"))) return Json.fail("刊登不存在");
            int myPlan = req.getInt("myplan", 0);
            int postType = req.getInt("postTypeL", 0);
            if (myPlan >= 1 && myPlan <= 3) {
                for (JSONObject plan : store.all("user_plans")) {
                    if (Json.s(plan, "user").equals(Json.s(user, "id")) && Json.s(plan, "kind").equals(MY_PLAN_KINDS[myPlan - 1])
                            && Json.num(Json.s(plan, "left")) > 0) {
                        plan.put("left", String.valueOf((int) Json.num(Json.s(plan, "left")) - 1));
                        h.put("status", "1");
                        // The bulk plan's chosen ad slot shows the listing.
                        if (myPlan == 3 && !req.get("showCaseID").isEmpty()) DetailHandler.putInShowcase(store, req.get("showCaseID"), h, user);
                        return Json.ok(new JSONObject().put("open", "1").put("post_id", Json.s(h, "id")));
                    }
                }
                return Json.fail("方案剩餘刊登數不足");
            }
            if (postType < 1 || postType > 5) return Json.fail("請選擇付款方式");
            int price = (int) Json.num(Json.s(store.settings("plan_prices"), "price_per_" + POST_TYPE_KEYS[postType - 1] + "_off"));
            price -= Math.min(price, (int) Json.num(req.get("userGiftMoney")));
            int balance = coin(user);
            if (balance >= price) {
                user.put("coin", String.valueOf(balance - price));
                record(store, user, "1", "開啟刊登 " + ITEM_NAMES[postType - 1], price, req.get("type"), Json.s(h, "id"));
                h.put("status", "1");
                return Json.ok(new JSONObject().put("usePointPay", "1").put("money", String.valueOf(price)).put("post_id", Json.s(h, "id")));
            }
            JSONObject order = store.insert("orders", new JSONObject().put("user", Json.s(user, "id")).put("plan", "open")
                    .put("post_type", String.valueOf(postType)).put("post_id", Json.s(h, "id")).put("money", String.valueOf(price))
                    .put("status", "0").put("posttime", Store.now()));
            return Json.ok(new JSONObject().put("oid", Json.s(order, "id")).put("usePointPay", "0").put("open", "0")
                    .put("money", String.valueOf(price)).put("pay_money", String.valueOf(price - balance))
                    .put("user_money", String.valueOf(balance)).put("post_type", String.valueOf(postType))
                    .put("type", req.get("type")).put("post_id", Json.s(h, "id")));
        }
    }

    static void register(PortalServer server, Store store) {
        // The plans' web pages, 儲值購買 (newplan) and 收費標準 (rentcharge): each item's price and
        // discounted price, then the seed's plans with their days and price.
        for (String[] page : new String[][] {{"/home/member/newplan", "購買方案"}, {"/home/help/rentcharge", "收費標準"}}) {
            server.route(page[0], req -> {
                JSONObject prices = store.settings("plan_prices");
                StringBuilder body = new StringBuilder("<ul id=\"prices\">");
                for (int i = 0; i < PRICE_KEYS.length; i++) {
                    body.append("<li>").append(ITEM_NAMES[i]).append("：原價").append(Json.s(prices, "price_per_" + PRICE_KEYS[i]))
                            .append("元，優惠價").append(Json.s(prices, "price_per_" + PRICE_KEYS[i] + "_off")).append("元</li>");
                }
                body.append("</ul><ul id=\"plans\">");
                for (JSONObject plan : store.all("plans")) {
                    body.append("<li>").append(Json.s(plan, "name")).append("：").append(Json.s(plan, "days")).append("天 ")
                            .append(Json.s(plan, "price")).append("元</li>");
                }
                return PortalServer.Reply.page(page[1], body + "</ul><p>" + Json.s(prices, "tips") + "</p>");
            });
        }

        // Plan prices and the buyer's balance, for the plan purchase screen.
        server.route("/Api/User/index", req -> {
            JSONObject user = user(store, req);
            if (user == null) return nologin();
            JSONObject prices = store.settings("plan_prices");
            JSONObject data = new JSONObject();
            for (String k : prices.keySet()) data.put(k, Json.s(prices, k));
            data.put("user_money", String.valueOf(coin(user)));
            return Json.ok(data);
        });

        // A plan order: paid from the balance when it covers the total, else left for a payment.
        server.route("/Api/plan/order", req -> {
            JSONObject user = user(store, req);
            if (user == null) return nologin();
            if (!req.get("houseid").isEmpty()) return openListing(store, user, req);
            JSONObject prices = store.settings("plan_prices");
            int total = 0;
            StringBuilder what = new StringBuilder();
            for (int i = 0; i < ITEMS.length; i++) {
                int n = req.getInt(ITEMS[i], 0);
                if (n < 0) return Json.fail("數量錯誤");
                if (n > 0) {
                    total += n * (int) Json.num(Json.s(prices, "price_per_" + PRICE_KEYS[i] + "_off"));
                    what.append(what.length() > 0 ? " " : "").append(ITEM_NAMES[i]).append("×").append(n);
                }
            }
            total -= Math.min(total, (int) Json.num(req.get("userGiftMoney")));
            if (total <= 0) return Json.fail("請選擇要購買的方案");
            int balance = coin(user);
            synchronized (store) {
                if (balance >= total) {
                    user.put("coin", String.valueOf(balance - total));
                    record(store, user, "1", "購買方案 " + what, total, req.get("type"), null);
                    return Json.ok(new JSONObject().put("usePointPay", "1").put("money", String.valueOf(total)));
                }
                JSONObject order = store.insert("orders", new JSONObject().put("user", Json.s(user, "id")).put("plan", what.toString())
                        .put("money", String.valueOf(total)).put("status", "0").put("posttime", Store.now()));
                return Json.ok(new JSONObject().put("oid", Json.s(order, "id")).put("usePointPay", "0")
                        .put("money", String.valueOf(total)).put("pay_money", String.valueOf(total - balance))
                        .put("user_money", String.valueOf(balance)));
            }
        });

        // The pay-method screens check the amount (and the order, when one is named) first.
        PortalServer.Route check = req -> {
            JSONObject user = user(store, req);
            if (user == null) return nologin();
            if (req.getInt("money", 0) <= 0) return Json.fail("儲值金額錯誤");
            String oid = req.get("oid");
            if (!oid.isEmpty()) {
                JSONObject order = store.find("orders", "id", oid);
                if (order == null || !Json.s(order, "user").equals(Json.s(user, "id"))) return Json.fail("訂單不存在");
                if ("1".equals(Json.s(order, "status"))) return Json.fail("訂單已付款");
            }
            return Json.ok(new JSONObject().put("msg", ""));
        };
        server.route("/Api/money/chk", check);
        server.route("/Api/Money/payCheck", check);

        // 7-Eleven: a payment slip whose barcode picture the result screen shows.
        server.route("/Api/seven/request", req -> {
            JSONObject user = user(store, req);
            if (user == null) return nologin();
            int amount = req.getInt("actual_amt", 0);
            if (amount <= 0 || amount > 4993) return Json.fail("單次繳費金額須為1至4993元");
            JSONObject slip = store.insert("seven_slips", new JSONObject().put("user", Json.s(user, "id"))
                    .put("money", String.valueOf(amount)).put("oid", req.get("oid")).put("status", "0").put("posttime", Store.now()));
            return Json.ok(new JSONObject().put("url", "https://www.property-portal.example/stub-img/seven-" + Json.s(slip, "id") + ".png"));
        });

        // Bank transfers the user reports, and their list.
        server.route("/Api/Money/payFlows", req -> {
            JSONObject user = user(store, req);
            if (user == null) return nologin();
            String[] names = {"網銀轉賬", "ATM存款機", "櫃檯過數"};
            int type = req.getInt("type", 0);
            if (type < 1 || type > 3) return Json.fail("請選擇轉賬方式");
            if (req.getInt("money", 0) <= 0) return Json.fail("轉入金額不能為空");
            if (req.get("time").isEmpty() || req.get("order_num").isEmpty()) return Json.fail("請填寫完整的過數資訊");
            store.insert("pay_flows", new JSONObject().put("user", Json.s(user, "id")).put("type_name", names[type - 1])
                    .put("order_num", req.get("order_num")).put("transfer_time", req.get("time"))
                    .put("transfer_money", String.valueOf(req.getInt("money", 0))).put("check_name", "審核中"));
            return Json.ok(new JSONObject().put("msg", "提交成功"));
        });
        server.route("/Api/Money/payRecords", req -> {
            JSONObject user = user(store, req);
            if (user == null) return nologin();
            return Json.ok(Json.page(mine(store, "pay_flows", user), req.getInt("page", 1), 10));
        });

        // Card and PayPal payments continue on the gateway's page in the browser.
        PortalServer.Route gateway = req -> {
            JSONObject user = user(store, req);
            if (user == null) return nologin();
            if (req.getInt("money", 0) <= 0) return Json.fail("儲值金額錯誤");
            return gatewayPage("4".equals(req.get("bankStyle")) ? "PayPal付款" : "信用卡付款", req.getInt("money", 0), req.get("oid"));
        };
        server.route("/Api/money/request", gateway);
        server.route("/home/money/pay", gateway);
        // The older card form: an order for the amount typed, then the gateway's page for it.
        ApiPhp.action(server, "payOrderId", req -> {
            JSONObject user = user(store, req);
            if (user == null) return nologin();
            int money = req.getInt("money", 0);
            if (money <= 0) return Json.fail("請填寫正確的儲值金額！");
            JSONObject order = store.insert("orders", new JSONObject().put("user", Json.s(user, "id")).put("plan", "card")
                    .put("money", String.valueOf(money)).put("status", "0").put("posttime", Store.now()));
            return Json.ok(new JSONObject().put("oid", Json.s(order, "id")).put("money", String.valueOf(money)));
        });
        ApiPhp.action(server, "paySubmit", req -> {
            JSONObject user = user(store, req);
            if (user == null) return nologin();
            return gatewayPage("信用卡付款", req.getInt("money", 0), "");
        });

        // Personal transfer: the user's own transfer account, valid seven days, and sending it by SMS.
        server.route("/Api/User/generateAccount", req -> {
            JSONObject user = user(store, req);
            if (user == null) return nologin();
            synchronized (store) {
                JSONObject acc = store.find("transfer_accounts", "user", Json.s(user, "id"));
                if (acc == null || Json.s(acc, "end_time").compareTo(Store.now()) < 0) {
                    if (acc != null) store.remove("transfer_accounts", acc);
                    String number = String.format("012-%03d-%07d", store.count("transfer_account"), Integer.parseInt(Json.s(user, "id")));
                    acc = store.insert("transfer_accounts", new JSONObject().put("user", Json.s(user, "id")).put("account", number)
                            .put("end_time", LocalDateTime.now().plusDays(7).format(Store.TIME)));
                }
                return Json.ok(new JSONObject().put("account", Json.s(acc, "account")).put("mobile", Json.s(user, "mobile"))
                        .put("end_time_show", Json.s(acc, "end_time").substring(0, 10)));
            }
        });
        server.route("/Api/User/sendBankAccountByAjax", req -> {
            JSONObject user = user(store, req);
            if (user == null) return nologin();
            JSONObject acc = store.find("transfer_accounts", "user", Json.s(user, "id"));
            if (acc == null) return Json.fail("請先獲取過數賬號");
            if (!req.get("mobile").equals(Json.s(user, "mobile"))) return Json.fail("錯誤的手機號碼");
            store.insert("sent_sms", new JSONObject().put("mobile", req.get("mobile")).put("text", "過數賬號 " + Json.s(acc, "account")));
            return Json.ok(new JSONObject().put("msg", "過數賬號已發送至 " + req.get("mobile")));
        });

        // Money records: the spending list, and the bill list filtered by type (0 all).
        server.route("/Api/Money/Record", req -> {
            JSONObject user = user(store, req);
            if (user == null) return nologin();
            return Json.ok(Json.page(mine(store, "money_records", user), req.getInt("page", 1), 10));
        });
        server.route("/Api/Money/getRecord", req -> {
            JSONObject user = user(store, req);
            if (user == null) return nologin();
            String type = req.get("type");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : mine(store, "money_records", user)) {
                if (type.isEmpty() || "0".equals(type) || type.equals(Json.s(r, "sign"))) {
                    rows.add(new JSONObject().put("title", Json.s(r, "signStr")).put("min_title", Json.s(r, "houseId"))
                            .put("money", Json.s(r, "money")).put("time", Json.s(r, "posttime"))
                            .put("type", Json.s(r, "sign")).put("logo_type", Json.s(r, "sign")));
                }
            }
            JSONObject page = Json.page(rows, req.getInt("page", 1), 10);
            return Json.ok(page.put("totalRows", page.get("records")));
        });

        // Google Play points: products, balance, an order for a product, and the purchase check.
        server.route("/Api/GooglePay/pointProducts", req -> {
            JSONObject inner = new JSONObject().put("text", "以下點數透過Google Play購買").put("data", new JSONArray(store.all("point_products")));
            return Json.ok(new JSONObject().put("data", inner));
        });
        server.route("/Api/GooglePay/pointBalance", req -> {
            JSONObject user = user(store, req);
            if (user == null) return nologin();
            return Json.ok(new JSONObject().put("data", new JSONObject().put("money", String.valueOf(coin(user)))));
        });
        server.route("/Api/GooglePay/createOrder", req -> {
            JSONObject user = user(store, req);
            if (user == null) return new JSONObject().put("status", "10").put("message", "請重新登錄");
            JSONObject product = store.find("point_products", "sku", req.get("product_id"));
            if (product == null) return new JSONObject().put("status", "0").put("message", "點數不存在");
            JSONObject order = store.insert("orders", new JSONObject().put("user", Json.s(user, "id")).put("plan", "points")
                    .put("sku", Json.s(product, "sku")).put("points", Json.s(product, "price"))
                    .put("money", Json.s(product, "pay_money")).put("status", "0").put("posttime", Store.now()));
            return Json.ok(new JSONObject().put("data", new JSONObject().put("order_id", Json.s(order, "id"))));
        });
        // Credits the points of the order the purchase names, once per order.
        server.route("/Api/GooglePay/verifyPurchase", req -> {
            JSONObject purchase = new JSONObject(req.params.getOrDefault("original_json", "{}"));
            JSONObject order = store.find("orders", "id", purchase.optString("obfuscatedAccountId"));
            synchronized (store) {
                if (order == null || !"points".equals(Json.s(order, "plan")) || !purchase.optString("productId").equals(Json.s(order, "sku"))) {
                    return Json.fail("訂單不存在");
                }
                String token = purchase.optString("purchaseToken");
                if ("1".equals(Json.s(order, "status"))) {
                    return token.equals(Json.s(order, "token")) ? Json.ok(new JSONObject()) : Json.fail("訂單已付款");
                }
                JSONObject user = store.find("users", "id", Json.s(order, "user"));
                int points = (int) Json.num(Json.s(order, "points"));
                user.put("coin", String.valueOf(coin(user) + points));
                order.put("status", "1").put("token", token);
                record(store, user, "2", "Google Play購買點數", points, "0", null);
            }
            return Json.ok(new JSONObject());
        });
    }
}
