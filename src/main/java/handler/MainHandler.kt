/*
 * Builds a Handler for a Looper, asynchronous when asked: through createAsync on API 28 and above,
 * otherwise through the three-argument constructor, falling back to a plain Handler. The
 * main-looper handler is wrapped as a HandlerDispatcher.
 */
@file:JvmName("MainHandler")

package handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import java.lang.reflect.Constructor

// Creates a handler for the looper, an asynchronous one through reflection when asked for
fun createHandler(looper: Looper, async: Boolean): Handler {
    if (async) {
        if (Build.VERSION.SDK_INT >= 28) {
            // createAsync is static, so it is invoked with a null receiver.
            return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
        }
        val constructor: Constructor<Handler>
        try {
            // If this constructor is missing, a plain Handler is returned.
            constructor = Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
        } catch (e: NoSuchMethodException) {
            return Handler(looper)
        }
        return constructor.newInstance(looper, null, true)
    }
    return Handler(looper)
}

@JvmField
val main: HandlerDispatcher? = runCatching { createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher() }.getOrNull()

@Volatile
private var choreographer: Choreographer? = null
