/*
 * Builds a new HashMap from two key-value pairs; if both keys are equal, only the second value is
 * kept.
 */
package app.ui;

import java.util.HashMap;

public final class MapUtils2 {
    public static HashMap of(String key1, String value1, String key2, String value2) {
        HashMap hashMap = new HashMap();
        hashMap.put(key1, value1);
        hashMap.put(key2, value2);
        return hashMap;
    }
}
