/*
 * Records an uncaught exception in the crash log and the report queue, each step isolated by
 * runCatching, then passes it to the previous handler.
 */
package app.support

import android.content.Context

class CrashHandler(
    val defaultHandler: Thread.UncaughtExceptionHandler?,
	val context: Context,
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        val ctx = context
        runCatching {
            CrashReporter.writeCrashLog(ctx, thread, throwable)
        }
        runCatching {
            CrashReporter.reportException(ctx, throwable)
        }
        defaultHandler?.uncaughtException(thread, throwable)
    }
}
