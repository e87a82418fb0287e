/*
 * Starts suspend code from Java by calling the Kotlin coroutine intrinsics. A continuation, or a
 * suspend function bound to a receiver, is intercepted and then resumed with Unit through
 * resumeCancellableWith. If either starter throws while starting, the throwable goes to
 * resumeWithException. That method first completes the caller's continuation with a failure Result
 * and then rethrows the same throwable unchecked. The $default bridge only decides whether the
 * cancellation callback is passed on.
 */
package app.coroutines;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class CoroutineHelper {
    public CoroutineHelper() {

    }

    /**
     * Starts suspendHandler by resuming it with Unit. A throwable raised while starting goes to
     * continuation and is then rethrown to the caller.
     */
    public static final void startCoroutine(Continuation<? super Unit> suspendHandler,
            Continuation<?> continuation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(suspendHandler);
            Result.Companion companion = Result.Companion;
            // Unit.INSTANCE is passed as the raw Result value. Result is an inline class, so a
            // plain non-failure value arrives as a success.
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable e) {
            resumeWithException(continuation, e);
        }
    }

    public static void startCoroutineCancellable$default(Function2 suspendFn, Object receiver,
            Continuation continuation, Function1 onCancellation, int mask,
            Object ignored) {
        // Bit 4 of mask means the caller left onCancellation out, so null is passed instead. For
        // example, mask 4 gives null and mask 0 passes the given callback on.
        startCoroutineCancellable(suspendFn, receiver, continuation,
                (mask & 4) != 0 ? null : onCancellation);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // It is declared to return RuntimeException so that callers can write throw
        // rethrowUnchecked(e) and end their control flow. The generic cast is erased, so the
        // original throwable escapes unchanged.
        throw (T) thrown;
    }

    private static final void resumeWithException(Continuation<?> continuation, Throwable exception) {
        Result.Companion resume = Result.Companion;
        // The continuation sees the failure before the caller's stack unwinds with the rethrown
        // exception.
        continuation.resumeWith(ResultKt.createFailure(exception));
        throw rethrowUnchecked(exception);
    }

    /**
     * Binds receiver and continuation to suspendHandler before starting it. onCancellation is
     * passed to resumeCancellableWith unchanged.
     */
    public static final <R, T> void startCoroutineCancellable(Function2<? super R, ? super Continuation<? super T>, ?> suspendHandler, R receiver, Continuation<? super T> continuation, Function1<? super Throwable, Unit> onCancellation) {
        try {
            // Intercepting makes the first resume go through the dispatcher found in the
            // continuation's context.
            Continuation completion = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(suspendHandler, receiver, continuation));
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(completion, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            resumeWithException(continuation, e);
        }
    }
}
