/*
 * Immutable description of a model to open: language, model and installation files, optional block
 * list, flags.
 */
package app.engine.session

import java.io.File

internal data class ModelFileSpec(
    val lang: String,
    val modelFile: File,
    val installationFile: File,
    val blockTsv: File?,
    val incognito: Boolean,
    val keyCasefold: Boolean,
)
