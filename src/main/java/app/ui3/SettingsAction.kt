/*
 * When invoked, runs one settings action chosen by a numeric id. Ids 0 and 1 open legal pages, 2
 * opens the system input method settings, 3 shows the keyboard picker and 4 closes the app's task.
 * Any other id opens the app settings screen.
 */
package app.ui3

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import app.keyboard.util.AppUtils
import app.settings.AppSettingsLauncher

class SettingsAction(
    private val context: Context,
    private val actionId: Int
) : () -> Unit {

    override fun invoke() {
        when (actionId) {

            0 -> {
                AppUtils.openUrl(context, "https://docs.example/ime/legal/privacy.html")
            }

            1 -> {
                AppUtils.openUrl(context, "https://docs.example/ime/legal/terms.html")
            }

            2 -> {
                context.startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS))
            }

            3 -> {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showInputMethodPicker()
            }

            // Acts only when the context is an Activity. With any other context this case does
            // nothing.
            4 -> {
                (context as? Activity)?.finishAffinity()
            }

            else -> {
                // Every id other than 0 to 4, including negative ids, ends up here.
                AppSettingsLauncher.openAppSettings(context)
            }
        }
    }
}
