package app.ime

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

object PermissionUtils {
    val whitespaceRegex = Regex("[\\s\u00a0]+")

    /**
     * True only when READ_CONTACTS is currently granted.
     */
    fun hasContactsPermission(context: Context): Boolean =
        checkPermissionCompat(context, Manifest.permission.READ_CONTACTS) ==
            PackageManager.PERMISSION_GRANTED
}
