// Stand-in for the portal's web pages that the home and the user centre open in their web screens: the deal witnesses, the ads' pages, the help pages, the online service, the update pack, the user's coupons and the bay area's pages.
package stub.portal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain pages (PortalServer.Reply.page) built from the seed: the witnesses' list, an ad's page
 * named by the seed ad (home ads, start pictures, user-centre pop-ups, the sale promotion) whose
 * link has its path, the signed-in user's coupons; the pages with no data of their own give
 * their title and a line saying what they are.
 */
final class PageHandler {
    private static final String[][] PLAIN = {
            {"/index.php", "刊登教學", "刊登租售物件的步驟說明。"},
            {"/category/*", "如何繳費", "購買方案及儲值的繳費方式說明。"},
            {"/home/onlineService", "智能客服", "智能客服不在此環境，未能在線對話。"},
            {"/sale-update-pack", "更新包", "刊登物件的免費更新次數。"},
            {"/bayarea/detail/*", "大灣區物件", "大灣區物件的詳情。"},
            {"/bayarea/list", "大灣區", "大灣區物件一覽。"},
    };

    private PageHandler() {
    }

    static void register(PortalServer server, Store store) {
        for (String[] page : PLAIN) {
            server.route(page[0], req -> PortalServer.Reply.page(page[1], "<p>" + page[2] + "</p>"));
        }

        // 成交見證's list: each witness with its listing's page.
        server.route("/home/index/deal", req -> {
            StringBuilder list = new StringBuilder("<ul id=\"witness\">");
            for (JSONObject w : store.all("witness")) {
                list.append("<li>").append(Json.s(w, "dealday")).append("日成交 <a href=\"").append(Json.s(w, "detailUrl")).append("\">")
                        .append(Json.s(w, "area")).append("-").append(Json.s(w, "district")).append(Json.s(w, "title")).append("</a> ")
                        .append(Json.s(w, "text")).append("(").append(Json.s(w, "role")).append(")</li>");
            }
            return PortalServer.Reply.page("成交見證", list + "</ul>");
        });

        for (String path : new String[] {"/home/act/free", "/home/act/newprivile", "/act-saleBargainAct.html"}) {
            server.route(path, req -> {
                String title = adTitle(store, req);
                return title.isEmpty() ? Json.fail("活動不存在") : PortalServer.Reply.page(title, "<p>推廣活動：" + title + "</p>");
            });
        }

        server.route("/member/coupon", req -> {
            JSONObject user = AccountHandler.signedIn(store, req);
            if (user == null) return PortalServer.Reply.page("我的優惠卷", "<p>請先登入</p>");
            StringBuilder list = new StringBuilder("<ul id=\"coupons\">");
            for (JSONObject c : HomeHandler.coupons(store, user)) {
                list.append("<li>").append(Json.s(c, "title")).append("，有效期至").append(Json.s(c, "expire")).append("</li>");
            }
            return PortalServer.Reply.page("我的優惠卷", list + "</ul>");
        });
    }

    /** The title of the seed's ad whose link has the request's path, or "". */
    static String adTitle(Store store, PortalServer.Request req) {
        JSONArray ads = new JSONArray();
        for (JSONObject ad : store.all("ads")) {
            JSONArray bundle = ad.optJSONArray("bundle");
            for (int i = 0; bundle != null && i < bundle.length(); i++) {
                JSONObject extra = bundle.getJSONObject(i);
                if ("url".equals(Json.s(extra, "key"))) ads.put(new JSONObject().put("title", Json.s(ad, "title")).put("jump_url", Json.s(extra, "val")));
            }
        }
        JSONObject icons = store.settings("icons");
        for (String key : new String[] {"startPic", "userCenterPop"}) {
            if (icons.optJSONArray(key) != null) ads.putAll(icons.getJSONArray(key));
        }
        ads.put(store.settings("sale_one_act"));
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            if (Json.s(ad, "jump_url").replaceAll("^\\w+://[^/]+|\\?.*$", "").equalsIgnoreCase(req.path)) return Json.s(ad, "title");
        }
        return "";
    }
}
