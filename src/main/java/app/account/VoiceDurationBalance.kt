package app.account

/** 西里尔语音按时长余量。 */
data class VoiceDurationBalance(
    val usedSeconds: Long,
    val availableSeconds: Long,
    val skuId: String,
    val maxResultChars: Int?,
    val freeUtterancesAllowance: Int,
    val freeUtterancesRemaining: Int,
)
