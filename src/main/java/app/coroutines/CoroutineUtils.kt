/*
 * Runs a suspending block that has a receiver by invoking it directly as a two-argument function,
 * with no dispatch before the first step. startCoroutine passes the intercepted completion and
 * delivers an immediate value, or any exception thrown at the start, through resumeWith.
 * startUndispatched runs the block with the completion itself and passes a direct result through
 * completion.Z. When the block suspends, the block resumes the completion later.
 */
package app.coroutines

import i4.r1_2
import i4.t_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.h_2
import kotlinx.coroutines.internal.b0_2
import kotlinx.coroutines.internal.w_2

fun <R, T> (suspend R.() -> T).startCoroutine(
    receiver: R,
    completion: Continuation<T>
)
{
    val intercepted: Continuation<T> = h_2.a(completion)
    val fn = try
    {
        // run the block with the completion's thread context installed, restoring it afterwards
        val context = completion.context
        val oldValue = b0_2.c(context, null)
        try
        {
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, intercepted)
        } finally
        {
            b0_2.a(context, oldValue)
        }
    } catch (e: Throwable)
    {
        intercepted.resumeWith(Result.failure(e))
        // Returning here keeps the completion from also being resumed with a success below.
        return
    }
    // COROUTINE_SUSPENDED means the block will resume the continuation itself, so only a direct
    // value is forwarded.
    if (fn !== COROUTINE_SUSPENDED)
        intercepted.resumeWith(Result.success(fn as T))
}

fun <T, R> startUndispatched(completion: w_2<T>, receiver: R, block: suspend R.() -> T): Any? {
    var result = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, completion)
    } catch (e: Throwable) {
        // A thrown exception is wrapped in t_2 so it goes through completion.Z like any other
        // result.
        t_2(e)
    }

    if (result == COROUTINE_SUSPENDED)
        return COROUTINE_SUSPENDED

    result = completion.Z(result)

    // the completion still waits for its children
    if (result == r1_2.b) {
        return COROUTINE_SUSPENDED
    }

    // A t_2 result has its a rethrown to the caller, and any other value goes through r1_2.h
    // before it is returned.
    return if (result is t_2) {
        throw result.a
    } else {
        r1_2.h(result)
    }
}
