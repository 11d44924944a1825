/*
 * Four vibration levels; `all` lists them in declaration order.
 */
package app.ime

/** Key-press vibration strength. */
enum class HapticStrength {
    OFF, LIGHT, MEDIUM, STRONG;

    companion object {
        val all: List<HapticStrength> = entries
    }
}
