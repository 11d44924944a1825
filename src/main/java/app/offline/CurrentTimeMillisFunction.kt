/*
 * Exposes System.currentTimeMillis as a shared no-argument function; CURRENT_TIME_MILLIS is the
 * single instance, and each call returns a boxed Long.
 */
package app.offline

/**
 * 以函数形式提供 [System.currentTimeMillis]。
 */
public class CurrentTimeMillisFunction : () -> Any {
    public companion object {
        @JvmField
        public val CURRENT_TIME_MILLIS: CurrentTimeMillisFunction = CurrentTimeMillisFunction()
    }

    override fun invoke(): Any {
        return System.currentTimeMillis()
    }
}
