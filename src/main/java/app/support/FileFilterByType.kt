/*
 * Filters files by mode: 0 or 1 accept a json extension, 3 accepts directories, and any other
 * value accepts regular files ending in .ezn.
 */
package app.support

import java.io.File
import java.io.FileFilter

class FileFilterByType(
    val type: Int
) : FileFilter {

    override fun accept(file: File?): Boolean = file!!.run {
        when (type) {
            0, 1 -> name.substringAfterLast('.', "") == "json"
            3 -> isDirectory
            else -> isFile && name.endsWith(".ezn")
        }
    }
}
