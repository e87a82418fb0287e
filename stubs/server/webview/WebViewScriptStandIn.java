/*
 * Stand-in for the WebView's JavaScript engine, which a Robolectric host doesn't have (its WebView draws and runs
 * nothing). It is not a browser: as a Robolectric shadow of android.webkit.WebView (a host names it in
 * @Config(shadows = ...)), it runs the scripts of a page loaded from data and "javascript:" URLs in Mozilla Rhino,
 * with the objects added by addJavascriptInterface under their names, and tells the WebViewClient the page finished.
 */
package webview;

import android.webkit.WebView;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class WebViewScriptStandIn extends ShadowWebView {

    private static final Pattern SCRIPT = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL);

    @RealObject
    private WebView webView;
    private final Map<String, Object> interfaces = new LinkedHashMap<>();
    private ScriptableObject page;

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        Context js = enter();
        try {
            page = js.initStandardObjects();
            interfaces.forEach((name, object) -> ScriptableObject.putProperty(page, name, Context.javaToJS(object, page)));
            Matcher script = SCRIPT.matcher(data);
            while (script.find()) {
                js.evaluateString(page, script.group(1), baseUrl, 1, null);
            }
        } finally {
            Context.exit();
        }
        if (getWebViewClient() != null) {
            getWebViewClient().onPageFinished(webView, baseUrl);
        }
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("javascript:") && page != null) {
            Context js = enter();
            try {
                js.evaluateString(page, url.substring("javascript:".length()), "javascript", 1, null);
            } finally {
                Context.exit();
            }
        }
    }

    private static Context enter() {
        Context js = Context.enter();
        js.setOptimizationLevel(-1);
        return js;
    }
}
