// Stands in for the push-registration backend (ApiRequests.registerOneSignalUrl): records each device the app registers.
package site;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * /api/register_one_signal: a POST records the fields the app sends (identifier = the push token,
 * device_model, device_os, language, ...); a GET answers {"devices": the records so far}.
 */
public class DeviceRegistry {
    /** The devices registered so far, oldest first. */
    public final List<JSONObject> devices = new CopyOnWriteArrayList<>();

    Object handle(SiteServer.Req req) throws Exception {
        if (req.method.equals("POST")) devices.add(new JSONObject((Map<?, ?>) req.form));
        return new JSONObject().put("status", true).put("devices", new JSONArray(devices));
    }
}
