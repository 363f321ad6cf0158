/*
 * Builds an asynchronous Handler on the main looper at file initialization by calling
 * Handler.createAsync through reflection, keeping any failure in a Result instead of throwing.
 */
package ui

import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

private val handlerResult: Result<HandlerHolder> = try {
  val looper = Looper.getMainLooper()
  Result.success(HandlerHolder(createAsync(looper = looper)))
} catch (t: Throwable) {
  Result.failure(t)
}

private val asyncHandler: HandlerHolder? = if (handlerResult.isSuccess) handlerResult.getOrThrow() else null

fun createAsync(looper: Looper): Handler {
    val handlerType = Handler::class.java
    // createAsync is static, so invoke takes null as its receiver.
    val method = handlerType.getDeclaredMethod("createAsync", Looper::class.java)
    return method.invoke(null, looper) as Handler
}
