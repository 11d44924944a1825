package ime.bar

import android.graphics.RectF

/** Cell of candidate [index] in content coordinates; [words] are its wrapped lines when vertical. */
internal class CandidateHit(val rect: RectF, val index: Int, val words: List<String>)
