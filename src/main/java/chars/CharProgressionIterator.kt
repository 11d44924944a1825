package chars

/**
 * A simple Iterator of Char that steps through a progression from [first] to [last] adding [step] to
 * the current value in each iteration.
 *
 * If [step] is positive, the progression is considered ascending and iteration continues while the
 * previous value is less than or equal to [last]. If [step] is negative, the progression is
 * considered descending and iteration continues while the value is greater than or equal to
 * [last].
 */
internal class CharProgressionIterator(first: Char, last: Char, val step: Int) : CharIterator() {
  private val last: Int = last.code
  private var hasNext: Boolean = if (step > 0) first <= last else first >= last
  /**
   * For an empty progression, next equals last, so the first nextChar call throws.
   */
  private var next: Int = if (hasNext) first.code else last.code

  override fun hasNext(): Boolean = hasNext

  override fun nextChar(): Char {
    val value = next
    // Iteration ends exactly when the value equals last, e.g. 'a'..'e' with step 2 yields a, c, e.
    if (value == last) {
      if (!hasNext) throw NoSuchElementException()
      hasNext = false
    } else {
      next += step
    }
    return value.toChar()
  }
}
