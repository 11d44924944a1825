package app.offline

import java.io.File

/** Where the offline OCR engine keeps its files: [rootDir] (files/ocr) and its [cacheDir]. */
internal class ModelStorage(val rootDir: File, val cacheDir: File) {
    /** The installed OCR models. */
    val ocrDir: File get() = File(rootDir, "ocr-data")

    /** Models of an earlier install, kept apart from [ocrDir]. */
    val legacyDir: File get() = File(rootDir, "legacy")

    /** Where a model is written before it is moved into place. */
    val tmpDir: File get() = File(rootDir, ".tmp")

    /** What [ocrDir] holds now. */
    fun snapshot(): Snapshot {
        val files = ocrDir.walkTopDown().filter { it.isFile }.toList()
        return Snapshot(files.size, files.sumOf { it.length() })
    }

    class Snapshot(val files: Int, val bytes: Long) {
        fun summary(): String = "$files files, $bytes bytes"
    }
}
