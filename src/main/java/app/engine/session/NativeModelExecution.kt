/*
 * Runs one native model-file operation for a language. It first makes sure the parent directories
 * of the model file and the installation file exist. It then passes the file spec to the native
 * bridge and unpacks the returned three-element array into a ModelResult.
 */
package app.engine.session

import cn.alsano.ime.engine.NativeModelFileBridge

internal fun runNativeModelExecution(
    paths: ModelFileSpec,
    operation: Int,
    key: String?,
    force: Boolean,
): ModelResult {
    listOf(paths.modelFile.absoluteFile, paths.installationFile.absoluteFile).forEach { file ->
        val parent = file.parentFile
        // A null parent, or a failed mkdirs, aborts before the native call.
        check(parent != null && (parent.isDirectory || parent.mkdirs())) {
            "模型目录不可用"
        }
    }
    // Arguments in order: operation, lang, model path, installation path, block list path,
    // incognito, key casefold, key, force.
    val result = NativeModelFileBridge.INSTANCE.execute(
        operation,
        paths.lang,
        paths.modelFile.absolutePath,
        paths.installationFile.absolutePath,
        paths.blockTsv?.absolutePath,
        paths.incognito,
        paths.keyCasefold,
        key,
        force,
    )
    check(result.size == 3) { "Native model file result shape changed" }
    // A null status fails checkNotNull, and a non-numeric status makes toInt throw.
    return ModelResult(checkNotNull(result[0]).toInt(), result[1], result[2])
}
