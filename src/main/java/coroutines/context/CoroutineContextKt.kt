/*
 * Combines coroutine contexts so that AdDataStore elements are copied or merged for a child
 * instead of being passed along unchanged. newCoroutineContext and mergeContext both go through
 * foldCopies and use plain + only when no such element is present. The remaining helpers walk the
 * caller frames up to an UndispatchedCoroutine and update its thread context.
 */
package coroutines.context

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

// Joins two contexts, copying or merging the AdDataStore elements found in them
private fun foldCopies(
    originalContext: CoroutineContext,
    appendContext: CoroutineContext,
    isNewCoroutine: Boolean
): CoroutineContext {
    // When neither side has an AdDataStore, the fold is skipped and a plain + is used.
    val hasElementFromOriginal: Boolean = originalContext.hasCopyableElement()
    val hasElementFromAppend: Boolean = appendContext.hasCopyableElement()
    if (!hasElementFromOriginal && !hasElementFromAppend) {
        return originalContext + appendContext
    }
    var leftoverContext = appendContext
    // Other elements pass through. A matching key in the append context is merged and removed from
    // leftoverContext so it is not added twice, and an unmatched element is copied only for a new
    // coroutine.
    val folded = originalContext.fold<CoroutineContext>(EmptyCoroutineContext) { acc, element ->
        if (element !is AdDataStore<*>) return@fold acc + element
        val newElement = leftoverContext[element.key]
        if (newElement == null) {
            acc + if (isNewCoroutine) element.copyForChild() else element
        } else {
            leftoverContext = leftoverContext.minusKey(element.key)
            acc + element.mergeForChild(newElement)
        }
    }
    // AdDataStore elements left only in the append context are copied.
    if (hasElementFromAppend) {
        leftoverContext = leftoverContext.fold<CoroutineContext>(EmptyCoroutineContext) { acc, element ->
            if (element is AdDataStore<*>) acc + element.copyForChild() else acc + element
        }
    }
    // On a key clash, + lets the right-hand side win.
    return folded + leftoverContext
}

fun CoroutineScope.newCoroutineContext(context: CoroutineContext): CoroutineContext {
    val combined = foldCopies(coroutineContext, context, true)
    // Dispatchers.Default is added only when no interceptor is present.
    return if (combined !== Dispatchers.Default && combined[ContinuationInterceptor] == null)
        combined + Dispatchers.Default else combined
}

fun CoroutineContext.mergeContext(contextToAdd: CoroutineContext): CoroutineContext {
    // isNewCoroutine is false here, so unmatched elements of this context are kept as they are.
    return if (contextToAdd.hasCopyableElement()) foldCopies(this, contextToAdd, false) else this + contextToAdd
}

/**
 * Follows callerFrame recursively and returns null at a ContinuationBoundary or at the end of the
 * chain.
 */
internal tailrec fun CoroutineStackFrame.findContinuationFrame() : UndispatchedCoroutine<*>? {
    if (this is ContinuationBoundary)
        return null
    val frame: CoroutineStackFrame = callerFrame ?: return null
    if (frame !is UndispatchedCoroutine<*>)
        return frame.findContinuationFrame()
    return frame
}

fun Continuation<*>.updateUndispatchedCompletion(context: CoroutineContext, oldValue: Any?): UndispatchedCoroutine<*>? {
    // Returns null unless this is a stack frame and the context contains AppUtils.Key.
    if (this !is CoroutineStackFrame || context[AppUtils.Key] == null)
        return null
    val undispatched: UndispatchedCoroutine<*>? = findContinuationFrame()
    undispatched?.updateThreadContext(context, oldValue)
    return undispatched
}

// No name is computed for a context
fun CoroutineContext.contextName(): String? = null

private fun CoroutineContext.hasCopyableElement(): Boolean = fold(false) { result, context ->
    result || context is AdDataStore<*>
}
