/*
 * Logs each uncaught throwable, then forwards it to the default handler that was in place when
 * this object was constructed, if there was one.
 */
package ru.ixsarix.lib

class ExceptionHandler(private val logger: Logger) : Thread.UncaughtExceptionHandler {

    var oldHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        logger.log(throwable)
        oldHandler?.uncaughtException(thread, throwable)
    }
}
