/*
 * Builds a four-item lazy list: a pay option row carrying the retry action, text and error flag,
 * then three fixed items from TranslatePageSingletons.
 */
package app.ui3

import androidx.compose.foundation.lazy.LazyListScope

class TranslatePageContent(
    private val onRetry: () -> Unit,
    private val text: String,
    private val isError: Boolean,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item {
            PayOptionRow(onRetry, text, isError)(this)
        }
        scope.item(content = TranslatePageSingletons.lambdaC)
        scope.item(content = TranslatePageSingletons.lambdaE)
        scope.item(content = TranslatePageSingletons.lambdaG)
    }
}
