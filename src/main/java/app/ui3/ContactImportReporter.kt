package app.ui3

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.engine.session.OwnerResult

/**
 * Ends a contact import: clears [loadingState] and tells how it went, with [doneMessage] (formatted
 * with the number of words imported) or [failedMessage] (formatted with the error).
 */
class ContactImportReporter(
    val result: Result<OwnerResult>,
    val context: Context,
    val loadingState: MutableState<Boolean>,
    val doneMessage: String,
    val failedMessage: String,
) {
    fun run() {
        loadingState.value = false
        val message = result.fold(
            { doneMessage.format(it.acceptedRows) },
            { failedMessage.format(it.message.orEmpty()) },
        )
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
