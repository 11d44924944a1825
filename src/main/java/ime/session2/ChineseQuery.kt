package ime.session2

/** Immutable query for Chinese candidates, bound to an expected model generation. */
internal data class ChineseQuery(
    val keys: String,
    val layout: Int,
    val fuzzyMask: Int,
    val context: List<String>,
    val topK: Int,
    val traditional: Boolean,
    val syllableTopK: Int,
    val charactersOnly: Boolean,
    val expectedModelGeneration: Long?
)
