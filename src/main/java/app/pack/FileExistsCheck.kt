package app.pack

import java.io.File

/** Whether a file named in a manifest is in [dir]: mode 0 any entry, mode 1 a regular file. */
class FileExistsCheck(private val dir: File, private val mode: Int) : (String) -> Boolean {
    override fun invoke(name: String): Boolean {
        val file = File(dir, name)
        return if (mode == 0) file.exists() else file.isFile
    }
}
