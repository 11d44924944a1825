/*
 * Checks whether READ_CONTACTS is granted to the given context, and also holds a regex that
 * matches runs of whitespace or no-break spaces.
 */
package app.ime

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtils {
    val whitespaceRegex = Regex("[\\s\u00a0]+")

    fun hasContactsPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
            PackageManager.PERMISSION_GRANTED
}
