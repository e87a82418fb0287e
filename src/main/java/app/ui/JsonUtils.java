/*
 * Converts a JSONObject to a Media by serialising it to a string first; any exception is logged as
 * a warning and null is returned.
 */
package app.ui;

import org.json.JSONObject;

public class JsonUtils {
    public static Media toMedia(JSONObject str) {
        try {
          return  Media.fromJsonString(str.toString(), true);
        }
        catch (Exception e) {
            DebugLog2.warning(JsonUtils.class.getName(), "JsonUtilERROR #####################" + "    " + e.getMessage() + "    #####################");

        }
    return  null;
    }
}
