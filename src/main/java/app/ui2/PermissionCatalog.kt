package app.ui2

import android.Manifest

// The permissions the keyboard asks for through PermissionActivity. Their prompt texts and icons
// (forPermission) are still in src/pending/app/ui2/PermissionCatalog.kt, with the permissions page.

object PermissionCatalog {
    @JvmField
    val requiredPermissions = listOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA,
        Manifest.permission.READ_CONTACTS
    )
}
