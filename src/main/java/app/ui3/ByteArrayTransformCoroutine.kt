package app.ui3

/**
 * Runs [decoder] on each byte payload together with [key].
 */
class ByteArrayTransformCoroutine(
    private val decoder: ByteArrayDecoder,
    private val key: String,
) : suspend (ByteArray) -> Any? {

    override suspend fun invoke(bytes: ByteArray): Any? {
        // The same key goes with every payload, and the decoder's result is returned as is.
        return decoder.invoke(bytes, key)
    }
}
