/*
 * Immutable suggestion holding a word and a score; every other field defaults to -1, null or
 * false.
 */
package app.engine.session

data class Candidate(
	val word: String,
	val score: Double,
	val consumed: Int = -1,
	val pinyin: String? = null,
	val tokens: List<String>? = null,
	val isCalculation: Boolean = false,
	val display: String? = null,
	val origin: CandidateOrigin? = null,
	val nativeRow: PageKey? = null,
	val choiceAction: ChoiceHandle? = null,
)
