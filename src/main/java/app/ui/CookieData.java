/*
 * Serializable snapshot of an HttpCookie's name, value, version, domain, path and max age, copied
 * once in the constructor, with maxAge boxed into a Long.
 */
package app.ui;

import java.io.Serializable;
import java.net.HttpCookie;

public class CookieData implements Serializable {
    public String domain;
    public Long maxAge;
    public String name;
    public String path;
    public int version;
    public String value;

    public CookieData(HttpCookie cookie) {
        this.name = cookie.getName();
        this.version = cookie.getVersion();
        this.value = cookie.getValue();
        this.domain = cookie.getDomain();
        this.maxAge = cookie.getMaxAge();
        this.path = cookie.getPath();
    }
}
