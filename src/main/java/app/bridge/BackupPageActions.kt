package app.bridge

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.ime.LanguageEngine

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/** Closes the delete confirmation and asks the backup page to load its list again. */
fun refreshBackups(engine: LanguageEngine, confirmState: MutableState<Boolean>, context: Context, reloadState: MutableState<Boolean>) {
    confirmState.value = false
    reloadState.value = !reloadState.value
}
