// Stand-in for the native ime_jni library: sealed language packs (assets/packs/<lang>.imp). This
// stand-in's container is plain text and needs no secret:
//   imp 1
//   lang <lang>
//   version <version>
//   built_at <unix seconds>
//   file <name> <byte size>      then exactly that many bytes and a newline; repeated per file
//   end
package stubs.imejni

import cn.alsano.ime.core.pack.PackFile
import cn.alsano.ime.core.pack.PackManifest
import cn.alsano.ime.engine.EngineJson
import cn.alsano.ime.engine.PackMeta
import cn.alsano.ime.engine.SealedFile
import cn.alsano.ime.engine.UnsealResult
import java.io.File
import java.security.MessageDigest

internal object Packs {
    private class Container(val meta: PackMeta, val files: List<Pair<String, ByteArray>>)

    private fun read(file: File, withFiles: Boolean): Container {
        val bytes = file.readBytes()
        var at = 0
        fun line(): String {
            val end = (at until bytes.size).firstOrNull { bytes[it] == '\n'.code.toByte() } ?: error("truncated pack $file")
            return String(bytes, at, end - at, Charsets.UTF_8).also { at = end + 1 }
        }
        require(line() == "imp 1") { "not an imp 1 pack: $file" }
        val header = (1..3).associate { line().split(' ', limit = 2).let { (k, v) -> k to v } }
        val meta = PackMeta(header.getValue("lang"), header.getValue("version"), header.getValue("built_at").toLong())
        val files = ArrayList<Pair<String, ByteArray>>()
        while (withFiles) {
            val entry = line().split(' ')
            if (entry == listOf("end")) break
            require(entry.size == 3 && entry[0] == "file") { "bad pack entry '$entry' in $file" }
            val name = entry[1]
            require(name.matches(Regex("[A-Za-z0-9_.-]+")) && name != "." && name != ".." && name != "manifest.json") { "bad file name $name" }
            val size = entry[2].toInt()
            require(at + size < bytes.size && bytes[at + size] == '\n'.code.toByte()) { "truncated file $name in $file" }
            files += name to bytes.copyOfRange(at, at + size)
            at += size + 1
        }
        return Container(meta, files)
    }

    /** nativePeekPack: the pack's PackMeta JSON. */
    fun peek(file: File): String = EngineJson.json.encodeToString(PackMeta.serializer(), read(file, false).meta)

    /**
     * nativeUnsealPack: writes the files and manifest.json (a PackManifest, validated) into
     * [outDir] and returns the UnsealResult JSON.
     */
    fun unseal(file: File, outDir: File): String {
        val pack = read(file, true)
        outDir.mkdirs()
        val sealed = pack.files.map { (name, data) ->
            File(outDir, name).writeBytes(data)
            SealedFile(name, data.size.toLong(), MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { "%02x".format(it) })
        }
        val meta = pack.meta
        val manifest = PackManifest(meta.lang, meta.version, "1", sealed.map { PackFile(it.name, it.size, it.sha256) }, meta.builtAt.toString())
        manifest.validate { File(outDir, it).isFile }?.let { error("pack $file: $it") }
        File(outDir, "manifest.json").writeText(PackManifest.json.encodeToString(PackManifest.serializer(), manifest))
        return EngineJson.json.encodeToString(UnsealResult.serializer(), UnsealResult(meta.lang, meta.version, meta.builtAt, sealed))
    }
}
