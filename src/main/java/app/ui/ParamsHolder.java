/*
 * Holds an ordered map of string extras and an optional source, null until set.
 */
package app.ui;

import com.google.gson.internal.LinkedTreeMap;

public class ParamsHolder {
    public LinkedTreeMap<String, String> extras = new LinkedTreeMap<>();
    public String source = null;
}
