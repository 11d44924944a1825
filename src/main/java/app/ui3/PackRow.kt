/*
 * One pack's id, name, category and entry count, with optional metadata and installed record.
 */
package app.ui3

import app.galretix.GalreTixMeta
import app.galretix.GalreTixStore

data class PackRow(
    val id: String,
    val name: String,
    val category: String,
    val entryCount: Int,
    val meta: GalreTixMeta?,
    val local: GalreTixStore.Installed?,
)
