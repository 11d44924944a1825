/*
 * Packs one result-reuse attempt into a Boolean function that can be stored and run later.
 */
package ime.session2

import app.ime.Language

internal class PublishCandidatesAction(
    private val publication: CandidatePublication,
    private val self: InputController,
    private val revision: Long,
    private val requestLang: Language?,
    private val keys: String,
) : () -> Boolean {

    override fun invoke(): Boolean {
        // Returns tryReuseResult's answer for the five captured values.
        return InputController.tryReuseResult(
            publication,
            self,
            revision,
            requestLang,
            keys,
        )
    }
}
