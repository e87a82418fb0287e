/*
 * Stores one key-value pair in the given map and returns endPosition followed by suffix, for
 * example 3 and "px" give "3px".
 */
package app.ui;

import java.util.HashMap;

public final class ParamUtils{

    public static String addParamAndSuffix(HashMap paramMap, String paramKey, String paramValue, int endPosition, String suffix) {
        paramMap.put(paramKey, paramValue);
        return endPosition+suffix;
    }
}
