/*
 * Bundles the language, resource files, flags and asset key that describe one engine
 * configuration. It overrides equality, hashing and printing because assetKey is a ByteArray, and
 * a data class's generated members would go by the array's identity; here the array is compared,
 * hashed and printed by its contents instead.
 */
package app.engine.session

import java.io.File

/** Per-mode candidate resources. */
data class EngineSpec(
    val lang: String, val imlxFile: File, val userModelFile: File, val userBlockTsv: File?,
    val installationFile: File, val keyCasefold: Boolean, val phraseInComplete: Boolean,
    val recallFlags: Int, val assetKey: ByteArray, val packIdentity: String?,
    val chineseInput: ChineseInputSpec?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EngineSpec) return false
        // assetKey is compared with contentEquals, so two specs that hold separately loaded but
        // identical keys are equal.
        return lang == other.lang && imlxFile == other.imlxFile && userModelFile == other.userModelFile &&
            userBlockTsv == other.userBlockTsv && installationFile == other.installationFile &&
            keyCasefold == other.keyCasefold && phraseInComplete == other.phraseInComplete &&
            recallFlags == other.recallFlags && assetKey.contentEquals(other.assetKey) &&
            packIdentity == other.packIdentity && chineseInput == other.chineseInput
    }

    /**
     * Fields are folded in the usual 31-multiplier pattern, and null files or specs add 0. Equal
     * specs therefore always give equal hashes.
     */
    override fun hashCode(): Int {
        var result = lang.hashCode()
        result = 31 * result + imlxFile.hashCode()
        result = 31 * result + userModelFile.hashCode()
        result = 31 * result + (userBlockTsv?.hashCode() ?: 0)
        result = 31 * result + installationFile.hashCode()
        result = 31 * result + keyCasefold.hashCode()
        result = 31 * result + phraseInComplete.hashCode()
        // cache gamma is fixed at 0.15
        result = 31 * result + 0.15.hashCode()
        result = 31 * result + recallFlags.hashCode()
        result = 31 * result + assetKey.contentHashCode()
        result = 31 * result + (packIdentity?.hashCode() ?: 0)
        result = 31 * result + (chineseInput?.hashCode() ?: 0)
        return result
    }

    /**
     * contentToString prints the key's bytes, not the array's identity.
     */
    override fun toString(): String = "EngineSpec(lang=$lang, imlxFile=$imlxFile, userModelFile=$userModelFile, userBlockTsv=$userBlockTsv, installationFile=$installationFile, keyCasefold=$keyCasefold, phraseInComplete=$phraseInComplete, cacheGamma=0.15, recallFlags=$recallFlags, assetKey=${assetKey.contentToString()}, packIdentity=$packIdentity, chineseInput=$chineseInput)" }
