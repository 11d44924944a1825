package app.compose.ui

import java.io.File

/** Where language packs and the user's models live under the app's files directory. */
class MergeResult(filesDir: File) {
    /** Installed packs, one directory per language. */
    val root: File = File(filesDir, "packs")

    /** Packs being removed; emptied on start. */
    val trashDir: File = File(root, ".trash")

    /** The user's learned model per language. */
    val userModelDir: File = File(filesDir, "user_models")

    fun dirOf(lang: String): File = File(root, lang)

    /** The pack's main dictionary. */
    fun archiveOf(lang: String): File = File(dirOf(lang), "$lang.imlx")
}
