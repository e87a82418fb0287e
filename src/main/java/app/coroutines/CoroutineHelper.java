package app.coroutines;

import kotlinx.coroutines.internal.f_2;

import n3.b0_2;
import n3.n_2;
import n3.o_2;

import r3.d_2;

import y3.l_2;
import y3.p_2;

public final class CoroutineHelper {
    public CoroutineHelper() {

    }

    /**
     * Starts suspendHandler by resuming it with b0_2.a. A throwable raised while starting goes to
     * continuation and is then rethrown to the caller.
     */
    public static final void startCoroutine(d_2<? super b0_2> suspendHandler,
            d_2<?> continuation) {
        try {
            d_2 intercepted = s3.b_2.b(suspendHandler);
            n_2.a_2 companion = n_2.b;
            f_2.c(intercepted, n_2.a(b0_2.a), null, 2, null);
        } catch (Throwable e) {
            resumeWithException(continuation, e);
        }
    }

    /**
     * Mask bit 4 replaces onCancellation with null. Other mask bits and the last argument are
     * ignored.
     */
    public static void startCoroutineCancellable$default(p_2 suspendFn, Object receiver,
            d_2 continuation, l_2 onCancellation, int mask,
            Object ignored) {
        startCoroutineCancellable(suspendFn, receiver, continuation,
                (mask & 4) != 0 ? null : onCancellation);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Never returns normally. Continuation receives the failure first, then the same throwable
     * propagates to the caller.
     */
    private static final void resumeWithException(d_2<?> continuation, Throwable exception) {
        n_2.a_2 resume = n_2.b;
        continuation.resumeWith(n_2.a(o_2.a(exception)));
        throw rethrowUnchecked(exception);
    }

    /**
     * Binds receiver and continuation to suspendHandler before starting it. onCancellation is
     * passed to f_2.b unchanged.
     */
    public static final <R, T> void startCoroutineCancellable(p_2<? super R, ? super d_2<? super T>, ?> suspendHandler, R receiver, d_2<? super T> continuation, l_2<? super Throwable, b0_2> onCancellation) {
        try {
            d_2 completion = s3.b_2.b(s3.b_2.a(suspendHandler, receiver, continuation));
            n_2.a_2 companion = n_2.b;
            f_2.b(completion, n_2.a(b0_2.a), onCancellation);
        } catch (Throwable e) {
            resumeWithException(continuation, e);
        }
    }
}
