/*
 * Three modes; `all` holds the entries in declaration order.
 */
package app.ime

/** One-handed keyboard mode. */
enum class OneHandMode {
    OFF, LEFT, RIGHT;

    companion object {
        val all: List<OneHandMode> = entries
    }
}
