// Stand-in for the native ime_jni library: NativeModelFileBridge.execute, the user model file
// operations run without a loaded engine. Returns [status, snapshot JSON, detail]:
// op 0 read (0 with the snapshot, 1 when there is no model), op 1 import the snapshot JSON `key`
// (merged with force, replacing without; no key re-saves the model), op 2 upgrade an older model
// file to the current format. Status 0 is done, 3 done but not confirmed on disk, 2 failed.
package stubs.imejni

import java.io.File
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object ModelFile {
    fun execute(op: Int, lang: String, model: File, installation: File, block: File?, incognito: Boolean, casefold: Boolean, key: String?, force: Boolean): Array<String?> = try {
        val blocked = block?.takeIf { it.isFile }?.readLines(Charsets.UTF_8)?.map { it.substringBefore('\t').trim() }?.filter { it.isNotEmpty() }?.toSet().orEmpty()
        when (op) {
            0 -> UserModel.load(model)?.let { arrayOf("0", it.filtered(blocked, casefold).toJson(lang), null) } ?: arrayOf("1", null, null)
            1 -> {
                val current = UserModel.load(model) ?: UserModel()
                if (key != null) {
                    val snapshotLang = Json.parseToJsonElement(key).jsonObject["lang"]?.jsonPrimitive?.content
                    require(snapshotLang == null || snapshotLang == lang) { "snapshot for $snapshotLang, not $lang" }
                    current.merge(UserModel.parse(key), replace = !force)
                }
                when {
                    incognito -> arrayOf("3", null, "incognito: model not written")
                    current.filtered(blocked, casefold).save(model, lang) -> arrayOf("0", null, null)
                    else -> arrayOf("3", null, "model written, sync not confirmed")
                }
            }
            2 -> {
                UserModel.load(model)?.save(model, lang)
                arrayOf("0", null, null)
            }
            else -> arrayOf("2", null, "unknown model file operation $op")
        }
    } catch (e: Exception) {
        arrayOf("2", null, e.message ?: e.javaClass.simpleName)
    }
}
