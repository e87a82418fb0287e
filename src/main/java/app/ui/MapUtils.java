/*
 * Builds a new mutable HashMap holding exactly one key-value pair, returned as a raw type.
 */
package app.ui;

import java.util.HashMap;

public final class MapUtils {

    public static HashMap singletonMap(String key, String val) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, val);

        return map;
    }
}
