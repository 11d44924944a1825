/*
 * Maps each entry of requiredPermissions to a PermissionDescriptor. Each descriptor carries an
 * icon and three string resource ids: one for the prompt title, one for the prompt message and one
 * for the denial message.
 */
package app.ui2

import android.Manifest
import app.ui5.ComposeUiUtils
import app.translate.ui.TranslateScreens
import app.keyboard.util.AppUtils

// The permissions the keyboard asks for through PermissionActivity, with their prompt texts and
// icons (forPermission).

object PermissionCatalog {
    @JvmField
    val requiredPermissions = listOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA,
        Manifest.permission.READ_CONTACTS
    )

    @JvmStatic
    fun forPermission(permission: String): PermissionDescriptor = when (permission) {
        Manifest.permission.READ_CONTACTS -> PermissionDescriptor(
            icon = TranslateScreens.getContactsIcon(),
            promptTitleRes = 2131427920,
            promptMessageRes = 2131427921,
            deniedMessageRes = 2131427919
        )

        Manifest.permission.RECORD_AUDIO -> PermissionDescriptor(
            icon = ComposeUiUtils.getMicIcon(),
            promptTitleRes = 2131427925,
            promptMessageRes = 2131427926,
            deniedMessageRes = 2131427924
        )

        Manifest.permission.CAMERA -> PermissionDescriptor(
            icon = AppUtils.photoCamera(),
            promptTitleRes = 2131427917,
            promptMessageRes = 2131427918,
            deniedMessageRes = 2131427916
        )

        else -> error("未登记文案的权限: $permission")
    }
}
