// Stand-in for the Adad ad SDK's JSON helpers (not served by any registry), on org.json.
package ir.talriza.client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class JsonUtils {

    /**
     * The top-level keys of a JSON object; an unparsable string gives an empty map.
     */
    static Map<String, Object> parseMap(String json) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
        } catch (JSONException e) {
            ClientLogger.log("Bad JSON: " + e.getMessage());
        }
        return map;
    }

    static JSONArray toJsonArray(List<String> values) {
        return new JSONArray(values);
    }
}
