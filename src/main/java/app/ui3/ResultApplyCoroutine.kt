/*
 * Runs the owner's dispatcher for key and passes the result to sink only if both the generation
 * and the current key still match this request.
 */
package app.ui3

/**
 * 请求仍是最新一次时，才把结果交给接收方。
 */
suspend fun resultApplyCoroutine(
    owner: JobTracker,
    key: TranslationKey,
    timestamp: Long,
    keyProvider: () -> TranslationKey,
    sink: SearchHistoryUpdater,
) {
            val result = owner.dispatcher(key)

            if (timestamp == owner.generation && keyProvider() == key) {
                owner.job = null
                sink.onResult(result)
            }
}
