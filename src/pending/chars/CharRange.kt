package chars

/** A range of values of type `Char`. */
internal class CharRange(start: Char, endInclusive: Char) :
  CharProgression(start, endInclusive), ClosedCharRange {
  override val start: Char
    get() = first

  override val endInclusive: Char
    get() = last

  override fun isEmpty(): Boolean = first > last

  /**
   * Any two empty ranges are equal whatever their bounds.
   */
  override fun equals(other: Any?): Boolean =
    other is CharRange && (isEmpty() && other.isEmpty() || first == other.first && last == other.last)

  /**
   * All empty ranges share -1 to stay consistent with equals.
   */
  override fun hashCode(): Int =
    if (isEmpty()) -1 else (31 * first.code + last.code)

  override fun toString(): String = "$first..$last"

  companion object {
    /** An empty range of values of type Char. */
    val EMPTY = CharRange(1.toChar(), 0.toChar())
  }
}
