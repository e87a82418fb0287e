package app.network;

import android.text.TextUtils;

import java.io.IOException;

import app.drarenex.AppUtils;
import m4.c0_2;
import m4.e0_2;
import m4.x_2;

import z3.i_2;

/**
 * Adds the stored cookies, joined by ";", as one Cookie header on every outgoing request.
 */
public final class CookieAttachInterceptor implements x_2 {
    @Override
    public e0_2 a(x_2.a_2 chain) throws IOException {
        i_2.g(chain, "chain");
        c0_2.a_2 builder = chain.i().h();
        String join = TextUtils.join(";", AppUtils.getCookieList());
        i_2.f(join, "join(\";\", Utils.getCookieList())");
        // With an empty cookie list the header is still added, with an empty value.
        builder.a("Cookie", join);
        return chain.a(builder.b());
    }
}
