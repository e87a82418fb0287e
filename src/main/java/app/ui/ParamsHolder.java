package app.ui;

import com.google.gson.internal.LinkedHashTreeMap;

/**
 * Extra key/value parameters plus an optional source; source stays null until it is set.
 */
public class ParamsHolder {
    public LinkedHashTreeMap<String, String> extras = new LinkedHashTreeMap<>();
    public String source = null;
}
