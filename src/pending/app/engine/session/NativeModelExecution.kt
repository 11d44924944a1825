package app.engine.session

import cn.alsano.ime.engine.NativeModelFileBridge

internal fun runNativeModelExecution(
    paths: ModelFileSpec,
    operation: Int,
    key: String,
    force: Boolean,
): ModelResult {
    // Both files' parent directories must exist or be creatable before the native call, else
    // IllegalStateException.
    listOf(paths.modelFile.absoluteFile, paths.installationFile.absoluteFile).forEach { file ->
        val parent = file.parentFile
        check(parent != null && (parent.isDirectory || parent.mkdirs())) {
            "模型目录不可用"
        }
    }
    val result = NativeModelFileBridge.execute(
        operation = operation,
        lang = paths.lang,
        modelPath = paths.modelFile.absolutePath,
        installationPath = paths.installationFile.absolutePath,
        blockPath = paths.blockTsv?.absolutePath,
        incognito = paths.incognito,
        keyCasefold = paths.keyCasefold,
        key = key,
        force = force,
    )
    // Expects exactly status, snapshot and detail; status must be non-null and numeric, or toInt
    // throws.
    check(result.size == 3) { "Native model file result shape changed" }
    return ModelResult(checkNotNull(result[0]).toInt(), result[1], result[2])
}
