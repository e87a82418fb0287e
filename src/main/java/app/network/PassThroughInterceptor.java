package app.network;

import java.io.IOException;

import m4.e0_2;
import m4.x_2;

import z3.i_2;

/**
 * Forwards each request unchanged apart from rebuilding it.
 */
public final class PassThroughInterceptor implements x_2 {
    @Override
    public final e0_2 a(x_2.a_2 chain) throws IOException {
        i_2.g(chain, "chain");
        return chain.a(chain.i().h().b());
    }
}
