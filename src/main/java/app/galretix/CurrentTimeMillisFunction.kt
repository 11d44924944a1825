/*
 * Supplies wall-clock milliseconds as a function value, with one shared instance.
 */
package app.galretix

class CurrentTimeMillisFunction : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()

    companion object {
        val INSTANCE: () -> Long = CurrentTimeMillisFunction()
    }
}
