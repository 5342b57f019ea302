/*
 * Stand-in for the JSON-to-map helper under its name lib.json.map.parse.util.JsonMapUtil (not
 * served): parse is lib.json.core.parse.util.JsonMapUtil.toMap.
 */
package lib.json.map.parse.util;

import java.util.HashMap;

public class JsonMapUtil {

    /** The object that the text holds, or null when the text is empty or not a JSON object. */
    public static HashMap<String, Object> parse(String json) {
        return lib.json.core.parse.util.JsonMapUtil.toMap(json);
    }
}
