package app.archive

import android.content.Context
import app.pack.PackException
import cn.alsano.ime.core.pack.PackFile
import cn.alsano.ime.core.pack.PackManifest
import cn.alsano.ime.engine.EngineJson
import cn.alsano.ime.engine.NativeBridge
import cn.alsano.ime.engine.UnsealResult
import java.io.File

/**
 * Unseals the pack [archive] of [lang] into [outDir] and returns the manifest of what it holds.
 * No key is passed: the bundled packs carry none.
 */
fun unsealPackManifest(context: Context, archive: File, outDir: File, lang: String): PackManifest {
    val reply = NativeBridge.INSTANCE.nativeUnsealPack("", archive.path, outDir.path, ByteArray(0), ByteArray(0))
        ?: throw PackException(NativeBridge.INSTANCE.nativeLastError() ?: "$lang 内置包解封失败")
    val result = EngineJson.json.decodeFromString(UnsealResult.serializer(), reply)
    if (result.lang != lang) throw PackException("语种不符:pack=${result.lang},期望 $lang")
    return PackManifest(
        lang = result.lang,
        version = result.version,
        engineMin = "1",
        files = result.files.map { PackFile(it.name, it.size, it.sha256) },
        builtAt = result.builtAt.toString(),
    )
}
