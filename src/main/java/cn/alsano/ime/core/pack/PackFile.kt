package cn.alsano.ime.core.pack

import kotlinx.serialization.Serializable

/** manifest 中的单个文件条目。 */
@Serializable
data class PackFile(val name: String, val size: Long, val sha256: String)
