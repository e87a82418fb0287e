package app.network;

import com.galsavik.digitalsignageTv.NCSignageApp;

import java.io.IOException;
import java.util.ArrayList;

import m4.e0_2;
import m4.x_2;

import z3.i_2;

/**
 * Captures every Set-Cookie header of a response into the app's cookie list.
 */
public final class SetCookieInterceptor implements x_2 {
    @Override
    public e0_2 a(x_2.a_2 chain) throws IOException {
        i_2.g(chain, "chain");
        e0_2 response = chain.a(chain.i());
        // Responses without Set-Cookie leave the stored list untouched; otherwise the list is
        // fully replaced, not merged.
        if (!response.q("Set-Cookie").isEmpty()) {
            ArrayList<String> cookies = new ArrayList<>();
            for (String cookie : response.q("Set-Cookie")) {
                cookies.add(cookie);
            }
            NCSignageApp.getInstance().cookiesList = cookies;
        }
        return response;
    }
}
