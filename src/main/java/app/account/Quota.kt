package app.account

import java.util.LinkedHashMap

/**
 * 配额用量快照。item 字段:该项用量——`used` 已用、`monthly` 月额度、
 * `unlimited` 是否不限、`remaining` 剩余。
 */
data class Quota(
    val planCode: String,
    val planName: String,
    val expired: Boolean,
    val items: LinkedHashMap<String, QuotaItem>,
    /** 西里尔语音按时长余量,可为 null */
    val cyrillicVoice: VoiceDurationBalance?,
)
