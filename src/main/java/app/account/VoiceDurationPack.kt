package app.account

/** 一档语音时长包 */
data class VoiceDurationPack(val skuId: String, val seconds: Int, val cents: Int)
