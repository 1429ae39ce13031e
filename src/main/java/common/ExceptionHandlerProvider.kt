/*
 * Builds a CoroutineExceptionHandler for uncaught coroutine failures. Each error is logged first
 * and then passed to the optional callback, such as a quiz's ExceptionCallback.
 */
package common

import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import logging.AppLogger

/** Makes the handler that keeps a failed coroutine from crashing the app: the error is logged and handed on. */
class ExceptionHandlerProvider @Inject constructor() {
    fun create(onError: ((CoroutineContext, Throwable) -> Unit)? = null): CoroutineExceptionHandler =
        CoroutineExceptionHandler { context, throwable ->
            AppLogger.log(throwable)
            onError?.invoke(context, throwable)
        }
}
