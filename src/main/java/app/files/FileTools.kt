package app.files

import java.io.File

object FileTools {
    /** Deletes [dir] with everything below it; a missing one is left as it is. */
    fun deleteTree(dir: File) {
        dir.deleteRecursively()
    }
}
