/*
 * Keeps HTTP cookies in a two-level in-memory map, from bucket URI to cookie name, and mirrors
 * them into private shared preferences so cookies with a max age survive restarts. Every add goes
 * through addCookieInternal, which files the cookie under the URI chosen by resolveUri. Reads go
 * through getCookiesForUri, which also prunes expired cookies. Preference keys are the bucket URI,
 * a pipe and the cookie name; values are hex-encoded serialized CookieData. The constructor sets
 * the default URI before loading stored cookies, because loading resolves buckets that can fall
 * back to it.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PersistentCookieStore implements CookieStore {
    public PersistentCookieStore(Context context)
    {
        context.getApplicationContext();
        prefs = context.getSharedPreferences("com.galsavik.media.jiobeats.cookie_store", Context.MODE_PRIVATE);
        // This has to come before loadCookies, whose addCookieInternal calls can resolve to
        // defaultUri.
        initDefaultUri();
        loadCookies();
    }

    @Override
    public void add(URI uri, HttpCookie cookie)
    {
        // A cookie without a name is dropped, since the name is the inner map key; accepted
        // cookies are also saved to preferences.
        if (cookie != null && cookie.getName() != null) {
            this.addCookieInternal(cookie, uri, true);
        }
    }

    /**
     * Synchronized together with addCookieInternal, so reading and pruning do not interleave with
     * additions to the map. Any exception is printed, and whatever was collected up to that point
     * is returned, possibly an empty list.
     */
    public final synchronized List<HttpCookie> getCookiesForUri(URI uri) {
        List<HttpCookie> cookieArrayList = new ArrayList();
        try {
            // An exact URI hit returns that bucket, dropping expired cookies from memory and the
            // preferences. The host-matching path below also removes expired cookies.
            if(this.cookieMap.get(uri) != null)
            {
                for (Iterator<HttpCookie> it = this.cookieMap.get(uri).values().iterator(); it.hasNext();) {
                    HttpCookie c = it.next();
                    if (c == null || c.hasExpired()) {
                        if (c != null) {
                            removeFromPrefs(uri, c);
                        }
                        it.remove();
                    } else {
                        cookieArrayList.add(c);
                    }
                }
            }
            else
            {
                // With no exact bucket, each bucket whose host equals the requested host, or is a
                // parent domain of it, contributes; a request for a.shop.com collects from
                // shop.com and a.shop.com.
                for (Iterator it = this.cookieMap.keySet().iterator(); it.hasNext();) {
                    URI key = (URI) it.next();
                    List<HttpCookie> list1 = new ArrayList<>();
                    String keyHost = key.getHost();
                    String uriHost = uri.getHost();
                    // Null or empty hosts on either side never match, and the leading dot stops
                    // shop.com from matching myshop.com.
                    boolean domainMatches = (keyHost == null || uriHost == null || keyHost.equals("") || uriHost.equals("")) ? false : uriHost.equals(keyHost) || uriHost.endsWith("." + keyHost);
                    if(domainMatches) {
                        if(this.cookieMap.get(key) != null) {
                            list1.addAll(this.cookieMap.get(key).values());
                        }
                    }

                    // Drop null and expired cookies, forgetting the expired ones in the preferences
                    for (int i = 0; i < list1.size(); i++) {
                        if (list1.get(i) != null) {
                            if (((HttpCookie)list1.get(i)).hasExpired()) {
                                removeFromPrefs(key, (HttpCookie)list1.get(i));
                            } else {
                                continue;
                            }
                        }
                        // Null and expired entries fall through to here and are taken out of the
                        // copied list; i-- keeps the index on the element that shifted into this
                        // slot.
                        list1.remove(i);
                        i--;
                    }

                    if (!list1.isEmpty()) {
                        cookieArrayList.addAll(list1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cookieArrayList;
    }

    /**
     * Rebuilds the in-memory map from every stored entry. The URI in the key is used only to purge
     * expired entries, because each cookie is re-filed by resolveUri from its own domain.
     */
    public void loadCookies() {
        Map dataMap = this.prefs.getAll();
        if(dataMap != null) {
            Iterator iterator = dataMap.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                // The limit of 2 keeps any pipe inside the cookie name intact, and str[0] is the
                // bucket URI text.
                String[] str = ((String)entry.getKey()).split("\\|", 2);

                try {
                    URI uri = new URI(str[0]);
                    HttpCookie cookie = hexToCookie((String)entry.getValue());
                    if (cookie == null) {
                        continue;
                    }

                    // Expired entries are deleted from preferences rather than loaded.
                    if(cookie.hasExpired()) {
                        this.removeFromPrefs(uri, cookie);
                        continue;
                    }

                    // saveInPreference is false because the entry is already stored.
                    this.addCookieInternal(cookie, null, false);

                } catch (Exception e) {
                    // A bad URI or entry is logged and skipped, so the remaining entries still
                    // load.
                    DebugLog2.debug("CookieStore", e.toString());
                }
            }

        }
    }

    // Decodes a hex string into a serialized CookieData and builds the cookie from it
    public static HttpCookie hexToCookie(String hexCookie) {
        try {
            int len = hexCookie.length();
            // Two hex digits make one byte, so a 4-character string such as 0aff gives bytes 0x0a
            // and 0xff. Any failure, including an odd-length string or a stream that is not
            // CookieData, is logged and returns null, which loadCookies skips.
            byte[] COOKIE_BYTE = new byte[len / 2];

            int i;
            for(i = 0; i < len; i += 2) {
                COOKIE_BYTE[i / 2] = (byte)((Character.digit(hexCookie.charAt(i), 16) << 4) + Character.digit(hexCookie.charAt(i + 1), 16));
            }

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(COOKIE_BYTE);
            ObjectInputStream inStream = new ObjectInputStream(byteArrayInputStream);
            CookieData data = (CookieData)inStream.readObject();
            String cookieName = data.name;
            String cookieValue = data.value;
            // Only the name, value, version, domain, max age and path are restored from
            // CookieData.
            HttpCookie cookie = new HttpCookie(cookieName, cookieValue);
            cookie.setVersion(data.version);
            cookie.setDomain(data.domain);
            cookie.setMaxAge(data.maxAge);
            cookie.setPath(data.path);
            return cookie;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog2.debug("MigrationManager", "Exception in hexStringToCookie: " + e.getMessage());
            return null;
        }
    }

    /**
     * Synchronized for the same reason as getCookiesForUri, because both touch cookieMap.
     */
    public final synchronized void addCookieInternal(HttpCookie header, URI uri, boolean saveInPreference) {
        try {
            // Session cookies (max age -1) are kept in memory only, and an expired cookie removes
            // any stored cookie of the same name.
            if(header.getMaxAge() == -1 || !header.hasExpired()) {
                // uri is null when this is called from loadCookies; resolveUri then picks the
                // bucket from the cookie's domain.
                uri = this.resolveUri(uri, header);
                Object localHashMap = this.cookieMap.get(uri);
                if(localHashMap == null) {
                    localHashMap = new HashMap();
                    this.cookieMap.put(uri, (HashMap<String, HttpCookie>) localHashMap);
                }

                ((HashMap<String, HttpCookie>) localHashMap).put(header.getName(), header);
                // A cookie with the same name in the bucket was just replaced. Only cookies with a
                // max age are written to preferences, keyed by the resolved bucket URI so that
                // removeFromPrefs can find them.
                if(saveInPreference && header.getMaxAge() != -1) {
                    this.saveCookie(uri, header);
                }
            } else {
                this.remove(uri, header);
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog2.debug("CookieStore", "Crash Adding Cookie");
        }
    }

    /**
     * Serializes the cookie's CookieData with Java serialization and stores it as lowercase hex
     * under the uri|name key.
     */
    public final void saveCookie(URI uri, HttpCookie cookie) {
        String hexCookie = null;
        CookieData data = new CookieData(cookie);

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(data);
            byte[] bytes = bos.toByteArray();
            StringBuilder sb = new StringBuilder(2 * bytes.length);
            byte[] source = bytes;
            int length = bytes.length;

            for(int i = 0; i < length; ++i) {
                byte b = source[i];
                int c = b & 255;
                // Values below 16 get a leading zero so every byte takes exactly two characters;
                // 10 becomes 0a, which hexToCookie relies on when it reads pairs.
                if(c < 16) {
                    sb.append('0');
                }

                sb.append(Integer.toHexString(c));
            }

            hexCookie = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When serialization failed, nothing is written and any earlier entry under this key
        // stays.
        if(null != hexCookie) {
            SharedPreferences.Editor editor = this.prefs.edit();
            String nameBuilder = uri.toString() + "|" + cookie.getName();
            editor.putString(nameBuilder, hexCookie);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }

    }

    /**
     * Builds the same uri|name key that saveCookie uses, so it has to receive the resolved bucket
     * URI to find the entry.
     */
    public final void removeFromPrefs(URI uri, HttpCookie cookie) {
        try {
            String key = uri.toString() + "|" + cookie.getName();
            if(this.prefs.contains(key)) {
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.remove(uri.toString() + "|" + cookie.getName());
                editor.apply();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Cookies of the main domain, or without any domain, are kept under the default URI
    public URI resolveUri(URI uri, HttpCookie cookie) {
        URI cookieUri = uri;
        if(uri == null && (cookie.getDomain() == null || cookie.getDomain().equals("")) || cookie.getDomain() != null && cookie.getDomain().contains("music.example") || uri != null && uri.getHost() != null && uri.getHost().contains("music.example")) {
            cookieUri = this.defaultUri;
        } else if(cookie.getDomain() != null){
            String host = cookie.getDomain();
            // 46 is the '.' character; dropping the leading dot puts .shop.com and shop.com in the
            // same bucket.
            if(host.charAt(0) == 46) {
                host = host.substring(1);
            }

            try {
                String scheme = "http";
                if(uri != null && uri.getScheme() != null) {
                    scheme = uri.getScheme();
                }

                String path = cookie.getPath() == null?"/":cookie.getPath();
                // The four-argument constructor keeps only scheme, host and path, so the port and
                // query of the request URI are dropped from the bucket key.
                cookieUri = new URI(scheme, host, path, null);
            } catch (URISyntaxException e) {
                if(DebugLog2.enabled) {
                    System.out.println("Tunely:" + "CookieStore");
                }
            }
        }

        // If the URI build failed, the input URI is kept, and a null result falls back to
        // defaultUri.
        return cookieUri == null?this.defaultUri:cookieUri;
    }

    public final void initDefaultUri() {
        try {
            this.defaultUri = new URI("http://music.example");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }

    @Override
    public List<HttpCookie> get(URI uri){
        URI cookieUri = uri;
        if(uri.getHost().contains("music.example")) {
            cookieUri = this.defaultUri;
        }

        return this.getCookiesForUri(cookieUri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        List<HttpCookie> allIt = new ArrayList();
        if(this.cookieMap == null) {
            return allIt;
        } else {
            // Each key is looked up through getCookiesForUri, so expired cookies in every bucket
            // are pruned as a side effect.
            for(Iterator it = this.cookieMap.keySet().iterator(); it.hasNext(); allIt.addAll(this.getCookiesForUri( (URI) it.next()))) {
                ;
            }

            return allIt;
        }
    }

    @Override
    public List<URI> getURIs() {
        // A new list, so later changes to the store do not change what the caller holds.
        return new ArrayList(this.cookieMap.keySet());
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        if(cookie == null) {
            return false;
        } else {
            uri = this.resolveUri(uri, cookie);
            if(this.cookieMap.get(uri) != null) {
                this.cookieMap.get(uri).remove(cookie.getName());
            }

            this.removeFromPrefs(uri, cookie);
            return true;
        }
    }

    @Override
    public boolean removeAll() {
        // Empties the whole preference file as well as the in-memory map.
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.clear();
        editor.apply();
        this.cookieMap.clear();
        return true;
    }

    public HashMap<URI, HashMap<String, HttpCookie>> cookieMap = new HashMap();
    public URI defaultUri = null;
    public SharedPreferences prefs;
}
