/*
 * Supplies a TextUtils2 rule set with no trailing separator, "." as separator, and word characters
 * limited to letters, digits, apostrophe and hyphen. Tokenizing yields no words, and conversion
 * and punctuation replacement return their input unchanged.
 */
package ime.session2

internal object CjkTextRules : TextUtils2  {

  override fun isEnabled(): Boolean = false

  override fun isActive(): Boolean {
    return true
  }

  override fun trailingSeparator(): String {
    return ""
  }

  override fun isValid(term: String?): Boolean {
    return false
  }

  override fun isSentenceEnd(keyword: String?): Boolean {
    // Only ".", "!" and "?" count; a null or empty keyword gives false.
    return arrayOf(".", "!", "?").asList().contains(keyword)
  }

  override fun isEmail(keyword: String?): Boolean = false

  override fun isWordChar(keyword: String): Boolean {
    // The keyword must be non-empty, because codePointAt(0) throws on an empty string.
    val char = keyword.codePointAt(0)
    // apostrophe or hyphen
    if (char == 39 || char == 45)
      return true
    return Character.isLetterOrDigit(char)
  }

  override fun separator(): String {
    return "."
  }

  override fun tokenize(before: CharSequence): List<String> {
      return listOf()
  }

  override fun convert(input: String): String {
    return input
  }

  override fun punctuationReplacement(source: CharSequence?, char: String): Pair<Int, String> {
    // Offset 0 paired with the original character, so nothing is replaced.
    return Pair(0, char)
  }

  override fun concatWith(delimiter: String, input: String): String {
    return "$delimiter$input"
  }

  override fun normalize(input: String?): String {
    // Null input is turned into an empty string before normalizing.
    return normalizeCommittedText(input.orEmpty())
  }

}
