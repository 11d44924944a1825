package app.ui3

import androidx.compose.runtime.MutableState
import app.account.CloudBackup
import app.ime.Language

/**
 * A tap on a language's row of the cloud backup list: the row's [title], [language] and [backup]
 * (null when the cloud has none) go to the list's states, in that order, and [shown] opens what
 * the list shows for them.
 */
class TextFieldState(
    private val title: String,
    private val language: Language,
    private val backup: CloudBackup?,
    private val titleState: MutableState<*>,
    private val languageState: MutableState<*>,
    private val backupState: MutableState<*>,
    private val shown: MutableState<*>,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        (titleState as MutableState<Any?>).value = title
        (languageState as MutableState<Any?>).value = language
        (backupState as MutableState<Any?>).value = backup
        (shown as MutableState<Any?>).value = true
    }
}
