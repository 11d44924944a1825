/*
 * Immutable key pairing a text with its from and to strings; equals and hashCode both cover all
 * three fields, so equal keys collide in hash maps as expected.
 */
package app.ui3

class TranslationKey(
    @JvmField val text: String,
    @JvmField val from: String,
    @JvmField val to: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TranslationKey) {
            return false
        }
        return text == other.text && from == other.from && to == other.to
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier combination, e.g. hashes 1, 2, 3 give (1*31+2)*31+3 = 1026.
        return (((text.hashCode() * 31) + from.hashCode()) * 31) + to.hashCode()
    }

    override fun toString(): String {
        val str = text
        val str2 = from
        return "TranslationKey(text=" + str + ", from=" + str2 + ", to=" + to + ")"
    }
}
