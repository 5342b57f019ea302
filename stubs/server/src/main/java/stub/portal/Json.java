// Stand-in for the portal's web API: the JSON wrappers its answers share ({"status":"1","data":...}).
package stub.portal;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The app reads status, and every scalar, as a string, so answers carry strings only. */
final class Json {
    private Json() {
    }

    static JSONObject ok(Object data) {
        return new JSONObject().put("status", "1").put("msg", "").put("data", data == null ? new JSONObject() : data);
    }

    static JSONObject fail(String msg) {
        return new JSONObject().put("status", "0").put("msg", msg).put("data", new JSONObject().put("msg", msg));
    }

    /** One page of a list: items plus the total as records, the shape the list screens read. */
    static JSONObject page(List<JSONObject> all, int page, int rows) {
        int p = Math.max(page, 1);
        int from = Math.min((p - 1) * rows, all.size());
        int to = Math.min(from + rows, all.size());
        return new JSONObject()
                .put("items", new JSONArray(all.subList(from, to)))
                .put("records", String.valueOf(all.size()))
                .put("total", String.valueOf(all.size()))
                .put("page", String.valueOf(p))
                .put("listRows", String.valueOf(rows));
    }

    static String s(JSONObject o, String key) {
        return o == null || o.isNull(key) ? "" : String.valueOf(o.get(key));
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v.replace(",", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
