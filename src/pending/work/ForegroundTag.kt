/*
 * Holds the log tag built through AppLogger for foreground work.
 */
package work

import app.bridge.AppLogger

object ForegroundTag {
    val TAG: String = AppLogger.tagWithPrefix("WorkForegroundRunnable")
}
