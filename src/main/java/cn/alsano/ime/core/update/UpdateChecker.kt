/*
 * Serializable Android version record; defaulted fields may be missing from decoded JSON.
 */
package cn.alsano.ime.core.update

import kotlinx.serialization.Serializable

class UpdateChecker {
    @Serializable
    data class AndroidVersion(
        val versionName: String,
        val versionCode: Int,
        val minSupportedCode: Int = 0,
        val downloadUrl: String = "",
        val notes: String = "",
    )
}
